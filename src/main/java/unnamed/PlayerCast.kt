package unnamed

import android.view.View
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.material.slider.Slider
import org.selvania.player.R
import org.selvania.player.ui.PlayerActivity

/** What a cast session carries over to a player screen that attaches to it later. */
class SharedPlayerState(
    @JvmField val media: PlaybackInfo?,
    @JvmField val title: String,
    @JvmField val stream: StreamSource?,
    @JvmField val streamUrl: String?,
    @JvmField val mimeType: String?,
    @JvmField val mediaId: String?,
    @JvmField val episodeCount: Int,
    @JvmField val seasonCount: Int,
    @JvmField val subtitleTrack: String?,
    @JvmField val subtitleEncoding: String?,
    @JvmField val subtitleSource: String?,
    @JvmField val streams: List<StreamSource>,
    @JvmField val streamIndex: Int,
)

/** Follows the cast sessions: connecting shows the cast panel, a started session casts, an ended one plays here again. */
class SessionCallback(private val activity: PlayerActivity) : SessionManagerListener<CastSession> {
    override fun onSessionStarting(session: CastSession) = PlayerActivityTask(activity, 12).run()

    override fun onSessionStarted(session: CastSession, sessionId: String) = activity.handleCastSession(session)

    override fun onSessionStartFailed(session: CastSession, error: Int) = PlayerActivityTask(activity, 11).run()

    override fun onSessionEnding(session: CastSession) = Unit

    override fun onSessionEnded(session: CastSession, error: Int) {
        if (activity.castingActive) PlayerActivityTask(activity, 13).run()
    }

    override fun onSessionResuming(session: CastSession, sessionId: String) = Unit

    override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) = activity.handleCastSession(session)

    override fun onSessionResumeFailed(session: CastSession, error: Int) = Unit

    override fun onSessionSuspended(session: CastSession, reason: Int) = Unit
}

/** The receiver's news: a new state refreshes the cast panel's buttons, new metadata its title. */
class MediaListener(private val session: CastSession, private val activity: PlayerActivity) : RemoteMediaClient.Callback() {
    override fun onStatusUpdated() = activity.runOnUiThread(PlayerActivityTask(activity, 15))

    override fun onMetadataUpdated() = activity.runOnUiThread(PlayerActivityTask(activity, 14))
}

/** The cast panel's progress bar: dragging it seeks the receiver. */
class CastStateListener(private val session: CastSession, private val activity: PlayerActivity) : Slider.OnSliderTouchListener {
    override fun onStartTrackingTouch(slider: Slider) {
        activity.isSeeking = true
    }

    override fun onStopTrackingTouch(slider: Slider) {
        activity.isSeeking = false
        val position = slider.value.toLong()
        activity.pendingSeekPosition = position
        session.remoteMediaClient?.seek(MediaSeekOptions.Builder().setPosition(position).build())
    }
}

/** Kind 11: the cast button while casting ends the session. */
class SessionClickListener(private val kind: Int, private val session: CastSession) : View.OnClickListener {
    override fun onClick(view: View) = CastContext.getSharedInstance(view.context).sessionManager.endCurrentSession(true)
}

/** The cast panel's buttons: kind 0 stops, 1 pauses or plays; without a kind, mute. */
class BindingClickListener(private val kind: Int, private val session: CastSession, private val activity: PlayerActivity) : View.OnClickListener {
    constructor(session: CastSession, activity: PlayerActivity) : this(-1, session, activity)

    override fun onClick(view: View) {
        val client = session.remoteMediaClient ?: return
        when (kind) {
            0 -> client.stop()
            1 -> if (client.isPlaying) client.pause() else client.play()
            else -> session.setMute(!session.isMute)
        }
        activity.refreshCastControls()
    }
}

/** The receiver's answer to a load: it plays [url] now, or casting ends with a message. */
class CastLoadCallback(private val activity: PlayerActivity, private val url: String, private val hasSubtitle: Boolean) :
    ResultCallback<RemoteMediaClient.MediaChannelResult> {
    override fun onResult(result: RemoteMediaClient.MediaChannelResult) {
        if (!result.status.isSuccess) {
            PlayerActivityTask(activity, 11).run()
            return
        }
        activity.castDeviceId = url
        activity.binding.castStatusText.setText(R.string.cast_status_casting)
        if (hasSubtitle) activity.applyCastTextStyle()
        activity.refreshCastControls()
    }
}

/**
 * The proxy for [request] runs at [localUrl] (null when it could not start): the receiver loads it
 * at [position], and the session's state is kept for screens that attach to it later.
 */
fun publishCastSession(localUrl: String?, activity: PlayerActivity, session: CastSession, request: StreamSource, position: Long) {
    if (localUrl == null) {
        PlayerActivityTask(activity, 11).run()
        return
    }
    activity.castUrl = localUrl
    activity.lastTitle = if (localUrl.endsWith(".m3u8")) "application/x-mpegurl" else "video/mp4"
    activity.proxyRunning = true
    activity.currentStreamUrl?.let { text ->
        activity.castSubtitleUrl = activity.buildSubtitleUrl(text)
        activity.castSubtitleLabel = activity.subtitleLabel
        activity.castSubtitleLanguage = activity.subtitleLanguage
    }
    PlayerActivity.sharedPlayer = SharedPlayerState(
        activity.playbackInfo, activity.language, request, localUrl, activity.lastTitle, localUrl,
        activity.episodesInSeason, activity.seasonCount, activity.castSubtitleUrl, activity.castSubtitleLanguage,
        activity.castSubtitleLabel, ArrayList(activity.sources), activity.currentSourceIndex,
    )
    activity.player?.setPlayWhenReady(false)
    activity.loadMediaOnCast(session, position)
}
