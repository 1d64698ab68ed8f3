package org.selvania.player.ui

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Pair
import android.view.GestureDetector
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.common.api.internal.BasePendingResult
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.LinkedHashSet

import org.selvania.player.cast.CastKeepAliveService

import unnamed.ActivityHolder
import unnamed.CancelToken
import unnamed.CastContextProvider
import unnamed.CastImage
import unnamed.CastLoadRequest
import unnamed.CastMetadata
import unnamed.CastSessionAction
import unnamed.CastStartTask
import unnamed.CoroutineStarter
import unnamed.DispatcherPool
import unnamed.HlsProxyStarter
import unnamed.HttpHeader
import unnamed.LifecycleScopes
import unnamed.MediaInfo2
import unnamed.MediaListener
import unnamed.MediaPlayer2
import unnamed.MessageHandler
import unnamed.NextEpisodeClickListener
import unnamed.PlaybackController2
import unnamed.PlaybackController3
import unnamed.PlayerAction
import unnamed.PlayerControlsBinding
import unnamed.PlayerTask
import unnamed.PlayerTimeline
import unnamed.PlayerUtils
import unnamed.ProxySession
import unnamed.QueueTimeline
import unnamed.ReceiverSession
import unnamed.SessionCallback
import unnamed.SubtitleSearchTask
import unnamed.ThreadChecks
import unnamed.TimeUtil
import unnamed.TimelineHelper
import unnamed.TimelineWindow

class PlayerActivity : ActivityHolder() {

    var posterUrl: String? = null
    var lastTitle: String? = null

    companion object {
        /** Weak reference to a player activity. */
        var activityRef: WeakReference<PlayerActivity>? = null

        /** Playback state restored when the activity attaches to a running cast session. */
        var sharedPlayer: ProxySession? = null
    }

    // --- Data & Lifecycle ---
    var mediaInfo: MediaInfo2? = null

    // --- Player & ExoPlayer ---
    lateinit var binding: PlayerControlsBinding
    var player: MediaPlayer2? = null

    val mainHandler = Handler(Looper.getMainLooper())
    val hideControlsRunnable = PlayerTask(this, 0)

    // --- Next Episode ---

    var episodesInSeason = 0

    var screenBrightness = 0f

    /**
     * Volatile so a load generation changed on one thread is seen on others.
     */
    @Volatile
    var loadGeneration = 0

    // --- Streams & Resume ---
    var currentStream: CancelToken? = null

    var language = ""

    var isAutoRotating = false

    // --- Events Activity & Intent ---
    var isPaused = false

    var gestureDetector: GestureDetector? = null

    val episodeQueue = ArrayList<CancelToken>()
    var currentIndex = 0
    var audioIndex = 0
    var lastAppliedKey: HttpHeader? = null
    var dismissedPrompt: HttpHeader? = null

    // --- Subtitles ---
    var subtitleLink: String? = null
    var currentSubtitle: String? = null
    var subtitleName: String? = null
    var subtitleFormat: String? = null
    var subtitleTrackId: String? = null
    var subtitleEncoding: String? = null
    var subtitleSourceName: String? = null

    var resumePosition: Long = 0L
    var controlsShown = false
    var isSeeking = false
    var isLocked = false
    var controlsLocked = false
    var hasCompleted = false
    var retryCount = 0
    var overlayRatio = 0.5f

    var autoRotate: Boolean = true

    // --- Broadcast Receiver ---
    var linkResolver: MediaListener? = null
    var playbackController: PlaybackController3? = null

    var subtitleOffsetMs = 0L

    /**
     * Keeps insertion order and drops duplicate URLs.
     */
    val seenUrls = LinkedHashSet<String>()
    val castStatusCheck = PlayerAction(this, 0)
    val seekHandler = Handler(Looper.getMainLooper())
    val periodicUpdateTask = PlayerTask(this, 1)
    val sessionTag: String
    val uiHandler: Handler

    // --- Cast ---
    var castingActive = false
    var proxyRunning = false
    var noCastMedia = false
    var castUrl: String? = null
    var sessionListener: SessionCallback? = null
    val mainHandler2 = Handler(Looper.getMainLooper())
    var castDeviceId: String? = null
    var durationMs = 0L
    var lastPositionMs: Long = -1L

    // --- LIFECYCLE: onDestroy ---
    override fun onDestroy() {
        super.onDestroy()
        // Save resume position for current episode
        saveResumePosition()

        // End the cast session that this activity started
        if (proxyRunning && isCastConnected()) {
            PlayerActivity.sharedPlayer = null
            try {
                val castContext = CastContextProvider.getInstance(applicationContext)
                // A wrong-thread failure here, like any Cast failure, is swallowed so teardown
                // continues.
                ThreadChecks.checkMainThread()
                castContext.sessions.endCurrentSession(true)
            } catch (_: Throwable) { }
        }

        try {
            CastKeepAliveService.stop(this@PlayerActivity)
        } catch (_: Throwable) { }

        // Unregister receiver
        val receiver = playbackController
        if (receiver != null) {
            // unregisterReceiver throws if the receiver was never registered; that is logged and
            // ignored.
            try { unregisterReceiver(receiver) } catch (e: Throwable) { e.printStackTrace() }
        }
        playbackController = null

        // Stop updates
        mainHandler2.removeCallbacksAndMessages(null)
        seekHandler.removeCallbacksAndMessages(null)

        mainHandler.removeCallbacks(hideControlsRunnable)
        uiHandler.removeCallbacksAndMessages(null)
        // Posted after the clear, so this refresh is the only one left queued.
        postUiRefresh()

        // Stop Proxy Server
        if (proxyRunning) {
            // The proxy server is stopped only by the activity that started it.
            PlayerUtils.stopProxyServer()
        }

        // Remove callbacks
        val listener = sessionListener
        if (listener != null) {
            try {
                val castContext = CastContextProvider.getInstance(applicationContext)
                ThreadChecks.checkMainThread()
                castContext.sessions.removeListener(listener)
            } catch (_: Throwable) { }
        }

        // Release Player
        releasePlayer()

        // Clear flags
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stored so later getIntent calls see the newest intent.
        setIntent(intent)
        handleIntent(intent)
    }

    override fun onPause() {
        isPaused = true
        super.onPause()
        saveResumePosition()
        player?.let {
            // The playWhenReady value is kept so onResume can restore it.
            autoRotate = it.playWhenReady()
            // Pause when leaving unless the player keeps running in PiP
            if (!isFinishing && !isInPictureInPictureMode) {
                it.setPlayWhenReady(false)
            }
        }
        // Removed here and posted again in onResume, so only one update loop runs.
        seekHandler.removeCallbacks(periodicUpdateTask)
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)

        if (isInPictureInPictureMode) {
            fadeOutControls()
            binding.nextEpisodeCard.visibility = View.GONE

        } else {
            showControls()
        }
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
        // When a cast session is connected, local playback stays paused so the phone and receiver
        // don't both play.
        if (isCastConnected() == false) {
            player?.setPlayWhenReady(autoRotate)
        }

        seekHandler.post(periodicUpdateTask)
    }

    override fun onStart() {
        super.onStart()
        isAutoRotating = true
    }

    override fun onStop() {
        super.onStop()
        isAutoRotating = false
        // Playback continues while in PiP or while casting.
        if (!isInPictureInPictureMode && !castingActive) {
            postUiRefresh()
            player?.setPlayWhenReady(false)
        }
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Manual PiP entry runs only from O up to, but not including, S. auto_pip defaults to true
        // when unset.
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.O..<Build.VERSION_CODES.S) {
            val prefs = applicationContext.getSharedPreferences("selvania_prefs", MODE_PRIVATE)
            if (prefs.getBoolean("auto_pip", true) && !castingActive && player?.isPlaying() == true) {
                enterPip(false)
            }
        }
    }

    fun seekTo(positionMs: Long) {
        // Keeps the last requested seek target; -1 means no seek yet.
        lastPositionMs = positionMs
        player?.seekWithCommand(5, positionMs)
        // Controls hide 1.5 s after a seek.
        scheduleControlsHide(1500L)
    }

    fun fadeOutControls() {
        // Cleared at once, although the fade takes 200 ms.
        controlsShown = false
        val animator = binding.controlsOverlay.animate().alpha(0f)
        PlayerUtils.withDuration(animator, 200L)
            .withEndAction(PlayerAction(this, 1))
            .start()
    }

    // Switches the current show to the given season and episode
    fun switchEpisode(season: Int, episode: Int) {
        // Without current media, there is no show to switch within.
        val current = mediaInfo ?: return

        // Create new MediaInfo using the helper class method
        val newMedia = MediaInfo2.withEpisode(current, season, episode)
        mediaInfo = newMedia

        // The dismissal is cleared so the new episode can show its own prompt.
        hideNextEpisodePrompt(animate = false)
        dismissedPrompt = null
        saveResumePosition()

        // Playback stops before the queue is emptied, so the old stream doesn't keep playing.
        player?.stop()
        val activePlayer = player
        if (activePlayer != null) {
            activePlayer.verifyThread()
            // Remove every queued media item from the player
            val holders = activePlayer.mediaSourceHolders
            val size = holders.size
            // count always equals size here, so the whole queue is removed from index 0.
            val count = Math.min(Int.MAX_VALUE, size)
            if (size > 0 && count != 0) {
                val oldState = activePlayer.playbackInfo
                val windowIndex = activePlayer.currentWindowIndex(oldState)
                val contentPosition = activePlayer.contentPosition(oldState)
                val oldSize = holders.size
                activePlayer.pendingOperations++
                activePlayer.removeHolders(count)
                val newTimeline = QueueTimeline(holders, activePlayer.shuffleOrder)
                val oldTimeline = oldState.timeline
                var position: Pair<*, *>
                if (!oldTimeline.isEmpty() && !newTimeline.isEmpty()) {
                    // periodPosition takes microseconds, while contentPosition is in milliseconds.
                    val positionUs = TimeUtil.msToUs(contentPosition)
                    position = oldTimeline.periodPosition(activePlayer.window as TimelineWindow, activePlayer.period, windowIndex, positionUs)
                    val periodUid = position.first
                    // The old period is gone from the new timeline, so the next window is chosen
                    // with the player's repeat and shuffle settings. If no such window exists, the
                    // position is masked with index -1 and the same sentinel used when everything
                    // is removed.
                    if (newTimeline.indexOf(periodUid) == -1) {
                        val nextIndex = TimelineHelper.nextWindowIndex(
                            activePlayer.window as TimelineWindow,
                            activePlayer.period,
                            activePlayer.repeatMode,
                            activePlayer.shuffleModeEnabled,
                            periodUid,
                            oldTimeline,
                            newTimeline
                        )
                        if (nextIndex != -1) {
                            val timelineWindow = activePlayer.window as TimelineWindow
                            newTimeline.fillWindow(nextIndex, timelineWindow, 0L)
                            position = activePlayer.maskPosition(newTimeline, nextIndex, TimeUtil.usToMs(timelineWindow.defaultPositionUs))
                        } else {
                            position = activePlayer.maskPosition(newTimeline, -1, -9223372036854775807L)
                        }
                    }
                } else {
                    // True only when a non-empty timeline became empty.
                    val removedAll = !oldTimeline.isEmpty() && newTimeline.isEmpty()
                    position = activePlayer.maskPosition(
                        newTimeline,
                        if (removedAll) -1 else windowIndex,
                        if (removedAll) -9223372036854775807L else contentPosition
                    )
                }
                val newState = activePlayer.applyTimeline(oldState, newTimeline, position)
                val state = newState.state
                // When every item was removed, the old window index lies past the new window count
                // and the state is neither 1 nor 4, the state is forced to 4. Otherwise the masked
                // state is kept.
                val finalState = if (state != 1 && state != 4 && count > 0 && count == oldSize && windowIndex >= newState.timeline.windowCount()) {
                    newState.withState(4)
                } else {
                    newState
                }
                val shuffle = activePlayer.shuffleOrder
                val handler = activePlayer.internalPlayer.handler
                val pending = MessageHandler.obtainPending()
                // The same removal (from 0, count items) goes to the internal player's handler
                // with the current shuffle order, so the playback thread matches the masked state
                // set next.
                pending.message = handler.target.obtainMessage(20, 0, count, shuffle)
                pending.send()
                // A discontinuity is reported only when the masked period uid differs from the one
                // currently playing.
                activePlayer.updateState(
                    finalState,
                    0,
                    !finalState.periodId.uid.equals(activePlayer.playbackInfo.periodId.uid),
                    4,
                    activePlayer.positionUs(finalState),
                    -1,
                    false
                )
            }
        }

        currentSubtitle = buildSubtitleKey(newMedia, "")

        // Update header: "Title (Year) SxE"
        language = buildString {
            append(newMedia.title)
            newMedia.year?.let { append(" ($it)") }
            append(" S${season}E$episode")
        }
        binding.titleText.text = language

        val isTv = newMedia.type == "tv"
        binding.seasonsButton.visibility = if (isTv) View.VISIBLE else View.GONE
        binding.episodesButton.visibility = if (isTv) View.VISIBLE else View.GONE

        // Queue, index, seen URLs and stream are reset so startPlayback searches from scratch.
        episodeQueue.clear()
        currentIndex = 0
        seenUrls.clear()
        currentStream = null
        isSeeking = false

        // Show loading state
        showStatus(getString(org.selvania.player.R.string.status_searching))
        startPlayback(newMedia)
    }

    fun isCastConnected(): Boolean {
        return try {
            val castContext = CastContextProvider.getInstance(applicationContext)
            castContext.sessionManager().currentSession()?.isConnected() ?: false
        } catch (_: Throwable) {
            // Any Cast failure, including an unavailable Cast context, counts as not connected.
            false
        }
    }

    fun loadMediaOnCast(session: ReceiverSession, startPositionMs: Long) {
        ThreadChecks.checkMainThread()
        val client = session.mediaClient ?: return

        // The stream URL sent to the receiver
        val targetUrl = castUrl ?: return

        // Determine MIME type
        val mimeType = lastTitle ?: "video/mp4"

        // Append an extension hint when the URL carries none
        var finalUrl = targetUrl
        val isHls = mimeType.contains("mpegurl", true)
        // Only URLs without ".m3u8" or ".mp4" get a hint; this check is case-sensitive, but the
        // HLS test above ignores case. Example: "/stream?id=7" with an HLS type becomes
        // "/stream?id=7&ext=.m3u8", and "/stream" with MP4 becomes "/stream?ext=.mp4".
        if (!finalUrl.contains(".m3u8", false) && !finalUrl.contains(".mp4", false)) {
            finalUrl = if (isHls) {
                finalUrl + (if (finalUrl.contains("?", false)) "&" else "?") + "ext=.m3u8"
            } else {
                finalUrl + (if (finalUrl.contains("?", false)) "&" else "?") + "ext=.mp4"
            }
        }

        // --- Metadata Logic ---
        val md: CastMetadata

        // Check if it's a TV Series (especially when playing episodes)
        val media = mediaInfo
        val isSeries = (media?.type == "tv")

        if (isSeries && media != null) {
            // TV series metadata
            md = CastMetadata(2)

            // Series title, falling back to the header and then the stream name
            var seriesTitle = media.title
            if (seriesTitle.isBlank()) {
                seriesTitle = language
                if (seriesTitle.isBlank()) {
                    seriesTitle = currentStream?.name ?: ""
                }
            }
            CastMetadata.checkKeyType("com.google.android.gms.cast.metadata.TITLE", 1)
            val bundle = md.bundle
            bundle.putString("com.google.android.gms.cast.metadata.TITLE", seriesTitle)

            // Include season and episode numbers if available
            media.season?.let {
                val seasonNumber = it.toInt()
                CastMetadata.checkKeyType("com.google.android.gms.cast.metadata.SEASON_NUMBER", 2)
                bundle.putInt("com.google.android.gms.cast.metadata.SEASON_NUMBER", seasonNumber)
            }
            media.episode?.let {
                val episodeNumber = it.toInt()
                CastMetadata.checkKeyType("com.google.android.gms.cast.metadata.EPISODE_NUMBER", 2)
                bundle.putInt("com.google.android.gms.cast.metadata.EPISODE_NUMBER", episodeNumber)
            }

        } else {
            // REGULAR MOVIE METADATA
            md = CastMetadata(1)

            var movieTitle = media?.title ?: language
            if (movieTitle.isBlank()) {
                movieTitle = currentStream?.name ?: ""
            }
            CastMetadata.checkKeyType("com.google.android.gms.cast.metadata.TITLE", 1)
            val bundle = md.bundle
            bundle.putString("com.google.android.gms.cast.metadata.TITLE", movieTitle)
            media?.year?.let { yearStr ->
                if (yearStr.isNotBlank()) {
                    CastMetadata.checkKeyType("com.google.android.gms.cast.metadata.SUBTITLE", 1)
                    bundle.putString("com.google.android.gms.cast.metadata.SUBTITLE", yearStr)
                }
            }
        }

        posterUrl?.let { url ->
            if (url.isNotBlank()) {
                try {
                    // A bad poster URL is logged and the load goes on without an image.
                    md.images.add(CastImage(Uri.parse(url), 0, 0))
                } catch (e: Throwable) { e.printStackTrace() }
            }
        }

        // Media tracks for subtitles
        val subtitleUrl = subtitleLink
        val hasSubtitle = !subtitleUrl.isNullOrBlank()
        val tracks = if (hasSubtitle) {
            listOf(
                MediaTrack(1L, 1, subtitleUrl, "text/vtt", subtitleName ?: "Subtitles", subtitleFormat ?: "und", 1, null, null)
            )
        } else null

        val info = MediaInfo(
            finalUrl, 1, mimeType, md, -1L, tracks, null, null, null, null, null, null, -1L, null, null,
            null, null
        )

        val options = CastLoadRequest(
            info, null, true, startPositionMs.coerceAtLeast(0L), 1.0,
            if (hasSubtitle) longArrayOf(1L) else null, null, null, null, null, null, 0L
        )

        ThreadChecks.checkMainThread()
        // The callback is set on both paths, so HlsProxyStarter runs even when the client has no
        // connection.
        val pendingResult: BasePendingResult<*> = if (!client.hasConnection()) {
            PlaybackController2.notConnectedResult()
        } else {
            val retryTask = PlayerTimeline(client, options, 3)
            PlaybackController2.enqueue(retryTask)
            retryTask
        }

        pendingResult.setResultCallback(HlsProxyStarter(this, finalUrl, hasSubtitle))
    }

    fun startSubtitleFetch(title: String, year: String, imdb: String) {
        binding.subtitleLoading.visibility = View.VISIBLE

        CoroutineStarter.launch(
            LifecycleScopes.of(this@PlayerActivity),
            DispatcherPool.background,
            SubtitleSearchTask(this, title, year, imdb, null),
            2
        )
    }

    //==============================================================================================
    // Prompt to play next episode at the end
    //==============================================================================================

    fun checkNextEpisodePrompt() {
        val media = mediaInfo ?: return
        if (media.type != "tv") return

        val currentSeason = media.season ?: return
        val currentEpisode = media.episode ?: return

        // No prompt is shown while in PiP.
        if (isInPictureInPictureMode) return

        // Evaluar si existe un siguiente episodio disponible
        val info = mediaInfo
        val isTvShow = info?.type == "tv"
        val currentSeason2 = info?.season
        val currentEp2 = info?.episode
        if (!isTvShow || currentSeason2 == null || currentEp2 == null) return
        // An episodesInSeason of 0 is read as unknown and assumed to have a next episode. Example:
        // with 10 episodes, S2E10 and audioIndex 3, the episode test fails but season 2 < 3, so
        // the prompt still shows.
        val hasNext = episodesInSeason == 0 ||
                      currentEp2.toInt() < episodesInSeason ||
                      (audioIndex > 0 && currentSeason2.toInt() < audioIndex)

        val promptKey = HttpHeader(currentSeason, currentEpisode)
        if (!hasNext) return
        // The prompt shows once per season and episode pair, and never again for a pair the user
        // dismissed.
        if (lastAppliedKey == promptKey || dismissedPrompt == promptKey) return

        // Recorded before the card animates, so repeated checks during playback don't restart the
        // fade.
        lastAppliedKey = promptKey

        updateMiniPlayerLayout()

        val app = binding.nextEpisodeCard
        // Any running fade is cancelled and the card restarts from alpha 0, fading in over 300 ms.
        app.animate().cancel()
        app.alpha = 0f
        app.visibility = View.VISIBLE
        // Keeps the card above the controls overlay.
        app.bringToFront()
        PlayerUtils.withDuration(app.animate().alpha(1f), 300L).start()

        // Configurar listeners de los botones
        binding.playNextButton.setOnClickListener(NextEpisodeClickListener(this, 0))

        binding.closeNextButton.setOnClickListener(NextEpisodeClickListener(this, 1))

        binding.stopAutoplayButton.setOnClickListener(NextEpisodeClickListener(this, 2))
    }

    //==============================================================================================
    // Cast Handler
    //==============================================================================================

    fun handleCastSession(session: ReceiverSession) {
        // The method must run on the main thread; the main-thread check right after this fails
        // otherwise.
        runOnUiThread(CastSessionAction(0, session, this))
        ThreadChecks.checkMainThread()
        // Identifier of the media currently loaded on the receiver
        val client = session.mediaClient
        val remoteInfo = client?.currentMediaInfo()
        // mediaId is null when the receiver has no client or no loaded media. It is "" when media
        // is loaded without a content id.
        val mediaId: String? = if (client != null && remoteInfo != null) {
            remoteInfo.contentId ?: ""
        } else {
            null
        }
        // The receiver already plays the media this activity handled, so it isn't loaded again.
        if (mediaId != null && mediaId == castDeviceId) return

        // With no local stream, the activity attaches to whatever the receiver plays and restores
        // state from sharedPlayer. If the receiver plays nothing, it flags noCastMedia instead.
        if (currentStream == null) {
            if (mediaId != null) {
                castDeviceId = mediaId
                // Restore shared state of the running cast session
                val shared = sharedPlayer
                if (shared != null) {
                    if (mediaInfo == null) mediaInfo = shared.media
                    if (language.isBlank()) language = shared.title
                    currentStream = shared.stream
                    castUrl = shared.streamUrl
                    lastTitle = shared.mimeType
                    castDeviceId = shared.mediaId
                    episodesInSeason = shared.episodeCount
                    audioIndex = shared.seasonCount
                    subtitleTrackId = shared.subtitleTrack
                    subtitleEncoding = shared.subtitleEncoding
                    subtitleSourceName = shared.subtitleSource
                    // An existing local queue wins over the shared one.
                    if (episodeQueue.isEmpty()) {
                        episodeQueue.addAll(shared.streams)
                        currentIndex = shared.streamIndex
                    }
                }
                runOnUiThread(CastSessionAction(1, session, this))
                return
            }
            noCastMedia = true
            runOnUiThread(PlayerAction(this, 4))
            return
        }
        // Start Proxy (Fast)
        Toast.makeText(this, getString(org.selvania.player.R.string.cast_proxy_starting), Toast.LENGTH_SHORT).show()

        // With no player, the receiver starts from 0; negative positions are clamped to 0.
        val resumePos = (player?.currentPositionMs() ?: 0L).coerceAtLeast(0L)
        val currentStreamLocal = currentStream

        if (currentStreamLocal != null) {

            // Start Cast service to keep process alive
            try {
                // The keep-alive service starts before the background cast task; a failure to
                // start it doesn't block casting.
                CastKeepAliveService.start(this@PlayerActivity)
            } catch (_: Throwable) {}

            CoroutineStarter.launch(
                LifecycleScopes.of(this@PlayerActivity),
                DispatcherPool.background,
                CastStartTask(this, currentStreamLocal, session, resumePos, null),
                2
            )
        }
    }
}
