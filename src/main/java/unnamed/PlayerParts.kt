package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.SeekBar
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.launch
import org.selvania.player.ui.PlayerActivity

/** A map being built; [MapUtils.build] hands it on once it is complete. */
class MutableMapBuilder(capacity: Int) : LinkedHashMap<String, String>(capacity)

/** Builds a map from (key, value) entries. */
object MapUtils {
    @JvmStatic
    fun build(builder: MutableMapBuilder) = builder

    @JvmStatic
    fun mapOf(entries: Array<NamedValue>): Map<String, String> = entries.associate { it.name as String to it.value as String }

    @JvmStatic
    fun mapCapacity(expectedSize: Int) = if (expectedSize < 3) expectedSize + 1 else expectedSize + expectedSize / 3

    @JvmStatic
    fun putAll(map: MutableMap<String, String>, entries: Array<NamedValue>) {
        for (entry in entries) map[entry.name as String] = entry.value as String
    }
}

/** The player's own runnables: kind 0 hides the controls, 1 updates the progress every half second, 3 refreshes the play state. */
class PlayerRunnable(private val activity: PlayerActivity, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> activity.fadeOutControls()
            1 -> {
                val player = activity.player ?: return
                val duration = player.duration
                val position = player.currentPosition
                if (duration > 0) {
                    if (!activity.isSeeking) activity.binding.seekSlider.value = (position.toFloat() / duration).coerceIn(0f, 1f)
                    activity.binding.positionText.text = PlayerActivity.formatTime(position)
                    activity.binding.durationText.text = PlayerActivity.formatTime(duration)
                    // Near the end of an episode the next-episode card shows and counts down.
                    val remaining = duration - position
                    if (remaining in 1..activity.autoHideDelayMs) {
                        activity.checkNextEpisodePrompt()
                        activity.updateNextEpisodeCountdown(remaining)
                    }
                }
                activity.progressHandler.postDelayed(this, 500L)
            }
            else -> {
                activity.updatePlayPauseButton()
                activity.updatePipParams()
            }
        }
    }
}

/** Follows the player: the screen shows once a stream plays, a stalled or failed stream moves on to the next source. */
class PlayerEventListener(private val activity: PlayerActivity) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                activity.availabilityJob?.cancel()
                activity.availabilityJob = activity.lifecycleScope.launch { activity.watchStreamBuffer() }
            }
            Player.STATE_READY -> {
                activity.availabilityJob?.cancel()
                activity.hasActiveStream = true
                PlayerActivity.applyPendingSubtitle(activity)
                activity.binding.loadingIndicator.visibility = View.GONE
                PlayerActivity.hideOverlays(activity)
                PlayerActivity.updateTrackButtons(activity)
                activity.showControls()
                if (activity.resumePending) {
                    activity.resumePending = false
                    activity.showResumePrompt()
                }
            }
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        activity.updatePlayPauseButton()
        activity.updatePipParams()
    }

    override fun onTracksChanged(tracks: Tracks) = PlayerActivity.updateTrackButtons(activity)

    override fun onPlayerError(error: PlaybackException) = PlayerActivity.playNextCandidate(activity)
}

/** The next-episode card: kind 0 plays the next episode, 1 closes the card, 2 also stops the automatic start. */
class NextEpisodeClickListener(private val activity: PlayerActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                activity.hideNextEpisodePrompt(false)
                activity.playNextEpisode()
            }
            else -> activity.hideNextEpisodePrompt(true)
        }
    }
}

/** The subtitle menu's rows: 5 searches online, 6 searches by title, 7 opens the style dialog, 8 the sync dialog. */
class SubtitleMenuAction(private val activity: PlayerActivity, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            5 -> PlayerActivity.startSubtitleSearch(activity)
            6 -> activity.playbackInfo?.let { activity.startSubtitleFetch(it.title, it.year ?: "", it.imdbId ?: "") }
            7 -> PlayerActivity.showSubtitleStyleDialog(activity)
            else -> PlayerActivity.showSubtitleSyncDialog(activity)
        }
    }
}

/** A menu row: runs its action, then closes the menu's dialog. */
class OptionClickListener(private val listener: () -> Unit, private val dialogRef: DialogRef, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        listener()
        (dialogRef.value as? DialogInterface)?.dismiss()
    }
}

/** A subtitle size of the style dialog: saved, then applied here and on the cast device. */
class SubtitleScaleListener(private val activity: PlayerActivity, private val scale: Float) : View.OnClickListener {
    override fun onClick(view: View?) {
        AppSettings.prefs(activity).edit().putFloat("subtitle_scale", scale).apply()
        activity.applySubtitleStyle()
        activity.applyCastTextStyle()
    }
}

/** A subtitle colour of the style dialog: saved, then applied here and on the cast device. */
class ColorClickListener(private val color: Int, private val kind: Int, private val activity: PlayerActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        AppSettings.prefs(activity).edit().putInt("subtitle_color", color).apply()
        activity.applySubtitleStyle()
        activity.applyCastTextStyle()
    }
}

/** The sync dialog's buttons: kind 9 shows the subtitles half a second earlier, 10 later. */
class SeekCallback(private val activity: PlayerActivity, private val kind: Int) : () -> Unit {
    override fun invoke() {
        activity.subtitleOffsetMs += if (kind == 9) -500L else 500L
        activity.scheduleStatusUpdate()
    }
}

/** The sync dialog's reset: no offset. */
class ResetClickListener(private val activity: PlayerActivity, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.subtitleOffsetMs = 0L
        activity.scheduleStatusUpdate()
    }
}

/**
 * A stream found on the embed page of source [next]: for the current request only, it takes that
 * source's place (its id) in the list, with the subtitles already found on the page, and plays.
 */
open class StreamResultTask(
    private val id: Int,
    private val activity: PlayerActivity,
    private val stream: StreamSource,
    private val next: StreamSource,
    private val kind: Int,
) : Runnable {
    override fun run() {
        if (id != activity.requestId) return
        activity.sourceCheckJob?.cancel()
        val index = activity.sources.indexOfFirst { it.id == next.id }
        var taken = stream
        if (index >= 0) {
            taken = stream.copy(id = next.id, subtitles = activity.sources[index].subtitles + stream.subtitles)
            activity.sources[index] = taken
            activity.currentSourceIndex = index
        }
        activity.applyStream(taken, id)
    }
}

/** As [StreamResultTask], taken once per page load ([flag]). */
open class GuardedStreamResultTask(id: Int, activity: PlayerActivity, private val flag: LinkFlag, stream: StreamSource, next: StreamSource, kind: Int) :
    StreamResultTask(id, activity, stream, next, kind) {
    override fun run() {
        if (flag.handled) return
        flag.handled = true
        super.run()
    }
}

/** A stream sniffed by [SnifferWebViewClient]: as [GuardedStreamResultTask]. */
class StreamDeliveryTask(id: Int, activity: PlayerActivity, handler: LinkFlag, info: StreamSource, sentinel: StreamSource, kind: Int) :
    GuardedStreamResultTask(id, activity, handler, info, sentinel, kind)

/**
 * An embed page that failed to load or whose renderer went away: for the current request the next
 * source is tried. Built with an epoch only, it releases the sniffing page once the stream plays.
 */
class RenderErrorTask(private val index: Int, private val activity: PlayerActivity, private val kind: Int) : Runnable {
    constructor(activity: PlayerActivity, epoch: Int) : this(epoch, activity, -1)

    override fun run() {
        if (index != activity.requestId) return
        if (kind == -1) PlayerActivityTask(activity, 3).run() else PlayerActivity.playNextCandidate(activity)
    }
}

/** As [RenderErrorTask], from [SnifferWebViewClient]. */
class EmbedFailureTask(private val id: Int, private val activity: PlayerActivity, private val kind: Int) : Runnable {
    override fun run() = RenderErrorTask(id, activity, kind).run()
}

/** The page bridge of a VidCore embed: the page's script reports the stream URLs it sees. */
class VidCoreJsBridge(private val requestId: Int, private val delivered: LinkFlag, private val sentinel: StreamSource, private val activity: PlayerActivity) {
    @JavascriptInterface
    fun report(url: String) = PlayerActivity.addVidCoreStream(requestId, delivered, sentinel, url, activity)
}

/** The page bridge of a VidNest embed. */
class VidNestJsBridge(private val requestId: Int, private val delivered: LinkFlag, private val sentinel: StreamSource, private val activity: PlayerActivity) {
    @JavascriptInterface
    fun report(url: String) = PlayerActivity.addVidNestStream(requestId, delivered, sentinel, url, activity)
}

/** The page bridge of a generic embed page at [origin]. */
class JsBridge(private val requestId: Int, private val delivered: LinkFlag, private val sentinel: StreamSource, private val origin: String, private val activity: PlayerActivity) {
    @JavascriptInterface
    fun report(url: String) = PlayerActivity.tryAddStream(requestId, delivered, sentinel, origin, url, activity)
}

/**
 * Watches an embed page's requests: subtitle files are kept, a stream URL is taken for the source.
 * Without an [origin] the stream keeps the Referer, Origin and User-Agent its page sent with it (or,
 * when it sent none, the stream's own host is its Referer). A failed page or renderer moves on to
 * the next source.
 */
class StreamWebViewClient(
    private val requestId: Int,
    private val delivered: LinkFlag,
    private val sentinel: StreamSource,
    private val origin: String?,
    private val activity: PlayerActivity,
) : WebViewClient() {
    constructor(requestId: Int, delivered: LinkFlag, sentinel: StreamSource, activity: PlayerActivity) :
        this(requestId, delivered, sentinel, null, activity)

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        val url = request.url.toString()
        PlayerActivity.captureSetCookieFromResponse(activity, url, sentinel)
        if (url.contains(".m3u8") || url.contains(".mp4") || url.contains("/hls/")) {
            val sent = request.requestHeaders.orEmpty().filterKeys { it.lowercase() in SENT_HEADERS }
            if (origin == null && sent.isNotEmpty()) {
                val stream = StreamSource(sentinel.name, url, null, if (url.endsWith(".mp4")) "Mp4" else "Hls", sent)
                activity.runOnUiThread(GuardedStreamResultTask(requestId, activity, delivered, stream, sentinel, 3))
            } else {
                val host = origin ?: request.url.let { "${it.scheme}://${it.host}" }
                PlayerActivity.tryAddStream(requestId, delivered, sentinel, host, url, activity)
            }
        }
        return null
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        if (request.isForMainFrame) activity.runOnUiThread(RenderErrorTask(requestId, activity, 3))
    }

    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
        activity.runOnUiThread(RenderErrorTask(requestId, activity, 4))
        return true
    }

    private companion object {
        val SENT_HEADERS = setOf("referer", "origin", "user-agent")
    }
}

/** Picture-in-picture's buttons: play or pause, previous and next episode. */
class PipReceiver(private val kind: Int, private val activity: PlayerActivity) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            activity.actionPipToggle -> {
                val player = activity.player ?: return
                if (player.isPlaying) player.pause() else player.play()
                activity.updatePipParams()
            }
            activity.actionPipPrev -> {
                val info = activity.playbackInfo ?: return
                val episode = info.episode ?: return
                if (episode > 1) activity.playEpisode(info.season ?: return, episode - 1)
            }
            activity.actionPipNext -> activity.playNextEpisode()
        }
    }
}

/** The quality list: position 0 lets the player choose, the others fix one video track of [group]. */
class QualitySelectionListener(
    private val options: List<NamedValue>,
    private val player: ExoPlayer,
    private val group: Tracks.Group,
    private val activity: PlayerActivity,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val index = options[which].name as Int
        val builder = player.trackSelectionParameters.buildUpon().clearOverridesOfType(group.type)
        if (index >= 0) builder.setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, index))
        player.trackSelectionParameters = builder.build()
        activity.scheduleHideControls()
    }
}

/** The brightness dialog's bar sets this window's brightness. */
class BrightnessSeekListener(private val kind: Int, private val activity: PlayerActivity) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        val level = progress.coerceIn(5, 100) / 100f
        activity.brightnessLevel = level
        activity.window.attributes = activity.window.attributes.apply { screenBrightness = level }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) = Unit

    override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
}

/** The brightness dialog's "system default": the window follows the system brightness again. */
class BrightnessDefaultAction(private val activity: PlayerActivity, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.window.attributes = activity.window.attributes.apply {
            screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        }
        activity.brightnessLevel = activity.readScreenBrightness()
    }
}

/** Kind 14: the title search's results, shown in the filterable list. */
class ActivityListTask(private val activity: PlayerActivity, private val kind: Int, private val results: List<SubtitleTrack>) : Runnable {
    override fun run() {
        activity.binding.blockingPanel.visibility = View.GONE
        PlayerActivity.showSubtitlePicker(activity, results)
    }
}

/** Shifts one subtitle timestamp (h:mm:ss,fff or with a dot) by [offsetMs], keeping its separator; never below zero. */
class TimeShiftFormatter(private val offsetMs: Long) : (MatchResult) -> CharSequence {
    override fun invoke(match: MatchResult): CharSequence {
        val (h, m, s, separator, fraction) = match.destructured
        val fractionMs = if (fraction.length == 2) fraction.toLong() * 10 else fraction.toLong()
        val total = ((((h.toLong() * 60) + m.toLong()) * 60 + s.toLong()) * 1000 + fractionMs + offsetMs).coerceAtLeast(0L)
        val shownFraction = if (fraction.length == 2) "%02d".format(total % 1000 / 10) else "%03d".format(total % 1000)
        return "%02d:%02d:%02d%s%s".format(total / 3_600_000, total / 60_000 % 60, total / 1000 % 60, separator, shownFraction)
    }
}
