/*
 * Plays one title at a time. An incoming intent or an episode choice becomes a list of candidate
 * streams in sources. loadServer starts one candidate: it either resolves an embed page through a
 * page loader or passes a ready stream to applyStream, and playStream builds the media item with
 * headers and subtitles for one ExoPlayer. When a candidate fails, playNextCandidate moves to the
 * next index. requestId and loadGeneration are raised on each new title or fallback so that late
 * results from older loads are dropped. Subtitles come from the stream, from online searches or
 * from URLs seen while a page loads, and are put first in the stream's subtitle list before a
 * reload. A connected Cast session gets the stream through HlsProxyStarter and loadMediaOnCast,
 * and exitCastMode brings playback back to the phone.
 */
package org.selvania.player.ui

import android.animation.ValueAnimator
import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Icon
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.util.Rational
import android.util.TypedValue
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.trackselection.TrackSelection
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.SubtitleView
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.cast.TextTrackStyle
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.images.WebImage
import com.google.android.gms.common.internal.Preconditions
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.LinkedHashSet
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import java.util.zip.GZIPInputStream
import java.util.zip.ZipInputStream
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import org.selvania.player.R
import org.selvania.player.cast.CastKeepAliveService
import unnamed.ActionClickListener
import unnamed.ActionRunnable
import unnamed.ActivityCallback
import unnamed.ActivityGestureListener
import unnamed.AnimationBuilder
import unnamed.AppSettings
import unnamed.AppUtils
import unnamed.AspectMode
import unnamed.BaseActivity
import unnamed.BitrateComparator
import unnamed.CastLoadCallback
import unnamed.CastSessionTask
import unnamed.CheckedChangeDispatcher
import unnamed.ClickDispatcher
import unnamed.ColorClickListener
import unnamed.ControlsController
import unnamed.DialogRef
import unnamed.EmbedLoader
import unnamed.FilterTextWatcher
import unnamed.GestureMode
import unnamed.GuardedStreamResultTask
import unnamed.HlsProxyServer
import unnamed.HlsProxyStarter
import unnamed.LinkFlag
import unnamed.MapUtils
import unnamed.MediaListener
import unnamed.NamedValue
import unnamed.NextEpisodeClickListener
import unnamed.OptionClickListener
import unnamed.OverlayController
import unnamed.PipReceiver
import unnamed.PlaybackInfo
import unnamed.PlayerActivityTask
import unnamed.PlayerControlsBinding
import unnamed.PlayerControlsListener
import unnamed.PlayerEventListener
import unnamed.PlayerListener
import unnamed.PlayerRunnable
import unnamed.PlayerTaskRunnable
import unnamed.ProgressUpdater
import unnamed.ReceiverCompat
import unnamed.ReceiverCompatLegacy
import unnamed.RenderErrorTask
import unnamed.ResetClickListener
import unnamed.SeekCallback
import unnamed.SeekSliderListener
import unnamed.SessionCallback
import unnamed.SessionState
import unnamed.SettingsDialogClickListener
import unnamed.SharedPlayerState
import unnamed.StreamResultTask
import unnamed.StreamSource
import unnamed.StreamSubtitle
import unnamed.SubtitleCandidate
import unnamed.SubtitlePrefetchTask
import unnamed.SubtitleScaleListener
import unnamed.SubtitleSearcher
import unnamed.SubtitleTrack
import unnamed.TimeShiftFormatter
import unnamed.TmdbRepository
import unnamed.TouchHandler
import unnamed.TrackManager
import unnamed.VideoSourceFetcher
import unnamed.WatchHistory
import unnamed.WebViewLoadTask
import unnamed.WrappedCallback
import unnamed.loadPlayerItem
import unnamed.playerInitCoroutine
import unnamed.resumePlayer
import unnamed.startCastDelayed
import unnamed.waitForSourceTimeout

/**
 * Nearly all state is kept in public fields that the helper classes built with this
 * (PlayerRunnable, PlayerActivityTask, PlayerControlsListener and others) read and write, so
 * changing a field's meaning affects code beyond the methods here. Several handlers run on the
 * main looper, and each method notes which one it clears.
 */
class PlayerActivity : BaseActivity() {

    var castMediaTitle: String? = null
    /**
     * URL of the subtitle the receiver loads, as built by buildSubtitleUrl. loadMediaOnCast sends
     * it as text track 1, applyPendingSubtitle treats a non-null value as already applied, and
     * exitCastMode clears it.
     */
    @JvmField
    var castSubtitleUrl: String? = null
    var castSubtitleActive = false
    /**
     * Read by exitCastMode: when true, the local player plays again after it seeks to the cast
     * position.
     */
    var wasPlayingBeforeCast = false
    /**
     * The title being played. It stays null for a plain http, https, file or content URI that
     * arrives without an info bundle. Every episode feature (next button, prompt, PiP skip
     * actions) checks it for type "tv" with both season and episode set.
     */
    @JvmField
    var playbackInfo: PlaybackInfo? = null
    var activeSubtitleConfig: PlaybackInfo? = null
    lateinit var gestureDetector: GestureDetector
    lateinit var binding: PlayerControlsBinding
    var volumeLevel = 0
    @JvmField
    var controlsLocked = false
    /**
     * playStream builds the player once and reuses it for later streams; releasePlayer nulls it,
     * so the next playStream builds a fresh one.
     */
    @JvmField
    var player: ExoPlayer? = null
    var touchStartX = 0f
    @JvmField
    var webView: WebView? = null
    var touchStartY = 0f
    var touchInEdgeZone = false
    var gestureActive = false
    var gestureJob: Job? = null
    @Volatile
    var videoWidth = 0
    /**
     * The stream in use, with the preferred subtitle already merged in. handleCastSession uses it
     * to choose between starting a cast and adopting the receiver's media, and exitCastMode
     * replays it when no local player exists.
     */
    @JvmField
    var currentMedia: StreamSource? = null
    @Volatile
    var videoHeight = 0
    var streamIndex = 0
    var retryJob: Job? = null
    var streamLabel: String? = null
    var audioTrackSelection: TrackSelection? = null
    var streamSource: String? = null
    var subtitleTrackSelection: TrackSelection? = null
    var streamStarted = false
    /**
     * playNextCandidate raises it on every fallback, and onConfigurationChanged sets it back to 0.
     */
    @JvmField
    @Volatile
    var retryCount = 0
    var errorCount = 0
    var resumePositionMs = 0L
    /**
     * Language of a subtitle loaded from a file; applyPendingSubtitle copies it to
     * castSubtitleLanguage.
     */
    @JvmField
    var subtitleLanguage: String? = null
    var overlayController: OverlayController? = null
    var captionRenderer: SubtitleView? = null
    /**
     * Set by restoreResumePosition and by exitCastMode when a start position is waiting to be
     * applied.
     */
    var resumePending = false
    /**
     * Receiver position. playNextCandidate keeps it as the start of the next candidate while
     * casting; exitCastMode resumes locally from it and then resets it to 0.
     */
    var castPositionMs = 0L
    var subtitlesEnabled = false
    var castLoading = false
    var subtitlesLoaded = false
    var infoTitle: String? = null
    var infoSubtitle: String? = null
    var sniffingActive = false
    var infoDescription: String? = null
    var infoLogoUrl: String? = null
    var selectedTrackIndex = 0
    var infoExtra: String? = null
    var isBuffering = false
    var lastInteractionTime = 0L
    var isPrepared = false
    /**
     * refreshCastProgress starts at most one job and checks isActive before launching;
     * exitCastMode cancels and nulls it.
     */
    @JvmField
    var castProgressJob: Job? = null
    var pipCallback: PlayerListener? = null
    /**
     * exitCastMode unregisters it from the remote client and nulls it.
     */
    var castMediaCallback: RemoteMediaClient.Callback? = null
    var castContentUrl: String? = null
    var castDurationMs = 0L
    var castVolume = 0
    /**
     * While true, showControls, scheduleHideControls, onStop and onUserLeaveHint leave the local
     * controls and player alone; exitCastMode sets it back to false.
     */
    @JvmField
    var castingActive = false
    var isInPip = false
    var pipRequested = false
    @JvmField
    var userLeaving = false
    var pipReceiver: PipReceiver? = null
    var castMediaUrl: String? = null
    @JvmField
    var controlsVisible = true
    /**
     * In onDestroy only hideControlsRunnable is removed from this handler; the other handlers are
     * emptied there.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    val hideControlsRunnable = PlayerRunnable(this, 0)
    val trackList = ArrayList<Any?>()
    var streamUrl = ""
    var lastError = ""
    /**
     * Runs progressUpdater. onResume and playStream post it and onPause removes it; playStream
     * removes it before posting, so that call leaves one copy queued.
     */
    val progressHandler = Handler(Looper.getMainLooper())
    /**
     * Cleared together with sources whenever a new title or a direct URL starts.
     */
    val seenUrls = LinkedHashSet<String>()
    var retryLimit = 2
    @JvmField
    var pendingSeekPosition = -1L
    val subtitleHandler = Handler(Looper.getMainLooper())
    val progressUpdater = PlayerRunnable(this, 1)
    var brightnessLevel = 0.5f
    var maxVolume = 15
    var gestureMode: GestureMode = GestureMode.NONE
    /**
     * fetchOpenSubtitles drops every result whose two-letter language is in this set.
     */
    val rtlLanguages: Set<String> = setOf("ar", "he", "iw", "fa", "pe", "ur", "ps", "sd", "ug", "yi")
    val autoHideDelayMs = 30000L
    /**
     * createPipAction broadcasts the three PiP actions to this package only. The PipReceiver that
     * registerPlaybackReceiver sets up receives them.
     */
    val actionPipToggle = "org.selvania.player.PIP_TOGGLE"
    val actionPipPrev = "org.selvania.player.PIP_PREV"
    val actionPipNext = "org.selvania.player.PIP_NEXT"

    // Int.MIN_VALUE means no orientation is saved.
    @JvmField
    var savedOrientation = Int.MIN_VALUE
    val pipHandler = Handler(Looper.getMainLooper())

    // Set and read by the controls and the subtitle tasks: the rotation lock, the subtitle in use
    // and its copy on the cast device, and the last subtitle found by a search.
    @JvmField
    var rotationLocked = false
    @JvmField
    var subtitleLabel: String? = null
    @JvmField
    var castSubtitleLabel: String? = null
    @JvmField
    var castSubtitleLanguage: String? = null
    @JvmField
    var searchedSubtitlePath: String? = null
    @JvmField
    var searchedSubtitleLanguage: String? = null
    @JvmField
    var searchedSubtitleLabel: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PlayerControlsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The companion's weak reference lets other code reach the current activity without
        // keeping it alive. playEpisode clears it before finishing.
        instanceRef = WeakReference(this)
        // The flag is cleared again at the end of onDestroy.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // ActivityGestureListener receives the gestures found by the detector, and TouchHandler
        // with code 2 receives the raw touches on the player view.
        gestureDetector = GestureDetector(this, ActivityGestureListener(this))
        binding.playerView.setOnTouchListener(TouchHandler(2, this))
        // Each control runs its own action code of PlayerControlsListener.
        val controls = listOf(
            binding.backButton to 3, binding.unlockOverlay to 4, binding.aspectButton to 5, binding.speedButton to 7,
            binding.subtitleButton to 8, binding.audioButton to 9, binding.qualityButton to 10, binding.retryButton to 12,
            binding.moreButton to 13, binding.playPauseButton to 16, binding.previousButton to 17, binding.nextButton to 18,
            binding.skipBackButton to 19, binding.skipForwardButton to 20, binding.rotateButton to 22, binding.lockButton to 23,
        )
        // Each number is a PlayerControlsListener action code; showOptionsMenu runs code 11 for
        // its brightness row.
        for ((view, action) in controls) view.setOnClickListener(PlayerControlsListener(this, action))
        binding.loadingServerButton.setOnClickListener { showServerPicker() }
        binding.errorServerButton.setOnClickListener { showServerPicker() }
        binding.pipButton.setOnClickListener { enterPip(false) }
        binding.seekSlider.addOnSliderTouchListener(SeekSliderListener(this))
        // Starts from the system brightness, as a fraction between 0.05 and 1 (see
        // readScreenBrightness).
        brightnessLevel = readScreenBrightness()
        val audio = getSystemService(AUDIO_SERVICE) as AudioManager
        // maxVolume and volumeLevel start from the music stream's current values.
        maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        volumeLevel = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        // The rotation lock is kept across starts.
        val prefs = AppSettings.prefs(this)
        // The rotation lock and its direction are read from AppSettings' preferences under
        // rotation_locked and rotation_landscape.
        rotationLocked = prefs.getBoolean("rotation_locked", false)
        // 6 is requested when the saved direction is landscape, which is the default, and 7
        // otherwise; the rotate button is dimmed to 0.4 while the lock is on.
        if (rotationLocked) requestedOrientation = if (prefs.getBoolean("rotation_landscape", true)) 6 else 7
        binding.rotateButton.alpha = if (rotationLocked) 0.4f else 1.0f
        // Registered once per activity. The call returns at once below API 26 or when a receiver
        // already exists.
        registerPlaybackReceiver()
        sessionListener = SessionCallback(this)
        // runCatching keeps the activity usable where the Cast context cannot be created;
        // onDestroy removes the same listener.
        runCatching { CastContext.getSharedInstance(this).sessionManager.addSessionManagerListener(sessionListener!!, CastSession::class.java) }
        // handleIntent runs last, so the PiP receiver and the Cast session listener already exist
        // when a stream is chosen.
        handleIntent(intent)
    }

    /**
     * Reads only castingActive. isCastConnected and currentCastConnection ask the live session
     * instead.
     */
    fun isCasting(): Boolean = castingActive

    /** Whether a subtitle text is loaded. */
    fun hasActiveSubtitles() = currentStreamUrl != null

    /** A changed subtitle style reaches the cast device; the local view restyles at once. */
    fun refreshSubtitles() = applyCastTextStyle()

    /** Before the cast panel shows: no local prompt or overlay stays over it. */
    fun prepareForCast() {
        // false leaves dismissedPrompt as it is, so checkPendingEpisodeSwitch can still switch
        // episodes later.
        hideNextEpisodePrompt(false)
        hideOverlays(this)
    }

    /** The cast panel's pause and mute buttons follow the receiver. */
    fun refreshCastControls() {
        // Returns quietly without a connected session or remote client, so the panel keeps its
        // last labels.
        val session = currentCastConnection() ?: return
        val client = session.remoteMediaClient ?: return
        binding.pauseButton.setText(if (client.isPlaying) R.string.player_pause else R.string.play)
        binding.muteButton.setText(if (session.isMute) R.string.player_unmute else R.string.player_mute)
    }

    /** The cast panel's position and duration follow the receiver every half second. */
    fun refreshCastProgress() {
        // A second call while the job is still active does nothing, so only one updater polls the
        // receiver.
        if (castProgressJob?.isActive == true) return
        val session = currentCastConnection() ?: return
        // The job lives in lifecycleScope, so it also ends with the activity if exitCastMode never
        // cancels it.
        castProgressJob = lifecycleScope.launch { ProgressUpdater(session, this@PlayerActivity).run() }
    }

    /** A subtitle for the cast device: served by the proxy and loaded with the stream at the receiver's position. */
    fun applyCastSubtitle(url: String, language: String, label: String) {
        // The text is read on IO. A failed download, a lost session or a null result from
        // buildSubtitleUrl (no castUrl yet) ends the coroutine without changing the cast state.
        lifecycleScope.launch {
            val text = withContext(Dispatchers.IO) { runCatching { URL(url).readText() }.getOrNull() } ?: return@launch
            val session = currentCastConnection() ?: return@launch
            // castSubtitleUrl is only replaced when buildSubtitleUrl succeeds; label and language
            // are set after it, so they change together with the URL.
            castSubtitleUrl = buildSubtitleUrl(text) ?: return@launch
            castSubtitleLabel = label
            castSubtitleLanguage = language
            // loadMediaOnCast returns early if the remote client is gone by now; the new URL then
            // stays stored for the next load.
            loadMediaOnCast(session, session.remoteMediaClient?.approximateStreamPosition ?: 0L)
        }
    }

    /** A stream seen before starts where it was left; the prompt shown once it plays offers to start over. */
    fun restoreResumePosition() {
        // The key is "resume_" plus currentSubtitle, the same key saveResumePosition writes.
        // Without currentSubtitle nothing is restored.
        val saved = AppSettings.prefs(this).getLong("resume_" + (currentSubtitle ?: return), 0L)
        // A saved value of 0 or the resume_playback setting turned off leaves startPositionMs
        // untouched.
        if (saved <= 0L || !AppSettings.prefs(this).getBoolean("resume_playback", true)) return
        // playStream consumes startPositionMs on the next load. resumePending records that this
        // start came from a saved position.
        startPositionMs = saved
        resumePending = true
    }

    /**
     * Continue only closes the dialog; start over hands the resume key to
     * SettingsDialogClickListener with code 4. The message formats the player's current position,
     * not the saved value.
     */
    fun showResumePrompt() {
        val key = currentSubtitle ?: return
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.resume_prompt_fmt, formatTime(player?.currentPosition ?: 0L)))
            .setPositiveButton(R.string.resume_continue, null)
            .setNegativeButton(R.string.resume_start_over, SettingsDialogClickListener(this, 4, key))
            .show()
    }

    /**
     * Row 0 opens the server picker; row 1 runs control action 11 as if the more button had been
     * pressed. The hide timer restarts right after the dialog opens.
     */
    fun showOptionsMenu() {
        if (isFinishing || isDestroyed) return
        val labels = arrayOf(getString(R.string.pick_server), getString(R.string.brightness_title))
        AlertDialog.Builder(this).setItems(labels) { _, which ->
            if (which == 0) showServerPicker() else PlayerControlsListener(this, 11).onClick(binding.moreButton)
        }.show()
        scheduleHideControls()
    }

    fun prepareForPip() {
        fadeOutControls()
        // The next-episode card and the seek hint are hidden too, because they would cover the
        // small PiP window.
        binding.miniCard.visibility = View.GONE
        binding.seekHintContainer.visibility = View.GONE
    }

    /**
     * Called after a new player is attached to the view, so the saved subtitle style and the
     * current resize mode apply to it.
     */
    fun onPlayerAttached() {
        applySubtitleStyle()
        binding.playerView.resizeMode = resizeModes[resizeModeIndex]
    }

    /** A subtitle picked from an online result: downloaded, then added first to the stream's tracks, its text kept for the sync. */
    fun addExternalSubtitle(url: String, name: String, language: String) {
        // The blocking panel is shown before the download starts, and this method does not hide it
        // again. PlayerTaskRunnable with code 3 is called on the main thread in every case, with a
        // null file and path when the download failed.
        binding.blockingPanel.visibility = View.VISIBLE
        lifecycleScope.launch(Dispatchers.IO) {
            // downloadSubtitle blocks on the network, hence the IO dispatcher; the view work below
            // switches back to Main.
            val file = downloadSubtitle(this@PlayerActivity, url)
            val text = file?.let { runCatching { it.readText() }.getOrNull() }
            withContext(Dispatchers.Main) {
                // Only a readable file changes the subtitle text, language, label and offset. The
                // offset restarts at 0 because the new text has its own timing.
                if (text != null) {
                    currentStreamUrl = text
                    subtitleLanguage = language
                    subtitleLabel = name
                    subtitleOffsetMs = 0L
                }
                PlayerTaskRunnable(this@PlayerActivity, file, file?.path, language, name, 3).run()
            }
        }
    }

    var lastYear: String? = null
    var isLocked = false
    var preferredSubtitleTrack: StreamSubtitle? = null
    @JvmField
    var subtitleRequestId = 0
    var gestureStartValue = 0f
    // Request counter; results from an older request are discarded
    @Volatile
    var cachedWidth = 0
    /**
     * applyPendingSubtitle reads it as the signal that preferredTrack still has to be applied and
     * clears it once that is done; startPlayback resets it.
     */
    @JvmField
    var hasPendingSeek = false
    /**
     * Number of episodes in the current season. 0 means not known yet, which advanceEpisode and
     * checkNextEpisodePrompt treat as "a next episode exists".
     */
    var episodesInSeason = 0
    /**
     * 0 means unknown; loadSeasonInfo fills it on its first successful call and later calls keep
     * it.
     */
    var seasonCount = 0
    /**
     * Position for the next playStream call. playStream reads it and sets it back to 0, so it
     * applies to one load only.
     */
    var startPositionMs = 0L
    var isReloading = false
    var currentServer: String? = null
    var subtitleFormat: String? = null
    /**
     * Holds the text of the loaded subtitle. addExternalSubtitle fills it, buildSubtitleUrl turns
     * it into the cast track and showSubtitleSyncDialog requires it; startPlayback clears it.
     */
    @JvmField
    var currentStreamUrl: String? = null
    var subtitleEncoding: String? = null
    /**
     * Index into sources of the candidate being tried. playNextCandidate only moves it forward,
     * and the server picker marks the name at this index.
     */
    @JvmField
    var currentSourceIndex = 0
    /**
     * Target of the last seekTo; -1 before any seek.
     */
    var lastPositionMs: Long = -1L
    var isFullscreen = false
    var playbackTracker: ProgressUpdater? = null
    var sourceLoader: VideoSourceFetcher? = null
    var castDeviceId: String? = null
    var isSeeking = false
    /**
     * Set to false by each new load (startPlayback, applyStream). While false, showControls keeps
     * the controls hidden and applyPendingSubtitle does not reload locally.
     */
    @JvmField
    var hasActiveStream = false
    @JvmField
    var mediaTitle: String? = null
    var autoRotateOnExit = true
    val mainRunnable = PlayerRunnable(this, 0)
    /**
     * Candidates for the current title, in the order they are tried. Entries may start with
     * "pending:<kind>:", which loadServer resolves through a page loader before they can play.
     */
    @JvmField
    val sources = ArrayList<StreamSource>()
    @JvmField
    val uiHandler = Handler(Looper.getMainLooper())
    val handledKeys = LinkedHashSet<String>()
    /**
     * Index into resizeModes; reset to 0 on every configuration change.
     */
    @JvmField
    var resizeModeIndex = 0

    @JvmField
    var autoPlayPending = false
    var isInPictureInPicture = false
    // Bumped whenever a new source load starts; pending checks compare against it
    @Volatile
    @JvmField
    var loadGeneration = 0
    var playerSession: CastSession? = null
    var selectedOption: Pair<Any?, Any?>? = null
    var controlsController: ControlsController? = null
    var resumeHandled = false
    @JvmField
    var resumePosition = 0L
    var mediaId: String? = null
    /**
     * Shift in milliseconds that buildSubtitleUrl applies to the cast subtitle text.
     */
    @JvmField
    var subtitleOffsetMs = 0L
    var playbackTask: Job? = null
    var lastSaveTimeMs = 0L
    var userPaused = false
    var streamTitle = ""
    val triedUrls = LinkedHashSet<String>()

    /**
     * 2 selects 1.0f in playbackSpeeds, the normal speed.
     */
    @JvmField
    var speedIndex = 2

    /**
     * The registered PiP receiver. A non-null value stops a second registration, and onDestroy
     * unregisters and nulls it.
     */
    @JvmField
    var playbackController: PipReceiver? = null
    /**
     * Format for the loading message. loadServer draws a random phrase once and fills in the
     * server name; startPlayback empties it so each title draws a new phrase.
     */
    @JvmField
    var currentTitle = ""
    var lastTitle: String? = null
    /**
     * Header text such as "Title (Year) S1E2". It is shown in the title bar and used as a fallback
     * cast title.
     */
    @JvmField
    var language = ""

    var cueListener: Job? = null
    var applyJob: Job? = null

    /**
     * Subtitle the user picked. applyStream, applyPendingSubtitle and reloadSubtitles put it first
     * in the stream's subtitles, and playStream prefers its language.
     */
    @JvmField
    var preferredTrack: StreamSubtitle? = null
    /**
     * Stream URL given to the receiver. buildSubtitleUrl places subtitle.vtt in the same
     * directory.
     */
    var castUrl: String? = null
    /**
     * Resume key from buildSubtitleKey, or "direct:" plus the URL. saveResumePosition and
     * restoreResumePosition store under "resume_" plus this value.
     */
    var currentSubtitle: String? = null

    var isControlsVisible = false
    var controlsShown = false

    var nextEpisodeIndex: Int = 0
    var isAutoRotating: Boolean = false
    /**
     * Used as a counter by buildSubtitleUrl: each cast subtitle URL carries the next value as v=,
     * so each new URL differs from the previous one.
     */
    var orientationLock: Int = 0
    var scaleType: AspectMode = AspectMode.NONE
    var sessionState: SessionState? = null

    /**
     * Shared by the control hide timer and applyStream's RenderErrorTask.
     * removeCallbacksAndMessages(null) on it, called from several methods, drops both kinds of
     * post.
     */
    val mainHandler2 = Handler(Looper.getMainLooper())
    /**
     * postCastCallback keeps one castCallback queued on it, and onDestroy empties it.
     */
    val seekHandler = Handler(Looper.getMainLooper())

    val periodicUpdateTask = PlayerRunnable(this, 1)


    var seekProgress = 0f

    var availabilityJob: Job? = null

    var autoplayEnabled = false

    var audioIndex = 0

    var hasPendingError = false

    var gestureSensitivity = 0.5f
    var stepValue = 15
    var attemptCount = 0

    /**
     * Comes from the deep link's pref_server and is written again into the next episode's link by
     * playEpisode.
     */
    @JvmField
    var preferredServer: String? = null
    /**
     * Comes from the deep link's poster. It is sent as the cast image and carried into the next
     * episode's link.
     */
    var posterUrl: String? = null
    var pendingLabel: String? = null
    var lastMessage: String? = null
    @JvmField
    val sessionId: String = UUID.randomUUID().toString()

    /**
     * Season and episode whose next-episode card was last shown; checkNextEpisodePrompt shows each
     * key once.
     */
    var lastAppliedKey: NamedValue? = null
    /**
     * Key the user closed with remember set. It blocks both the card and the automatic switch for
     * that episode.
     */
    var dismissedPrompt: NamedValue? = null

    /**
     * The one task that postCastCallback debounces.
     */
    @JvmField
    val castCallback = PlayerActivityTask(this, 0)
    /**
     * The status task that scheduleStatusUpdate last queued, kept so that a newer call can remove
     * it.
     */
    var castSession: PlayerActivityTask? = null
    val activityCallback = ActivityCallback(this, 1)

    /**
     * startPlayback raises it for each new title. applyStream, tryAddStream and addVidNestStream
     * drop work that carries another value.
     */
    @Volatile
    @JvmField
    var requestId = 0

    @Volatile
    var cachedHeight = 0

    var playbackSession: CastSession? = null
    /**
     * At most one source timeout is pending; scheduleSourceCheck cancels the old job first.
     */
    @JvmField
    var sourceCheckJob: Job? = null

    /**
     * Non-null while the next-episode card is up; updateNextEpisodeCountdown does nothing without
     * it.
     */
    var pendingNextEpisode: NamedValue? = null
    var dismissedNextEpisode: NamedValue? = null
    var hardErrorRetried = false
    var gestureHelper: ActivityGestureListener? = null
    var trackManager: TrackManager? = null
    var preferredServerHost: String? = null
    var nextOverlayShown = false
    var loadJob: Job? = null
    var nextServerName: String = ""

    var currentProviderIndex: Int = 0

    var linkResolver: MediaListener? = null


    // --- Events Activity & Intent ---
    var isPaused = false

    // --- Subtitles ---
    var subtitleLink: String? = null
    var subtitleName: String? = null
    var subtitleTrackId: String? = null
    @JvmField
    var subtitleSourceName: String? = null

    var hasCompleted = false
    var overlayRatio = 0.5f

    /**
     * onPause stores playWhenReady here and onResume restores it when no Cast session is
     * connected.
     */
    var autoRotate: Boolean = true

    val castStatusCheck = PlayerActivityTask(this, 0)

    /**
     * When set, onDestroy ends a still-connected Cast session and stops the proxy.
     */
    var proxyRunning = false
    var noCastMedia = false
    /**
     * Added to the Cast session manager in onCreate and removed in onDestroy.
     */
    var sessionListener: SessionCallback? = null
    var durationMs = 0L

    /**
     * True between onStart and onStop; playStream only starts playing while it is true.
     */
    var isInForeground = false
    var selectedSubtitle: StreamSubtitle? = null
    @JvmField
    var dialog: AlertDialog? = null
    @JvmField
    var tmdbId: String? = null
    var showLink: String? = null
    var selectedQualityIndex = 0
    var lastSavedPositionMs = 0L
    var loadTask: Job? = null
    /**
     * Together with isInForeground and playbackSuspended it decides playWhenReady in playStream.
     */
    var pausedByUser = false
    var playbackSuspended = false
    @JvmField
    val handler = Handler(Looper.getMainLooper())
    @JvmField
    var mediaType: String = ""
    val triedSources = LinkedHashSet<String>()

    /**
     * Hands a resolved stream to startCastDelayed. The epoch check drops streams from an older
     * startPlayback, because requestId moves on with each title. Example: a stream for epoch 3
     * that arrives after requestId became 4 is only logged.
     */
    fun applyStream(stream: StreamSource, epoch: Int) {
        if (epoch != requestId) {
            Log.d("PlayerActivity", "Discarding stale stream from epoch $epoch (current=$requestId)")
            return
        }
        // Any earlier subtitle cue job is cancelled first.
        cueListener?.cancel(null)
        // With a page still loaded, the script mutes and pauses every video element and requests
        // the src of every track element.
        webView?.let { wv ->
            // Silence the page's own video and request its subtitle tracks
            wv.evaluateJavascript(
                "document.querySelectorAll('video').forEach(v=>{v.muted=true;v.pause();}); document.querySelectorAll('track').forEach(t=>{if(t.src) fetch(t.src);});",
                null
            )
            // RenderErrorTask runs after 4 s with this epoch. It sits on mainHandler2, so a
            // scheduleHideControls, showStatus or setTouchLocked call before then removes it.
            mainHandler2.postDelayed(RenderErrorTask(this, epoch), 4000L)
        }
        val startPosition = startPositionMs
        // The controls stay hidden until the stream is marked active again.
        hasActiveStream = false
        controlsShown = false
        binding.controlsContainer.visibility = View.INVISIBLE
        val track = preferredTrack
        // The picked subtitle goes first unless the stream already has one with the same URL.
        // Example: picked X with stream [Y] gives [X, Y]; stream [Y, X] is kept as it is.
        val resolved = when {
            track == null -> stream
            stream.subtitles.any { it.url == track.url } -> stream
            else -> stream.copy(subtitles = listOf(track) + stream.subtitles)
        }
        currentMedia = resolved
        // The header text wins when one exists; only streams without title information show their
        // own name.
        binding.titleText.text = if (!language.isBlank()) language else stream.name
        // Without a chosen phrase the format is status_trying_fmt; either way the stream name
        // fills its single placeholder.
        val format = currentTitle.ifEmpty { getString(R.string.status_trying_fmt) }
        val status = String.format(format, *Arrays.copyOf(arrayOf<Any>(stream.name), 1))
        // The loading text only changes while the loading view is up; while casting, the cast
        // panel shows the same text.
        if (binding.loadingContainer.visibility == View.VISIBLE) binding.statusText.text = status
        if (isCasting()) binding.castStatusText.text = status
        applyJob?.cancel(null)
        // Cancelling the previous job first means only the newest stream reaches startCastDelayed,
        // with the start position read before any field changed.
        applyJob = lifecycleScope.launch { startCastDelayed(epoch, startPosition) }
    }

    /**
     * Places the next-episode card by orientation. Sizes are dp times density: at density 2.0 the
     * card is 400 px wide, 148 px from the top and 28 px from the end in landscape, or centred 264
     * px above the bottom in portrait. A parent that does not use FrameLayout params makes it
     * return.
     */
    fun updateMiniPlayerLayout() {
        val density = resources.displayMetrics.density
        val isLandscape = resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        val params = binding.miniCard.layoutParams as? FrameLayout.LayoutParams ?: return
        params.width = (200 * density).toInt()
        if (isLandscape) {
            params.gravity = android.view.Gravity.END or android.view.Gravity.TOP
            params.topMargin = (74 * density).toInt()
            params.bottomMargin = 0
            params.marginEnd = (14 * density).toInt()
            params.marginStart = 0
        } else {
            params.gravity = android.view.Gravity.CENTER_HORIZONTAL or android.view.Gravity.BOTTOM
            params.bottomMargin = (132 * density).toInt()
            params.topMargin = 0
            params.marginStart = 0
            params.marginEnd = 0
        }
        binding.miniCard.layoutParams = params
    }

    /**
     * Turns subtitle text into WebVTT bytes, stores them in HlsProxyServer.subtitleBytes and
     * returns the URL the receiver should load. With castUrl unset it returns null, so callers
     * keep their old cast subtitle.
     */
    fun buildSubtitleUrl(subtitle: String): String? {
        var text = subtitle
        val base = castUrl ?: return null
        val slash = base.lastIndexOf('/')
        // The URL is built beside the stream: a castUrl ending in /hls/index.m3u8 gives
        // .../hls/subtitle.vtt; with no slash the whole castUrl is the base.
        val baseUrl = if (slash != -1) base.substring(0, slash) else base
        val offset = subtitleOffsetMs
        // The sync offset is applied before conversion, so SRT and VTT input both get it.
        if (offset != 0L) text = shiftTimestamps(offset, text)
        // Text that already starts with WEBVTT after leading blanks is sent as it is, apart from
        // the offset.
        val vtt = text.trimStart().startsWith("WEBVTT")
        if (!vtt) {
            // Convert SRT to WebVTT and strip formatting tags
            val withoutBom = text.replace("\ufeff", "")
            val pattern = Pattern.compile("(\\d{2}:\\d{2}:\\d{2}),(\\d{3})")
            // SRT puts a comma before the milliseconds: 00:01:02,500 becomes 00:01:02.500.
            val regex = pattern.matcher(withoutBom).replaceAll("$1.$2")
            val pattern1 = Pattern.compile("(\\d{3,}):")
            // Any run of three or more digits before a colon becomes 99, so 123:00:01.000 becomes
            // 99:00:01.000.
            val regex2 = pattern1.matcher(regex).replaceAll("99:")
            val pattern2 = Pattern.compile("<[/]?[ibuc]>")
            // Removes the <i>, <b>, <u> and <c> tags with their closing forms; <font ...> and
            // </font> follow.
            val matcher3 = pattern2.matcher(regex2).replaceAll("")
            val pattern3 = Pattern.compile("<font.*?>")
            val matcher = pattern3.matcher(matcher3).replaceAll("")
            val pattern4 = Pattern.compile("</font>")
            val matcher2 = pattern4.matcher(matcher).replaceAll("")
            // A WEBVTT header and a blank line go in front of the trimmed body.
            text = "WEBVTT\n\n" + matcher2.trim() + "\n"
        }
        val bytes = text.toByteArray(Charsets.UTF_8)
        // Only one subtitle is held at a time, so a later call replaces these bytes.
        HlsProxyServer.subtitleBytes = bytes
        // orientationLock is incremented before use, so each call yields a different v= value than
        // the last.
        return baseUrl + "/subtitle.vtt?v=" + ++orientationLock
    }

    /**
     * Reads the system brightness (0 to 255, 128 when unset) as a fraction clamped to 0.05..1.
     * Example: 128 gives about 0.502 and 0 gives 0.05. Any failure returns 0.5.
     */
    fun readScreenBrightness(): Float {
        var brightness = 0.5f
        try {
            brightness = (Settings.System.getInt(contentResolver, "screen_brightness",
                128) / 255.0f).coerceIn(0.05f, 1f)
        } catch (_: Throwable) {}
        return brightness
    }

    /**
     * Registers the PipReceiver for the three PiP actions. Because of the playbackController check
     * the method registers once; below API 26 nothing is registered.
     */
    fun registerPlaybackReceiver() {
        val sdkVersion = Build.VERSION.SDK_INT
        if (sdkVersion < 26 || playbackController != null) return
        this.playbackController = PipReceiver(3, this)
        val filter = IntentFilter()
        filter.addAction(actionPipToggle)
        filter.addAction(actionPipPrev)
        filter.addAction(actionPipNext)
        val receiver = playbackController
        when {
            // Both compat calls pass RECEIVER_NOT_EXPORTED, so broadcasts from other apps do not
            // reach the receiver.
            sdkVersion >= Build.VERSION_CODES.TIRAMISU -> ReceiverCompat.registerReceiverCompat(this, receiver, filter, null, null, Context.RECEIVER_NOT_EXPORTED)
            sdkVersion >= Build.VERSION_CODES.O -> ReceiverCompatLegacy.registerReceiverCompat(this, receiver, filter, null, null, Context.RECEIVER_NOT_EXPORTED)
            else -> registerReceiver(receiver, filter)
        }
    }

    /**
     * The view is detached after release; with player null, the next playStream builds a new
     * player.
     */
    fun releasePlayer() {
        player?.release()
        player = null
        binding.playerView.setPlayer(null)
    }

    /**
     * Restarts the hide timer. removeCallbacksAndMessages(null) drops every post on mainHandler2,
     * a pending RenderErrorTask included, before PlayerActivityTask code 2 is queued. While
     * casting nothing is queued, so the controls stay up.
     */
    @JvmOverloads
    fun scheduleHideControls(delayMs: Long = 3500L) {
        mainHandler2.removeCallbacksAndMessages(null)
        if (isCasting()) return
        mainHandler2.postDelayed(PlayerActivityTask(this, 2), delayMs)
    }

    /**
     * Stores the position only between 30 s in and 30 s before the end. Example: with a 600 000 ms
     * duration, 45 000 is saved, 20 000 and 580 000 are not. An unknown duration (0 or below) only
     * needs the 30 s start. A position outside the window leaves the older saved value as it was.
     */
    fun saveResumePosition() {
        if (!AppSettings.prefs(this).getBoolean("resume_playback", true)) return
        val key = currentSubtitle ?: return
        val activePlayer = player ?: return
        val position = activePlayer.currentPosition
        val duration = activePlayer.duration
        if (position > 30000L && (duration <= 0L || position < duration - 30000))
            AppSettings.prefs(this).edit().putLong("resume_$key", position).apply()
    }

    /**
     * Debounces castCallback: a new call removes the queued one, so only the last call within
     * delayMs runs.
     */
    fun postCastCallback(delayMs: Long) {
        seekHandler.removeCallbacks(castCallback)
        seekHandler.postDelayed(castCallback, delayMs)
    }

    /**
     * The same debounce for a status task with code 7 after 700 ms; the previous task is found
     * through castSession.
     */
    fun scheduleStatusUpdate() {
        castSession?.let { uiHandler.removeCallbacks(it) }
        val newTask = PlayerActivityTask(this, 7)
        castSession = newTask
        uiHandler.postDelayed(newTask, 700L)
    }

    /**
     * true locks the screen: the unlock overlay shows, the controls hide and mainHandler2 is
     * emptied; false hides the overlay and shows the controls. isLocked then gates
     * dispatchTouchEvent, buildPipParams and enterPip.
     */
    fun setTouchLocked(visible: Boolean) {
        isLocked = visible
        binding.unlockOverlay.visibility = if (visible) 0 else 8
        if (visible) {
            binding.controlsContainer.visibility = View.INVISIBLE
            controlsShown = false
            mainHandler2.removeCallbacksAndMessages(null)
        } else {
            showControls()
        }
    }

    /**
     * Shows the controls with a 150 ms fade and restarts the hide timer. It does nothing in PiP,
     * while casting, before a stream is active or while the status overlay covers the screen.
     */
    fun showControls() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !this.isInPictureInPictureMode) {
            if (castingActive) {
                return
            } else if (hasActiveStream) {
                if (binding.statusOverlay.visibility == View.VISIBLE) {
                    return
                } else {
                    controlsShown = true
                    binding.controlsContainer.visibility = View.VISIBLE
                    val animator = binding.controlsContainer.animate().alpha(1.0f)
                    AnimationBuilder.withDuration(animator, 150L).start()
                    scheduleHideControls()
                }
            }
        }
    }

    /**
     * Puts up the error view with retry and, when candidates exist, the server button. The error
     * is shown only with no player, or when the player is neither ready nor playing; otherwise it
     * is only logged, so it cannot cover a stream that already plays.
     */
    fun showError(message: String) {
        var p = player
        if (p == null || p.playbackState != Player.STATE_READY) {
            p = player
            if (p == null || !p.isPlaying) {
                binding.statusOverlay.visibility = View.VISIBLE
                binding.loadingContainer.visibility = View.GONE
                binding.statusText.text = message
                binding.statusText.visibility = View.VISIBLE
                binding.loadingProgress.visibility = View.GONE
                binding.retryButton.visibility = View.VISIBLE
                binding.errorServerButton.visibility = if (sources.isNotEmpty()) View.VISIBLE else View.GONE
                binding.controlsContainer.visibility = View.INVISIBLE
                controlsShown = false
                return
            }
        }
        Log.w("PlayerActivity", "showError suppressed (already playing): $message")
    }

    /**
     * visible picks the side: true places the hint at 10 % of the width, false at 90 %.
     */
    fun showGestureIndicator(message: String, visible: Boolean, iconRes: Int) {
        binding.seekHintText.text = message
        binding.seekHintIcon.setImageResource(iconRes)
        val layoutParams = binding.seekHintContainer.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.horizontalBias = if (visible) 0.1f else 0.9f
        binding.seekHintContainer.layoutParams = layoutParams
        binding.seekHintContainer.visibility = View.VISIBLE
    }

    /**
     * In PiP the message goes to the small PiP text and the full overlay is hidden; otherwise the
     * loading overlay with its spinner shows it. Both paths hide the controls and empty
     * mainHandler2.
     */
    fun showStatus(message: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isInPictureInPictureMode) {
            binding.statusOverlay.visibility = View.GONE
            binding.controlsContainer.visibility = View.INVISIBLE
            controlsShown = false
            mainHandler2.removeCallbacksAndMessages(null)
            binding.pipStatusText.text = message
            binding.pipStatusText.visibility = View.VISIBLE
        } else {
            binding.pipStatusText.visibility = View.GONE
            binding.statusOverlay.visibility = View.VISIBLE
            binding.loadingContainer.visibility = View.VISIBLE
            binding.statusText.text = message
            binding.statusText.visibility = View.VISIBLE
            binding.loadingProgress.visibility = View.VISIBLE
            binding.retryButton.visibility = View.GONE
            binding.errorServerButton.visibility = View.GONE
            // Reads sources, so callers that clear the list first get no server button.
            binding.loadingServerButton.visibility = if (sources.isNotEmpty()) View.VISIBLE else View.GONE
            binding.controlsContainer.visibility = View.INVISIBLE
            controlsShown = false
            mainHandler2.removeCallbacksAndMessages(null)
        }
    }

    /**
     * Lists each server name once, at its first position in sources. Example: names [A, B, A, C]
     * give rows for indices 0, 1 and 3, and the row with the current source's name gets a check
     * mark.
     */
    fun showServerPicker() {
        if (sources.isEmpty()) return
        if (isFinishing || isDestroyed) return

        // First index of every server name, in list order
        val visibleIndices = buildList {
            val seen = mutableMapOf<String, Int>()

            // putIfAbsent keeps the first index of a repeated name, and the map keeps insertion
            // order, so rows follow sources.
            sources.forEachIndexed { index, stream ->
                seen.putIfAbsent(stream.name, index)
            }

            addAll(seen.values)
        }

        val current = sources.getOrNull(currentSourceIndex)?.name

        val items = visibleIndices.map { index ->
            val stream = sources[index]

            buildString {
                append(stream.name)

                // A set quality is shown as " • 1080p"; pending entries add the ready_to_load
                // note.
                stream.quality?.takeIf { it.isNotBlank() }?.let {
                    append(" • ${it}p")
                }

                if (stream.url.startsWith("pending:")) {
                    append(" (${getString(R.string.ready_to_load)})")
                }

                if (stream.name == current) {
                    append(" ✓")
                }
            }
        }.toTypedArray()

        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.pick_server)
        // Row positions differ from source indices as soon as a name repeats, so visibleIndices is
        // handed to SettingsDialogClickListener (code 3) together with the position.
        builder.setItems(items) { _, which ->
            SettingsDialogClickListener(this, 3, visibleIndices).onClick(null, which)
        }
        builder.show()
    }

    /**
     * Switches to the next episode only when the card for the current season and episode was shown
     * (lastAppliedKey) and not dismissed with remember set. A missing season or episode returns.
     */
    fun checkPendingEpisodeSwitch() {
        val info = playbackInfo ?: return

        if (info.type != "tv") return

        // NamedValue(season, episode) is the key type that all next-episode fields compare.
        val key = NamedValue(info.season ?: return, info.episode ?: return)
        if (lastAppliedKey != key) return
        if (dismissedPrompt == key) return
        hideNextEpisodePrompt(false)
        playNextEpisode()
    }

    /**
     * Resets every per-title field and starts the source search for playbackInfo. Creating and
     * destroying a WebView first checks that the system WebView works; when it throws, the error
     * shows and nothing else changes.
     */
    fun startPlayback(playbackInfo: PlaybackInfo) {
        if (try {
                WebView(this).destroy()
                false
            } catch (_: Throwable) {
                showError("WebView is unavailable. Please update it via Play Store (System WebView).")
                true
            }
        ) return

        player?.stop()
        // Raising requestId makes applyStream and the stream callbacks drop results that belong to
        // the previous title.
        requestId++
        cachedHeight++
        hasActiveStream = false
        // Next and episode buttons follow the type here; updateEpisodeButtons then refines next
        // and previous by season and episode.
        val isTv = playbackInfo.type == "tv"
        binding.nextButton.visibility = if (isTv) 0 else 8
        binding.episodesButton.visibility = if (isTv) 0 else 8

        autoplayEnabled = false
        this.playbackInfo = playbackInfo
        updateEpisodeButtons()
        // Season and episode only appear in the header when both are set.
        language = buildString {
            append(playbackInfo.title)
            playbackInfo.year?.let { append(" ($it)") }
            if (playbackInfo.season != null && playbackInfo.episode != null) {
                append(" S${playbackInfo.season}E${playbackInfo.episode}")
            }
        }
        binding.titleText.text = language

        // An empty deep link is passed because playbackInfo is non-null, so the key comes from its
        // ids or its title.
        currentSubtitle = buildSubtitleKey(playbackInfo, "")
        restoreResumePosition()
        if (isTv && playbackInfo.season != null && playbackInfo.episode != null) {
            // The last episode is only recorded with a numeric tmdbId.
            playbackInfo.tmdbId?.toIntOrNull()?.let {
                WatchHistory.saveLastEpisode(this, it, playbackInfo.season, playbackInfo.episode)
            }
        }

        // The count is cleared so that a value from another title is not used; for series with a
        // numeric tmdbId, loadPlayerItem is started again.
        episodesInSeason = 0
        if (isTv && playbackInfo.season != null) {
            playbackInfo.tmdbId?.toIntOrNull()?.let {
                lifecycleScope.launch { loadPlayerItem(this@PlayerActivity, it, playbackInfo) }
            }
        }

        preferredTrack = null
        hasPendingSeek = false
        currentStreamUrl = null
        // Read from the selvania_prefs file directly.
        val prefs = applicationContext.getSharedPreferences("selvania_prefs", android.content.Context.MODE_PRIVATE)
        val autoEnableSubs = prefs.getBoolean("auto_enable_subtitles", true)
        // SubtitlePrefetchTask runs on IO with the requestId of this call.
        if (autoEnableSubs) {
            lifecycleScope.launch(Dispatchers.IO) { SubtitlePrefetchTask(this@PlayerActivity, requestId).run() }
        }

        sources.clear()
        currentSourceIndex = 0
        seenUrls.clear()
        currentTitle = ""

        showStatus(getString(R.string.status_searching))
        binding.retryButton.visibility = View.GONE

        // The search id is imdbId when present, otherwise tmdbId; with neither, the error shows.
        // Example: imdb tt1 and tmdb 42 give primaryId tt1, tmdbId 42 and separateImdbId tt1; imdb
        // tt1 alone gives tmdbId tt1 and no separate id.
        val imdbId = playbackInfo.imdbId
        val primaryId: String
        if (imdbId == null) {
            val fallbackId = playbackInfo.tmdbId
            if (fallbackId == null) {
                showError(getString(R.string.no_streams_found))
                return
            }
            primaryId = fallbackId
        } else {
            primaryId = imdbId
        }
        val tmdbId = playbackInfo.tmdbId ?: primaryId
        val separateImdbId = if (imdbId != null && imdbId != tmdbId) imdbId else null
        val hasEpisode = isTv && playbackInfo.season != null && playbackInfo.episode != null
        // VideoSourceFetcher runs on Main inside lifecycleScope, so it is cancelled with the
        // activity.
        lifecycleScope.launch(Dispatchers.Main, block = VideoSourceFetcher(playbackInfo, primaryId, hasEpisode, this, tmdbId, separateImdbId, null) as suspend CoroutineScope.() -> Unit)
    }

    /**
     * Moves to the given season and episode in one of three ways: while casting it reloads in
     * place through startPlayback; in PiP, or without any id, it calls playNextEpisode(season,
     * episode); otherwise it restarts the activity with a deep link for the new episode. Values
     * below 1 and titles that are not series are ignored.
     */
    fun playEpisode(season: Int, episode: Int) {
        val current = playbackInfo ?: return
        if (current.type != "tv" || season < 1 || episode < 1) return

        hideNextEpisodePrompt(false)
        binding.episodePanel.visibility = View.GONE

        current.tmdbId?.toIntOrNull()
            ?.let {
                WatchHistory.saveLastEpisode(this, it, season, episode)
            }

        if (isCasting()) {
            val existingMediaInfo = playbackInfo ?: return
            if (!existingMediaInfo.tmdbId.isNullOrBlank() || !existingMediaInfo.imdbId.isNullOrBlank()) {
                // isGoPrev only chooses the status text: the same season with a lower episode
                // shows cast_loading_prev.
                val isGoPrev = existingMediaInfo.season == season &&
                        existingMediaInfo.episode != null &&
                        episode < (existingMediaInfo.episode ?: 0)

                val previousItem = existingMediaInfo.copy(season = season, episode = episode)
                playbackInfo = previousItem

                hideNextEpisodePrompt(false)
                dismissedPrompt = null
                currentSubtitle = buildSubtitleKey(previousItem, "")

                language = buildString {
                    append(previousItem.title)
                    previousItem.year?.let { append(" ($it)") }
                    append(" S${season}E${episode}")
                }
                binding.castTitleText.text = language
                binding.castStatusText.text = if (isGoPrev) getString(R.string.cast_loading_prev) else getString(R.string.cast_loading_next)

                updateEpisodeButtons()

                sources.clear()
                currentSourceIndex = 0
                seenUrls.clear()

                currentMedia = null
                lastTitle = null
                currentStreamUrl = null

                subtitleOffsetMs = 0L
                // Both flags are set before startPlayback; startPlayback sets autoplayEnabled back
                // to false, while autoPlayPending stays true.
                autoplayEnabled = true
                autoPlayPending = true
                startPlayback(previousItem)
            }
        } else {
            val info = playbackInfo ?: return
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && this.isInPictureInPictureMode) {
                playNextEpisode(season, episode)
            } else {
                val imdbId = info.imdbId
                val tmdbId = info.tmdbId

                if (!tmdbId.isNullOrBlank() || !imdbId.isNullOrBlank()) {
                    // The current episode's position is saved before the activity is replaced.
                    saveResumePosition()
                    hideNextEpisodePrompt(false)
                    // The link carries what handleIntent reads from the app's own scheme: title,
                    // year, type, both ids, season, episode, pref_server and poster. Title, server
                    // and poster are URI-encoded; the ids are not.
                    val uri = android.net.Uri.parse(buildString {
                        append("hdoaz://player?title=")
                        append(Uri.encode(info.title))
                        info.year?.let {
                            append("&year=")
                            append(it)
                        }
                        append("&type=")
                        append(if (info.type == "tv") "tv" else "movie")
                        imdbId
                            ?.takeIf { it.isNotBlank() }
                            ?.let {
                                append("&imdb_id=")
                                append(it)
                            }
                        tmdbId
                            ?.takeIf { it.isNotBlank() }
                            ?.let {
                                append("&tmdb_id=")
                                append(it)
                            }
                        append("&season=")
                        append(season)
                        append("&episode=")
                        append(episode)
                        preferredServer?.let {
                            append("&pref_server=")
                            append(android.net.Uri.encode(it))
                        }
                        posterUrl?.let {
                            append("&poster=")
                            append(android.net.Uri.encode(it))
                        }
                    })

                    val intent = Intent(this, PlayerActivity::class.java)
                        .setData(uri)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)

                    // The player is released and instanceRef cleared before finish, so nothing
                    // keeps using the finishing instance. FLAG_ACTIVITY_NO_ANIMATION with
                    // overridePendingTransition(0, 0) makes the swap happen without a transition.
                    releasePlayer()
                    instanceRef = null
                    finish()
                    startActivity(intent)
                    overridePendingTransition(0, 0)
                } else {
                    playNextEpisode(season, episode)
                }
            }
        }
    }

    /**
     * Shows a loading message and starts the candidate at index. Each pending kind gets a timeout
     * from scheduleSourceCheck (20 to 35 s, depending on the kind) and a page loader on the UI
     * thread; any other entry is already playable and goes to applyStream. An index outside
     * sources does nothing.
     */
    fun loadServer(index: Int) {
        val c = sources.getOrNull(index) ?: return
        if (currentTitle.isEmpty()) {
            val arr = resources.getStringArray(R.array.loading_server_phrases)
            // A random phrase is drawn once per title and reused for later servers, since
            // startPlayback empties currentTitle.
            currentTitle = arr[Random.nextInt(arr.size)]
        }
        // The phrase is a format string whose placeholder takes the server name.
        showStatus(currentTitle.format(c.name))

        when {
            c.url.startsWith("pending:videasy:") -> {
                scheduleSourceCheck(20000L, "Videasy")
                val pageUrl = c.url.removePrefix("pending:videasy:")
                runOnUiThread(EmbedLoader(requestId, this, pageUrl, c, LinkFlag(), 4))
            }
            c.url.startsWith("pending:vidking:") -> {
                scheduleSourceCheck(20000L, "VidKing")
                val pageUrl = c.url.removePrefix("pending:vidking:")
                runOnUiThread(EmbedLoader(requestId, this, pageUrl, c, LinkFlag(), 1))
            }
            c.url.startsWith("pending:cineby:") -> {
                scheduleSourceCheck(20000L, "Cineby")
                val pageUrl = c.url.removePrefix("pending:cineby:")
                runOnUiThread(EmbedLoader(requestId, this, pageUrl, c, LinkFlag(), 2))
            }
            c.url.startsWith("pending:vidlink:") -> {
                scheduleSourceCheck(26000L, "VidLink")
                val pageUrl = c.url.removePrefix("pending:vidlink:")
                runOnUiThread(EmbedLoader(requestId, this, pageUrl, c, LinkFlag(), 3))
            }
            c.url.startsWith("pending:vidnest:") -> {
                scheduleSourceCheck(35000L, "VidNest")
                val pageUrl = c.url.removePrefix("pending:vidnest:")
                runOnUiThread(EmbedLoader(requestId, this, pageUrl, LinkFlag(), c,5))
            }
            c.url.startsWith("pending:vidcore:") -> {
                scheduleSourceCheck(28000L, "VidCore")
                val pageUrl = c.url.removePrefix("pending:vidcore:")
                runOnUiThread(EmbedLoader(requestId, this, pageUrl, LinkFlag(), c, 0))
            }
            c.url.startsWith("pending:generic:") -> {
                // Generic entries read "pending:generic:<name>|<page>". limit 2 keeps any later
                // "|" inside the page URL, and <name> labels the timeout.
                val parts = c.url.removePrefix("pending:generic:").split("|", limit = 2)
                scheduleSourceCheck(25000L, parts[0])
                val pageUrl = parts[1]
                // Base URL'yi url'den çıkar
                val streamHost = try {
                    // Only scheme and host are passed on as streamHost; a URL that does not parse
                    // is passed whole.
                    val u = java.net.URL(pageUrl)
                    "${u.protocol}://${u.host}"
                } catch (_: Exception) { pageUrl }
                runOnUiThread(WebViewLoadTask(requestId, LinkFlag(), c, streamHost, pageUrl, this))
            }
            else -> applyStream(c, requestId)
        }
    }

    /**
     * Sends the saved subtitle size and color to the receiver, with a black outline. The
     * background is black at alpha 180 when enabled, else alpha 1, nearly clear. Without a session
     * or client it returns.
     */
    fun applyCastTextStyle() {
        val session = currentCastConnection() ?: return
        // checkMainThread throws off the main thread, and this first check sits outside the try,
        // so it is not caught below.
        Preconditions.checkMainThread()
        val client = session.remoteMediaClient ?: return
        try {
            val darkBackground = AppSettings.isSubtitleBackgroundEnabled(this)
            val style = TextTrackStyle()
            style.fontScale = AppSettings.prefs(this).getFloat("subtitle_scale", 1.0f)
            style.foregroundColor = AppSettings.prefs(this).getInt("subtitle_color", -1)
            // The background switch is read from AppSettings.isSubtitleBackgroundEnabled, like the
            // local style.
            style.backgroundColor = if (darkBackground) Color.argb(180, 0, 0, 0) else Color.argb(1, 0, 0, 0)
            style.windowColor = Color.argb(1, 0, 0, 0)
            style.windowType = TextTrackStyle.WINDOW_TYPE_NONE
            style.edgeType = TextTrackStyle.EDGE_TYPE_OUTLINE
            style.edgeColor = Color.BLACK
            Preconditions.checkMainThread()
            // When the client has no media, the style request fails by itself.
            client.setTextTrackStyle(style)
        } catch (e: Throwable) {
            Log.w("PlayerActivity", "cast text style failed: ${e.message}")
        }
    }

    /**
     * Next shows for any series with season and episode; previous also needs an episode above 1.
     */
    fun updateEpisodeButtons() {
        val info = playbackInfo
        val isEpisode = info != null && info.type == "tv" && info.season != null && info.episode != null
        binding.nextButton.visibility = if (isEpisode) View.VISIBLE else View.GONE
        binding.previousButton.visibility =
            if (isEpisode && (info?.episode ?: 1) > 1) View.VISIBLE else View.GONE
    }

    /**
     * Size is the saved scale times 0.0533 of the view height, so 1.4 gives about 0.0746. The
     * background is black at alpha 180 when enabled, else transparent, and the text color defaults
     * to -1. Without a subtitle view nothing happens.
     */
    fun applySubtitleStyle() {
        val scale = AppSettings.prefs(this).getFloat("subtitle_scale", 1.0f)
        val background = if (AppSettings.isSubtitleBackgroundEnabled(this)) Color.argb(180, 0, 0, 0) else 0
        val color = AppSettings.prefs(this).getInt("subtitle_color", -1)
        val subtitleView: SubtitleView? = binding.playerView.subtitleView
        if (subtitleView != null) {
            subtitleView.setFractionalTextSize(scale * 0.0533f)
            // Arguments in order: text color, background, window color 0, edge type 1 and black
            // edges, no typeface.
            subtitleView.setStyle(CaptionStyleCompat(color, background, 0, 1, Color.BLACK, null))
        }
    }

    /**
     * The countdown reaches 0 when remainingMs is 20 s. Example: 27 500 ms shows 7; 19 000 ms
     * gives -1, clamped to 0, and starts the next episode. Nothing happens when no card is
     * pending.
     */
    fun updateNextEpisodeCountdown(remainingMs: Long) {
        if (pendingNextEpisode == null) return
        var seconds = ((remainingMs - 20000L) / 1000).toInt()
        if (seconds < 0) seconds = 0
        binding.nextEpisodeCountdown.text = getString(R.string.next_episode_countdown_fmt, seconds)
        if (seconds <= 0) {
            playNextEpisode()
        }
    }

    /**
     * Starts the timeout for the source being loaded. The generation is captured before the delay;
     * if loadGeneration was raised meanwhile, as playNextCandidate does, the check is dropped. The
     * previous job is cancelled, so only the newest check waits.
     */
    fun scheduleSourceCheck(delayMs: Long, sourceName: String) {
        val generation = loadGeneration
        sourceCheckJob?.cancel(null)
        sourceCheckJob = lifecycleScope.launch(Dispatchers.IO) {
            delay(delayMs)
            if (loadGeneration != generation) return@launch
            // waitForSourceTimeout receives currentSourceIndex as it is when the timer fires, not
            // when it was set.
            withContext(Dispatchers.Main) { waitForSourceTimeout(0L, currentSourceIndex, this@PlayerActivity, sourceName) }
        }
    }

    /**
     * Failures of setPictureInPictureParams are ignored.
     */
    fun updatePipParams() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            runCatching { setPictureInPictureParams(buildPipParams()) }
        }
    }

    /**
     * Aspect ratio follows the player view, 16:9 before the view has a size. On API 31 and up
     * auto-entry is on only with auto_pip set, the screen unlocked and the player playing.
     */
    fun buildPipParams(): PictureInPictureParams {
        val width = binding.playerView.width
        val height = binding.playerView.height
        // Example: a 1920 x 1080 view gives 1920:1080, the same 16:9 shape.
        val rational = if (width > 0 && height > 0) Rational(width, height) else Rational(16, 9)
        val builder = PictureInPictureParams.Builder().setAspectRatio(rational)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val prefs = applicationContext.getSharedPreferences("selvania_prefs", MODE_PRIVATE)
            builder.setAutoEnterEnabled(
                prefs.getBoolean("auto_pip", true) && !isLocked && player?.isPlaying() == true
            )
        }
        val playing = player?.isPlaying() == true
        val actions = ArrayList<RemoteAction>()
        val info = playbackInfo
        val isEpisode = info != null && info.type == "tv" && info.season != null && info.episode != null
        if (isEpisode) {
            // Actions go in this order: previous (episode above 1), play or pause, next (any
            // episode). Request codes 8, 7 and 9 keep the three PendingIntents apart.
            if ((info?.episode ?: 1) > 1) {
                actions.add(createPipAction(this, 8, actionPipPrev, R.drawable.ic_skip_previous, "Previous"))
            }
        }
        val icon = if (playing) R.drawable.ic_pause else R.drawable.ic_play
        val title = if (playing) "Pause" else "Play"
        actions.add(createPipAction(this, 7, actionPipToggle, icon, title))
        if (isEpisode) {
            actions.add(createPipAction(this, 9, actionPipNext, R.drawable.ic_skip_next, "Next"))
        }
        builder.setActions(actions)
        return builder.build()
    }

    /**
     * The icon shows the action a tap would take: pause while playing, play otherwise.
     */
    fun updatePlayPauseButton() {
        binding.playPauseButton.setImageResource(
            if (player?.isPlaying() == true) R.drawable.ic_pause else R.drawable.ic_play
        )
    }

    /**
     * Wraps the base context so the app's language setting applies to every resource this activity
     * loads.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(AppSettings.wrapLocale(base))
    }

    /**
     * Counts distinct server names, not entries, so [A, A, B] shows 2. The divider needs the
     * bottom bar visible as well.
     */
    fun updateServersLabel() {
        val hasSources = sources.isNotEmpty()
        binding.serversLabel.visibility = if (hasSources) View.VISIBLE else View.GONE
        if (hasSources) {
            val serverCount = sources.distinctBy { it.name }.size
            binding.serversLabel.text = getString(R.string.servers_label, serverCount)
        }
        binding.serversDivider.visibility =
            if (hasSources && binding.bottomBar.visibility == View.VISIBLE) View.VISIBLE else View.GONE
    }

    /**
     * remember = true copies the pending key to dismissedPrompt, which then blocks the card and
     * checkPendingEpisodeSwitch for that episode.
     */
    fun hideNextEpisodePrompt(remember: Boolean) {
        if (remember) {
            pendingNextEpisode?.let { dismissedPrompt = it }
        }
        pendingNextEpisode = null
        binding.miniCard.animate().cancel()
        binding.miniCard.visibility = View.GONE
    }

    /**
     * While locked, touches are swallowed unless the unlock overlay is visible and not faded out.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (isLocked) {
            // While locked only the visible unlock overlay receives touches
            if (binding.unlockOverlay.visibility == View.VISIBLE && !(binding.unlockOverlay.alpha < 0.01f)) {
                return super.dispatchTouchEvent(ev)
            }
            // Only on ACTION_UP, so a tap on the hidden overlay brings it back opaque and on top,
            // and the next tap can reach it.
            if (ev.action == MotionEvent.ACTION_UP) {
                binding.unlockOverlay.animate().cancel()
                binding.unlockOverlay.alpha = 1.0f
                binding.unlockOverlay.visibility = View.VISIBLE
                binding.unlockOverlay.bringToFront()
            }
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Returns the current session only while it is connected; any Cast failure gives null.
     */
    fun currentCastConnection(): CastSession? {
        var connection: CastSession? = null
        try {
            val current = CastContext.getSharedInstance(applicationContext).sessionManager.currentCastSession
            if (current != null && current.isConnected()) {
                connection = current
            }
        } catch (_: Throwable) {
            // Cast is unavailable on this device
        }
        return connection
    }

    /**
     * episodesInSeason 0 means unknown, so the next number is tried. Example: 10 episodes, episode
     * 10 of season 2 of 3 goes to season 3 episode 1; season 3 of 3, or seasonCount 0, shows the
     * series_finished toast.
     */
    fun advanceEpisode(season: Int, episode: Int) {
        val episodes = episodesInSeason
        if (episodes == 0) {
            playEpisode(season, episode + 1)
        } else if (episode < episodes) {
            playEpisode(season, episode + 1)
        } else {
            val seasons = seasonCount
            if (seasons > 0 && season < seasons) {
                playEpisode(season + 1, 1)
            } else {
                Toast.makeText(this, getString(R.string.series_finished), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Runs PlayerRunnable with code 3 on the UI thread; onStop and onDestroy call it.
     */
    fun refreshOnUiThread() {
        runOnUiThread(PlayerRunnable(this, 3))
    }

    /**
     * Does nothing below API 26 or while locked. With goHome, the launcher opens only after PiP
     * was entered.
     */
    fun enterPip(goHome: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        if (isLocked) return
        prepareForPip()
        val params = buildPipParams()
        // runCatching covers cases where the system refuses PiP.
        val result = runCatching { enterPictureInPictureMode(params) }
        if (result.isSuccess && goHome) {
            runCatching {
                val intent = Intent(Intent.ACTION_MAIN)
                intent.addCategory(Intent.CATEGORY_HOME)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        }
    }

    /**
     * Blocking network call, so it must run off the main thread. Results are grouped by two-letter
     * language in the order languages first appear, skipping blank and right-to-left ones; "g" is
     * read as an integer weight, 0 when absent. Any HTTP or parse failure gives an empty list.
     */
    fun fetchOpenSubtitles(): List<SubtitleTrack> {
        val info = playbackInfo ?: return emptyList()
        // The id gets a "tt" prefix when it lacks one; without any id, resolveImdbId is asked.
        var imdbId = info.imdbId
            ?.takeIf { !it.isBlank() }
            ?.let { if (!it.startsWith("tt", false)) "tt$it" else it }
        if (imdbId == null || imdbId.isBlank()) {
            imdbId = resolveImdbId(info)
        }
        if (imdbId != null && !imdbId.isBlank()) {
            val season = info.season
            val episode = info.episode
            // Series paths add season and episode: id tt1 with season 2, episode 3 gives
            // series/tt1:2:3.
            val path = if (info.type == "tv" && season != null && episode != null) {
                "series/$imdbId:$season:$episode"
            } else {
                "movie/$imdbId"
            }
            val url = "https://opensubtitles-v3.strem.io/subtitles/$path.json"
            val body = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                connection.instanceFollowRedirects = true
                connection.setRequestProperty("User-Agent", "SelvaNia/1.2.1")
                connection.connectTimeout = 12000
                connection.readTimeout = 12000
                // Any status other than 200 ends the search with no results.
                if (connection.responseCode != 200) {
                    Log.w("PlayerActivity", "OpenSubs v3 ${connection.responseCode}")
                    return emptyList()
                }
                BufferedReader(InputStreamReader(connection.inputStream, Charsets.UTF_8), 8192).use { it.readText() }
            } catch (e: Throwable) {
                Log.w("PlayerActivity", "OpenSubs v3 failed: ${e.message}")
                return emptyList()
            }
            var subtitles: JSONArray? = null
            try {
                subtitles = JSONObject(body).optJSONArray("subtitles")
            } catch (_: Throwable) {
                // Malformed response is treated as no subtitles
            }
            if (subtitles == null) return emptyList()
            val byLanguage = LinkedHashMap<String, MutableList<SubtitleCandidate>>()
            val count = subtitles.length()
            for (i in 0 until count) {
                val entry = subtitles.opt(i) as? JSONObject
                if (entry != null) {
                    val subtitleUrl = entry.optString("url", "")
                    if (!subtitleUrl.isBlank()) {
                        // Codes are reduced to two letters before grouping, so eng and en land in
                        // one group.
                        val language = toTwoLetterLanguage(entry.optString("lang", "").lowercase())
                        if (!language.isBlank() && !rtlLanguages.contains(language)) {
                            val weight = entry.optString("g", "").toIntOrNull() ?: 0
                            byLanguage.getOrPut(language) { ArrayList() }.add(SubtitleCandidate(subtitleUrl, weight))
                        }
                    }
                }
            }
            // At most two subtitles per language, in the comparator's order
            val result = ArrayList<SubtitleTrack>()
            for ((language, candidates) in byLanguage) {
                for (candidate in candidates.sortedWith(BitrateComparator(20)).take(2)) {
                    result.add(SubtitleTrack(languageDisplayName(language), language, candidate.url, "", "", ""))
                }
            }
            return result
        }
        return emptyList()
    }

    /**
     * Puts the text a quarter of the screen width left (backward) or right of centre, e.g. 270 px
     * on a 1080 px screen. It then fades over 180 ms after 500 ms scaled by the system animation
     * scale, and ActionRunnable code 20 runs at the end.
     */
    fun showSeekIndicator(text: String, backward: Boolean) {
        val view: TextView = binding.seekFeedback
        view.text = text
        val offset = resources.displayMetrics.widthPixels / 4.0f
        view.translationX = if (backward) -offset else offset
        view.animate().cancel()
        view.translationZ = 1000.0f
        view.bringToFront()
        view.alpha = 1.0f
        view.visibility = View.VISIBLE
        // With animations turned off the scale is 0, so the start delay is 0 as well.
        val animator = view.animate().alpha(0.0f).setStartDelay((500L * ValueAnimator.getDurationScale()).toLong())
        AnimationBuilder.withDuration(animator, 180L)
            .setInterpolator(AccelerateInterpolator())
            .withEndAction(ActionRunnable(20, view))
            .start()
    }

    /**
     * With the season's episode count unknown and a numeric tmdbId, resumePlayer is started and
     * this call returns; otherwise advanceEpisode picks the next episode.
     */
    fun playNextEpisode() {
        val info = playbackInfo ?: return
        if (info.type == "tv") {
            val season = info.season
            if (season != null) {
                val episode = info.episode
                if (episode != null) {
                    val tmdbId = info.tmdbId?.toIntOrNull()
                    // Episode count of the season is not known yet: load it first
                    if (episodesInSeason <= 0 && tmdbId != null) {
                        lifecycleScope.launch { resumePlayer(this@PlayerActivity, tmdbId, season, episode) }
                        return
                    }
                    advanceEpisode(season, episode)
                }
            }
        }
    }

    /**
     * Chooses a source from the intent in this order: extra_direct_url, a link with the app's own
     * scheme, an http, https, file or content URI; anything else shows error_no_intent.
     */
    fun handleIntent(intent: Intent?) {
        if (intent == null) return

        // listLinks only counts as a source when it is a non-empty list.
        val hasSourceExtras = intent.getStringExtra("extra_direct_url") != null ||
                intent.data != null ||
                (intent.extras?.get("listLinks") as? ArrayList<*>)?.isNotEmpty() == true

        if (!hasSourceExtras) {
            // An intent without a source leaves the loaded title alone; while casting, the session
            // is handled again.
            if (isCasting() || currentMedia != null || playbackInfo != null) {
                // No new source: keep what is already loaded
                if (isCasting()) {
                    currentCastConnection()?.let { handleCastSession(it) }
                }
                return
            }
        }

        // Every extra is logged with its type; nested bundles key by key.
        intent.extras?.let { bundle ->
            for (key in bundle.keySet()) {
                val value = bundle[key]
                Log.d("PlayerActivity", "Intent extra: $key (${value?.javaClass?.simpleName})")
                when (value) {
                    is android.os.Bundle -> {
                        for (k in value.keySet()) {
                            Log.d("PlayerActivity", "  [$key][$k] = ${value[k]}")
                        }
                    }
                    is ArrayList<*> -> {
                        // Only the first entry of a list is logged
                        for (item in value.take(1)) {
                            if (item is android.os.Bundle) {
                                for (k in item.keySet()) {
                                    Log.d("PlayerActivity", "  [$key][0][$k] = ${item[k]}")
                                }
                            }
                        }
                    }
                    else -> Log.d("PlayerActivity", "  [$key] = $value")
                }
            }
        }

        val directUrl = intent.getStringExtra("extra_direct_url")
        if (directUrl != null) {
            // Direct stream URL
            autoplayEnabled = false
            sources.clear()
            currentSourceIndex = 0
            seenUrls.clear()
            // The type is only guessed from ".m3u8" in the URL; everything else is treated as Mp4.
            val type = when {
                directUrl.contains(".m3u8") -> "Hls"
                else -> "Mp4"
            }
            sources.add(StreamSource(
                name = "Stream",
                url = directUrl,
                type = type
            ))
            language = "Stream"
            // A direct URL's resume key is "direct:" plus the URL itself.
            currentSubtitle = "direct:$directUrl"
            restoreResumePosition()
            binding.titleText.text = language
            binding.loadingIndicator.visibility = View.GONE
            showStatus(getString(R.string.status_searching))
            // requestId is passed unchanged, so applyStream accepts this stream.
            applyStream(sources[0], requestId)
            return
        }

        val data = intent.data
        if (data != null && data.scheme == "hdoaz") {
            // A missing or blank title makes the whole link invalid. Type defaults to movie, and a
            // season or episode that is not a number becomes null.
            val info = runCatching {
                val title = data.getQueryParameter("title")?.takeIf { it.isNotBlank() } ?: return@runCatching null
                val year = data.getQueryParameter("year")
                val type = data.getQueryParameter("type")?.takeIf { it.isNotBlank() } ?: "movie"
                val imdbId = data.getQueryParameter("imdb_id")
                val tmdbId = data.getQueryParameter("tmdb_id")
                val season = data.getQueryParameter("season")?.toIntOrNull()
                val episode = data.getQueryParameter("episode")?.toIntOrNull()
                PlaybackInfo(title, year, type, imdbId, tmdbId, season, episode)
            }.getOrNull()

            if (info == null) {
                showError(getString(R.string.error_bad_intent))
                return
            }

            playbackInfo = info
            // pref_server and poster are kept for the next episode's link and the cast image.
            preferredServer = data.getQueryParameter("pref_server")?.takeIf { it.isNotBlank() }
            posterUrl = data.getQueryParameter("poster")?.takeIf { it.isNotBlank() }
            startPlayback(info)
            return
        }

        val isVideoUri = data != null && data.scheme in listOf("http", "https", "file", "content")
        if (isVideoUri) {
            // Video URI (http, https, file or content)
            autoplayEnabled = false
            sources.clear()
            currentSourceIndex = 0
            seenUrls.clear()
            playbackInfo = null

            // The optional info bundle supplies a title and numbers read with getDouble. Without a
            // title the bundle is ignored.
            val infoBundle = intent.extras?.getBundle("info")
            val resolvedInfo = infoBundle?.let {
                val infoBundleTitle = infoBundle.getString("title")?.takeIf { it.isNotBlank() } ?: return@let null
                // Numbers of 0 or below become null, so 0.0 for year, tmdb_id, season or episode
                // means absent.
                val year = infoBundle.getDouble("year", 0.0).toInt().takeIf { it > 0 }?.toString()
                val type = infoBundle.getString("type") ?: "movie"
                val imdbId = infoBundle.getString("imdb_id")
                val tmdbId = infoBundle.getDouble("tmdb_id", 0.0).toInt().takeIf { it > 0 }?.toString()
                val season = infoBundle.getDouble("season", 0.0).toInt().takeIf { it > 0 }
                val episode = infoBundle.getDouble("episode", 0.0).toInt().takeIf { it > 0 }
                PlaybackInfo(infoBundleTitle, year, type, imdbId, tmdbId, season, episode)
            }
            playbackInfo = resolvedInfo
            val uriString = data.toString()
            // With no info bundle playbackInfo is null here, and the key becomes "url:" plus the
            // hash of the URI.
            currentSubtitle = buildSubtitleKey(playbackInfo, uriString)
            restoreResumePosition()

            val listLinks = intent.extras?.get("listLinks") as? ArrayList<*>
            if (listLinks != null && listLinks.isNotEmpty()) {
                // Each Bundle in listLinks becomes one source. Entries without fileName are
                // skipped, and hosts default to "Server N" counting from 1.
                for ((index, item) in listLinks.withIndex()) {
                    if (item !is Bundle) continue
                    val bundleItem = item
                    val fileName = bundleItem.getString("fileName") ?: continue
                    val host = bundleItem.getString("host") ?: "Server ${index + 1}"
                    // The quality double is kept as a whole-number string, e.g. 1080.0 gives
                    // "1080"; 0 becomes null.
                    val quality = bundleItem.getDouble("quality", 0.0).toInt().takeIf { it > 0 }?.toString()
                    val fullQuality = quality
                    val headers = mutableMapOf<String, String>()
                    // Headers come from several key spellings. The nested headers bundle is read
                    // last, so its values replace those found before.
                    mutableListOf("referer", "Referer").forEach { key -> bundleItem.getString(key)?.takeIf { it.isNotBlank() }?.let { headers["Referer"] = it } }
                    bundleItem.getString("userAgent")?.takeIf { it.isNotBlank() }?.let { headers["User-Agent"] = it }
                    bundleItem.getString("user-agent")?.takeIf { it.isNotBlank() }?.let { headers["User-Agent"] = it }
                    bundleItem.getString("origin")?.takeIf { it.isNotBlank() }?.let { headers["Origin"] = it }
                    bundleItem.getBundle("headers")?.let { hBundle ->
                        for (k in hBundle.keySet()) hBundle.getString(k)?.let { v -> headers[k] = v }
                    }

                    val subList = mutableListOf<StreamSubtitle>()
                    for (k in bundleItem.keySet()) {
                        Log.d("PlayerActivity", "  Bundle[$k] = ${bundleItem[k]?.javaClass?.simpleName}: ${bundleItem[k].toString().take(80)}")
                    }
                    // The first key that yields any subtitle wins. Bundle entries need file, url
                    // or src; plain strings only count when they start with http.
                    for (subKey in listOf("subtitles", "subs", "subtitle", "tracks", "captions")) {
                        val subVal = bundleItem[subKey] ?: continue
                        val listVal = when (subVal) {
                            is ArrayList<*> -> subVal
                            is Array<*> -> subVal.toList()
                            else -> continue
                        }
                        for (item in listVal) {
                            when (item) {
                                is Bundle -> {
                                    val url = item.getString("file")
                                        ?: item.getString("url")
                                        ?: item.getString("src")
                                        ?: continue
                                    val lang = item.getString("language")
                                        ?: item.getString("lang")
                                        ?: item.getString("locale")
                                        ?: ""
                                    val label = item.getString("label")
                                        ?: item.getString("name")
                                    subList.add(StreamSubtitle(url, lang, label))
                                }
                                is String -> {
                                    if (item.startsWith("http")) subList.add(StreamSubtitle(item, "", null))
                                }
                            }
                        }
                        if (subList.isNotEmpty()) break
                    }
                    Log.d("PlayerActivity", "extractSubtitles: found ${subList.size}")

                    val fullType = when {
                        fileName.contains(".m3u8") -> "Hls"
                        else -> "Mp4"
                    }
                    sources.add(StreamSource(host, fileName, fullQuality, fullType, headers, subList))
                }
                // More than one source is reordered with BitrateComparator(21).
                if (sources.size > 1) sources.sortWith(BitrateComparator(21))
            }
            // Without usable links, the intent's URI itself is the only source.
            if (sources.isEmpty()) {
                sources.add(StreamSource(
                    name = "HDO Box Direct",
                    url = data!!.toString(),
                    type = when {
                        data.toString().contains(".m3u8") -> "Hls"
                        else -> "Mp4"
                    }
                ))
            }

            if (resolvedInfo != null) {
                val title = buildString {
                    append(resolvedInfo.title)
                    resolvedInfo.year?.let { append(" ($it)") }
                    if (resolvedInfo.season != null && resolvedInfo.episode != null) {
                        append(" S${resolvedInfo.season}E${resolvedInfo.episode}")
                    }
                }
                language = title
                binding.titleText.text = title
                // For series, the last episode is saved only with a numeric tmdbId.
                if (resolvedInfo.type == "tv" && resolvedInfo.season != null && resolvedInfo.episode != null) {
                    resolvedInfo.tmdbId?.toIntOrNull()?.let { tmdb ->
                        WatchHistory.saveLastEpisode(this, tmdb, resolvedInfo.season, resolvedInfo.episode)
                    }
                }
            }
            // The server label reads sources, so it is updated after the list is complete.
            updateServersLabel()
            showStatus(getString(R.string.status_searching))
            applyStream(sources[0], requestId)
            return
        }

        showError(getString(R.string.error_no_intent))
    }

    /**
     * The retry count and the aspect mode return to their first values on every configuration
     * change, and the card is placed for the new orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        retryCount = 0
        resizeModeIndex = 0
        val mode = resizeModes[0]
        binding.playerView.resizeMode = mode
        updateMiniPlayerLayout()
    }

    // --- LIFECYCLE: onDestroy ---
    override fun onDestroy() {
        // saveResumePosition runs before releasePlayer further down, because it needs the player's
        // position.
        super.onDestroy()
        // Save resume position for current episode
        saveResumePosition()

        // End the cast session that this activity started
        if (proxyRunning && isCastConnected()) {
            // The session is ended only when this activity started the proxy. sharedPlayer is
            // cleared first so that a later instance does not adopt state from the ended session.
            PlayerActivity.sharedPlayer = null
            try {
                val castContext = CastContext.getSharedInstance(applicationContext)
                Preconditions.checkMainThread()
                castContext.sessionManager.endCurrentSession(true)
            } catch (_: Throwable) { }
        }

        try {
            CastKeepAliveService.stop(this@PlayerActivity)
        } catch (_: Throwable) { }

        // Unregister receiver
        val receiver = playbackController
        if (receiver != null) {
            // A failed unregister is printed and ignored.
            try { unregisterReceiver(receiver) } catch (e: Throwable) { e.printStackTrace() }
        }
        playbackController = null

        // Stop updates
        mainHandler2.removeCallbacksAndMessages(null)
        seekHandler.removeCallbacksAndMessages(null)

        mainHandler.removeCallbacks(hideControlsRunnable)
        uiHandler.removeCallbacksAndMessages(null)
        refreshOnUiThread()

        // Stop Proxy Server
        if (proxyRunning) {
            // The proxy is only stopped when this activity started it.
            AppUtils.stopProxy()
        }

        // Remove callbacks
        val listener = sessionListener
        if (listener != null) {
            try {
                val castContext = CastContext.getSharedInstance(applicationContext)
                Preconditions.checkMainThread()
                castContext.sessionManager.removeSessionManagerListener(listener, CastSession::class.java)
            } catch (_: Throwable) { }
        }

        // Release Player
        releasePlayer()

        // Clear flags
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the intent being handled.
        setIntent(intent)
        handleIntent(intent)
    }

    /**
     * Saves the resume position, stores the player's playWhenReady in autoRotate, then pauses
     * unless finishing or in PiP. The progress updater stops until onResume.
     */
    override fun onPause() {
        isPaused = true
        super.onPause()
        saveResumePosition()
        player?.let {
            autoRotate = it.playWhenReady
            // Pause when leaving unless the player keeps running in PiP
            if (!isFinishing && !isInPictureInPictureMode) {
                it.setPlayWhenReady(false)
            }
        }
        progressHandler.removeCallbacks(progressUpdater)
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)

        // Entering PiP fades the controls and hides the next-episode card; leaving PiP shows the
        // controls again.
        if (isInPictureInPictureMode) {
            fadeOutControls()
            binding.miniCard.visibility = View.GONE

        } else {
            showControls()
        }
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
        // The stored play state is restored only when no Cast session is connected, so the phone
        // stays quiet while the receiver plays.
        if (isCastConnected() == false) {
            player?.setPlayWhenReady(autoRotate)
        }

        progressHandler.post(progressUpdater)
    }

    override fun onStart() {
        super.onStart()
        isInForeground = true
    }

    override fun onStop() {
        super.onStop()
        isInForeground = false
        // Outside PiP and when not casting, stopping the activity pauses playback.
        if (!isInPictureInPictureMode && !castingActive) {
            refreshOnUiThread()
            player?.setPlayWhenReady(false)
        }
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Only on API 26 to 30; from API 31 buildPipParams turns on auto-entry instead.
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.O..<Build.VERSION_CODES.S) {
            val prefs = applicationContext.getSharedPreferences("selvania_prefs", MODE_PRIVATE)
            if (prefs.getBoolean("auto_pip", true) && !castingActive && player?.isPlaying() == true) {
                enterPip(false)
            }
        }
    }

    fun seekTo(positionMs: Long) {
        // A seek hides the controls after 1.5 s instead of 3.5 s.
        lastPositionMs = positionMs
        player?.seekTo(positionMs)
        scheduleHideControls(1500L)
    }

    fun fadeOutControls() {
        controlsShown = false
        // Fades over 200 ms; PlayerActivityTask code 1 runs when the fade ends.
        val animator = binding.controlsContainer.animate().alpha(0f)
        AnimationBuilder.withDuration(animator, 200L)
            .withEndAction(PlayerActivityTask(this, 1))
            .start()
    }

    // Switches the current show to the given season and episode
    fun playNextEpisode(season: Int, episode: Int) {
        // Works inside this activity: the position is saved under the old key, the player is
        // stopped and emptied, key and header are rebuilt, the candidate list is reset and
        // startPlayback searches again.
        val current = playbackInfo ?: return

        // Create new MediaInfo using the helper class method
        val newMedia = current.copy(season = season, episode = episode)
        playbackInfo = newMedia

        hideNextEpisodePrompt(false)
        dismissedPrompt = null
        // Saved before currentSubtitle changes, so the position lands under the old episode's key.
        saveResumePosition()

        player?.stop()
        // Remove every queued media item from the player
        player?.clearMediaItems()

        currentSubtitle = buildSubtitleKey(newMedia, "")

        // Update header: "Title (Year) SxE"
        language = buildString {
            append(newMedia.title)
            newMedia.year?.let { append(" ($it)") }
            append(" S${season}E$episode")
        }
        binding.titleText.text = language

        val isTv = newMedia.type == "tv"
        binding.nextButton.visibility = if (isTv) View.VISIBLE else View.GONE
        binding.episodesButton.visibility = if (isTv) View.VISIBLE else View.GONE

        sources.clear()
        currentSourceIndex = 0
        seenUrls.clear()
        currentMedia = null
        isSeeking = false

        // Show loading state
        showStatus(getString(org.selvania.player.R.string.status_searching))
        startPlayback(newMedia)
    }

    /**
     * Asks the live session, unlike isCasting, which reads castingActive.
     */
    fun isCastConnected(): Boolean {
        return try {
            val castContext = CastContext.getSharedInstance(applicationContext)
            castContext.sessionManager.currentCastSession?.isConnected() ?: false
        } catch (_: Throwable) {
            false
        }
    }

    /**
     * Loads castUrl on the receiver with metadata, poster and the optional subtitle track, playing
     * at once from startPositionMs. Must run on the main thread; without a client or castUrl it
     * returns.
     */
    fun loadMediaOnCast(session: CastSession, startPositionMs: Long) {
        Preconditions.checkMainThread()
        val client = session.remoteMediaClient ?: return

        // The stream URL sent to the receiver
        val targetUrl = castUrl ?: return

        // Determine MIME type
        val mimeType = lastTitle ?: "video/mp4"

        // Append an extension hint when the URL carries none
        var finalUrl = targetUrl
        // lastTitle holds the MIME type; without it video/mp4 is sent.
        val isHls = mimeType.contains("mpegurl", true)
        // A URL with neither .m3u8 nor .mp4 gets an ext hint: a/play?id=5 with an mpegurl type
        // becomes a/play?id=5&ext=.m3u8, and a/play becomes a/play?ext=.mp4.
        if (!finalUrl.contains(".m3u8", false) && !finalUrl.contains(".mp4", false)) {
            finalUrl = if (isHls) {
                finalUrl + (if (finalUrl.contains("?", false)) "&" else "?") + "ext=.m3u8"
            } else {
                finalUrl + (if (finalUrl.contains("?", false)) "&" else "?") + "ext=.mp4"
            }
        }

        // --- Metadata Logic ---
        val md: MediaMetadata

        // Check if it's a TV Series (especially when playing episodes)
        val media = playbackInfo
        val isSeries = (media?.type == "tv")

        if (isSeries && media != null) {
            // TV series metadata
            md = MediaMetadata(MediaMetadata.MEDIA_TYPE_TV_SHOW)

            // Series title, falling back to the header and then the stream name
            var seriesTitle = media.title
            // A blank series title falls back to the header text, then to the stream name.
            if (seriesTitle.isBlank()) {
                seriesTitle = language
                if (seriesTitle.isBlank()) {
                    seriesTitle = currentMedia?.name ?: ""
                }
            }
            md.putString(MediaMetadata.KEY_TITLE, seriesTitle)

            // Include season and episode numbers if available
            media.season?.let {
                val seasonNumber = it.toInt()
                md.putInt(MediaMetadata.KEY_SEASON_NUMBER, seasonNumber)
            }
            media.episode?.let {
                val episodeNumber = it.toInt()
                md.putInt(MediaMetadata.KEY_EPISODE_NUMBER, episodeNumber)
            }

        } else {
            // REGULAR MOVIE METADATA
            md = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)

            // Movies fall back the same way, and a non-blank year goes into the subtitle line.
            var movieTitle = media?.title ?: language
            if (movieTitle.isBlank()) {
                movieTitle = currentMedia?.name ?: ""
            }
            md.putString(MediaMetadata.KEY_TITLE, movieTitle)
            media?.year?.let { yearStr ->
                if (yearStr.isNotBlank()) {
                    md.putString(MediaMetadata.KEY_SUBTITLE, yearStr)
                }
            }
        }

        posterUrl?.let { url ->
            if (url.isNotBlank()) {
                // A bad poster URL is printed and skipped; the load goes ahead without an image.
                try {
                    md.images.add(WebImage(Uri.parse(url), 0, 0))
                } catch (e: Throwable) { e.printStackTrace() }
            }
        }

        // Media tracks for subtitles
        val subtitleUrl = castSubtitleUrl
        val hasSubtitle = !subtitleUrl.isNullOrBlank()
        // The subtitle becomes text track 1, and the same id is listed as active below so it shows
        // from the start.
        val tracks = if (hasSubtitle) {
            listOf(
                MediaTrack.Builder(1L, MediaTrack.TYPE_TEXT).setContentId(subtitleUrl).setContentType("text/vtt")
                    .setName(castSubtitleLabel ?: "Subtitles").setLanguage(castSubtitleLanguage ?: "und").setSubtype(MediaTrack.SUBTYPE_SUBTITLES).build()
            )
        } else null

        val info = MediaInfo.Builder(finalUrl).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setContentType(mimeType)
            .setMetadata(md).setMediaTracks(tracks).build()

        // Plays at once at normal rate; a negative start position becomes 0.
        val options = MediaLoadRequestData.Builder().setMediaInfo(info).setAutoplay(true).setCurrentTime(startPositionMs.coerceAtLeast(0L))
            .setPlaybackRate(1.0).setActiveTrackIds(if (hasSubtitle) longArrayOf(1L) else null).build()

        Preconditions.checkMainThread()
        // The callback is set on both paths, so CastLoadCallback runs even when the client has no
        // connection.
        val pendingResult = client.load(options)

        // CastLoadCallback receives the final URL and whether a subtitle was sent.
        pendingResult.setResultCallback(CastLoadCallback(this, finalUrl, hasSubtitle))
    }

    fun startSubtitleFetch(title: String, year: String, imdb: String) {
        // Shows the blocking panel and starts SubtitleSearcher on IO with the title.
        binding.blockingPanel.visibility = View.VISIBLE

        lifecycleScope.launch(Dispatchers.IO, block = SubtitleSearcher(this, title, null) as suspend CoroutineScope.() -> Unit)
    }

    /**
     * Shows the next-episode card at most once per season and episode. A next episode is assumed
     * when the season's count is unknown, when the episode is below it, or when a later season is
     * known. Example: 8 episodes, episode 8 and seasonCount 0 show nothing. PiP suppresses the
     * card.
     */
    fun checkNextEpisodePrompt() {
        val media = playbackInfo ?: return
        if (media.type != "tv") return

        val currentSeason = media.season ?: return
        val currentEpisode = media.episode ?: return

        if (isInPictureInPictureMode) return

        // Evaluar si existe un siguiente episodio disponible
        val info = playbackInfo
        val isTvShow = info?.type == "tv"
        val currentSeason2 = info?.season
        val currentEp2 = info?.episode
        if (!isTvShow || currentSeason2 == null || currentEp2 == null) return
        val hasNext = episodesInSeason == 0 ||
                      currentEp2 < episodesInSeason ||
                      (seasonCount > 0 && currentSeason2 < seasonCount)

        val promptKey = NamedValue(currentSeason, currentEpisode)
        if (!hasNext) return
        if (lastAppliedKey == promptKey || dismissedPrompt == promptKey) return

        // Both keys are set before the card appears: lastAppliedKey blocks a second showing and
        // pendingNextEpisode drives the countdown.
        lastAppliedKey = promptKey
        pendingNextEpisode = promptKey

        updateMiniPlayerLayout()

        // The card fades in from 0 over 300 ms on top of the player.
        val app = binding.miniCard
        app.animate().cancel()
        app.alpha = 0f
        app.visibility = View.VISIBLE
        app.bringToFront()
        AnimationBuilder.withDuration(app.animate().alpha(1f), 300L).start()

        // Configurar listeners de los botones
        binding.playNextButton.setOnClickListener(NextEpisodeClickListener(this, 0))

        binding.closeNextButton.setOnClickListener(NextEpisodeClickListener(this, 1))

        binding.stopAutoplayButton.setOnClickListener(NextEpisodeClickListener(this, 2))
    }

    /**
     * Reacts to a Cast session. When the receiver already plays the media this activity last
     * handled, it stops. Without a local stream it adopts the running session's state from
     * sharedPlayer, or marks noCastMedia when the receiver has no media. With a local stream it
     * starts the keep-alive service and HlsProxyStarter on IO.
     */
    fun handleCastSession(session: CastSession) {
        runOnUiThread(CastSessionTask(0, session, this))
        // Throws when called off the main thread.
        Preconditions.checkMainThread()
        // Identifier of the media currently loaded on the receiver
        val client = session.remoteMediaClient
        val remoteInfo = client?.mediaInfo
        val mediaId: String? = if (client != null && remoteInfo != null) {
            // Receiver media without a contentId counts as ""; no client or no media gives null.
            remoteInfo.contentId ?: ""
        } else {
            null
        }
        // The same content as last time: nothing more to do.
        if (mediaId != null && mediaId == castDeviceId) return

        if (currentMedia == null) {
            if (mediaId != null) {
                castDeviceId = mediaId
                // Restore shared state of the running cast session
                val shared = sharedPlayer
                if (shared != null) {
                    if (playbackInfo == null) playbackInfo = shared.media
                    if (language.isBlank()) language = shared.title
                    currentMedia = shared.stream
                    castUrl = shared.streamUrl
                    lastTitle = shared.mimeType
                    castDeviceId = shared.mediaId
                    episodesInSeason = shared.episodeCount
                    seasonCount = shared.seasonCount
                    subtitleTrackId = shared.subtitleTrack
                    subtitleEncoding = shared.subtitleEncoding
                    subtitleSourceName = shared.subtitleSource
                    if (sources.isEmpty()) {
                        sources.addAll(shared.streams)
                        currentSourceIndex = shared.streamIndex
                    }
                }
                runOnUiThread(CastSessionTask(1, session, this))
                return
            }
            noCastMedia = true
            // PlayerActivityTask code 4 runs on the UI thread for a session without media.
            runOnUiThread(PlayerActivityTask(this, 4))
            return
        }
        // Start Proxy (Fast)
        Toast.makeText(this, getString(org.selvania.player.R.string.cast_proxy_starting), Toast.LENGTH_SHORT).show()

        // The cast starts from the local position, never below 0.
        val resumePos = (player?.currentPosition ?: 0L).coerceAtLeast(0L)
        val currentStreamLocal = currentMedia

        if (currentStreamLocal != null) {

            // Start Cast service to keep process alive
            try {
                // Failures to start the keep-alive service are ignored.
                CastKeepAliveService.start(this@PlayerActivity)
            } catch (_: Throwable) {}

            lifecycleScope.launch(Dispatchers.IO) { HlsProxyStarter(this@PlayerActivity, currentStreamLocal, session, resumePos).start() }
        }
    }

    /**
     * Builds a media item for the stream with its headers and subtitles and plays it, reusing the
     * player or building one. Text tracks follow preferredTrack, else the preferred language when
     * auto subtitles are on, else they are disabled. playWhenReady needs no user pause, the
     * foreground and no suspension.
     */
    fun playStream(stream: StreamSource) {
        Log.d(TAG, "Stream URL: " + stream.url)
        val startPosition = startPositionMs
        // The start position applies to this load only.
        startPositionMs = 0L
        // Old cues are cleared so the previous stream's subtitle does not stay on screen.
        binding.playerView.subtitleView?.setCues(null)

        val httpFactory = DefaultHttpDataSource.Factory()
        // The user agent comes from a lowercase key first, then from User-Agent, else a default.
        httpFactory.setUserAgent(stream.headers["user-agent"]
            ?: stream.headers["User-Agent"]
            ?: "Mozilla/5.0 (Android) SelvaNia/1.1.9")

        // The user agent is set separately, so it is left out of the request headers
        val filteredHeaders = LinkedHashMap<String, String>()
        // Every other header is copied; a user-agent key in any letter case is left out.
        for (entry in stream.headers.entries) {
            val key = entry.key
            if (key.lowercase() != "user-agent") {
                filteredHeaders[key] = entry.value
            }
        }
        httpFactory.setDefaultRequestProperties(filteredHeaders)
        httpFactory.setAllowCrossProtocolRedirects(true)
        httpFactory.setConnectTimeoutMs(15000)
        httpFactory.setReadTimeoutMs(20000)

        val dataSourceFactory = DefaultDataSource.Factory(this, httpFactory)
        val url = stream.url
        val metadata = androidx.media3.common.MediaMetadata.Builder().setTitle(mediaTitle).build()
        val preferredLanguage = AppSettings.getSubtitleLanguage(this)
        val autoEnableSubtitles = AppSettings.prefs(this).getBoolean("auto_enable_subtitles", true)

        val subtitleList = if (stream.subtitles.isNotEmpty()) {
            // Without a track in the preferred language, the first one is selected instead
            val fallbackSubtitle = if (stream.subtitles.any { it.language.equals(preferredLanguage, ignoreCase = true) }) {
                null
            } else {
                stream.subtitles.firstOrNull()
            }
            stream.subtitles.map { subtitle ->
                val selectionFlags = if (autoEnableSubtitles &&
                    (subtitle.language.equals(preferredLanguage, ignoreCase = true) || subtitle == fallbackSubtitle)
                ) 1 else 0
                val subtitleBuilder = MediaItem.SubtitleConfiguration.Builder(Uri.parse(subtitle.url))
                val subtitleUrl = subtitle.url
                // The extension is read from the URL path, so a query string does not hide it:
                // x.VTT?t=1 gives text/vtt. Unknown extensions are treated as SRT.
                val lowerPath = try {
                    (Uri.parse(subtitleUrl).path ?: subtitleUrl).lowercase()
                } catch (e: Throwable) {
                    subtitleUrl.lowercase()
                }
                val mimeType = when {
                    lowerPath.endsWith(".vtt") -> "text/vtt"
                    lowerPath.endsWith(".srt") -> "application/x-subrip"
                    lowerPath.endsWith(".ass") || lowerPath.endsWith(".ssa") -> "text/x-ssa"
                    lowerPath.endsWith(".ttml") || lowerPath.endsWith(".dfxp") -> "application/ttml+xml"
                    else -> "application/x-subrip"
                }
                subtitleBuilder.setMimeType(MimeTypes.normalizeMimeType(mimeType))
                // A blank language becomes und; the label falls back to the language, then to
                // Subtitle.
                subtitleBuilder.setLanguage(if (subtitle.language.isBlank()) "und" else subtitle.language)
                subtitleBuilder.setLabel(subtitle.label
                    ?: if (subtitle.language.isBlank()) "Subtitle" else subtitle.language)
                subtitleBuilder.setSelectionFlags(selectionFlags)
                subtitleBuilder.build()
            }
        } else {
            emptyList()
        }

        val mediaItem = MediaItem.Builder()
            .setUri(url)
            .setMediaMetadata(metadata)
            .setSubtitleConfigurations(subtitleList)
            .build()
        // Headers and user agent reach the player through dataSourceFactory in this media source.
        val mediaSource: MediaSource = DefaultMediaSourceFactory(dataSourceFactory).createMediaSource(mediaItem)

        val currentPlayer = player
        // Reuse path: new track preferences, a new source, prepare and play state; speed, listener
        // and progress updater are left as they are.
        if (currentPlayer != null) {
            val trackPreferences: TrackSelectionParameters = currentPlayer.getTrackSelectionParameters()
            val preferencesBuilder = trackPreferences.buildUpon()
            // Track type 3 is the text track
            if (preferredTrack != null) {
                preferencesBuilder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                preferencesBuilder.setPreferredTextLanguage(preferredTrack!!.language)
            } else if (autoEnableSubtitles) {
                preferencesBuilder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                preferencesBuilder.setPreferredTextLanguage(preferredLanguage)
            } else {
                preferencesBuilder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
            }
            currentPlayer.setTrackSelectionParameters(preferencesBuilder.build())
            // A positive start position goes to setMediaSource; otherwise the position resets to
            // the start.
            if (startPosition > 0L) {
                currentPlayer.setMediaSource(mediaSource, startPosition)
            } else {
                currentPlayer.setMediaSource(mediaSource, true)
            }
            currentPlayer.prepare()
            currentPlayer.setPlayWhenReady(!pausedByUser && isInForeground && !playbackSuspended)
            return
        }

        // The load control keeps 0 ≤ 2500 and 5000 ≤ 30000 ≤ 120000 (minimum, maximum, for playback
        // and for playback after a rebuffer, in ms).
        val loadControl = DefaultLoadControl.Builder().setBufferDurationsMs(30000, 120000, 2500, 5000).build()
        // Passing true below lets the player manage audio focus itself.
        val audioSettings = AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build()
        val newPlayer = ExoPlayer.Builder(this)
            .setAudioAttributes(audioSettings, true)
            .setLoadControl(loadControl)
            .setMediaSourceFactory(DefaultMediaSourceFactory(dataSourceFactory))
            .build()

        val trackPreferences: TrackSelectionParameters = newPlayer.getTrackSelectionParameters()
        val preferencesBuilder = trackPreferences.buildUpon()
        if (preferredTrack != null) {
            preferencesBuilder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
            preferencesBuilder.setPreferredTextLanguage(preferredTrack!!.language)
        } else if (autoEnableSubtitles) {
            preferencesBuilder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
            preferencesBuilder.setPreferredTextLanguage(preferredLanguage)
        } else {
            preferencesBuilder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
        }
        newPlayer.setTrackSelectionParameters(preferencesBuilder.build())
        // The listener is added once, when the player is built.
        val eventListener = PlayerEventListener(this)
        newPlayer.addListener(eventListener)
        if (startPosition > 0L) {
            newPlayer.setMediaSource(mediaSource, startPosition)
        } else {
            newPlayer.setMediaSource(mediaSource, true)
        }
        newPlayer.setPlayWhenReady(!pausedByUser && isInForeground && !playbackSuspended)
        newPlayer.prepare()
        // onPlayerAttached then styles the new view's subtitles and sets the resize mode.
        binding.playerView.setPlayer(newPlayer)
        onPlayerAttached()
        player = newPlayer

        // A speed other than 1.0 from speedIndex is applied, keeping the current pitch.
        val speed = playbackSpeeds[speedIndex]
        if (speed != 1.0f) {
            val currentRate = newPlayer.playbackParameters
            newPlayer.setPlaybackParameters(PlaybackParameters(speed, currentRate.pitch))
        }
        // Removed first, so this call leaves one updater queued.
        progressHandler.removeCallbacks(progressUpdater)
        progressHandler.post(progressUpdater)
    }

    companion object {
        /**
         * Weak, so this static field does not keep a finished activity alive. onCreate sets it and
         * playEpisode clears it before restarting the activity.
         */
        @JvmField
        var instanceRef: WeakReference<PlayerActivity>? = null

        /** Playback state restored when the activity attaches to a running cast session. */
        @JvmField
        var sharedPlayer: SharedPlayerState? = null

        // Selectable playback speeds; speedIndex points into this list
        @JvmField
        val playbackSpeeds = listOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f)

        /**
         * resizeModeIndex points into this list; aspectModeLabels holds the matching labels in the
         * same order.
         */
        @JvmField
        val resizeModes = listOf(AspectRatioFrameLayout.RESIZE_MODE_FIT, AspectRatioFrameLayout.RESIZE_MODE_ZOOM, AspectRatioFrameLayout.RESIZE_MODE_FILL)

        @JvmField
        val aspectModeLabels = listOf(
            R.string.aspect_fit,
            R.string.aspect_zoom,
            R.string.aspect_fill
        )

        private const val TAG = "PlayerActivity"

        /**
         * Blocking search over three services that stops at the first one returning anything:
         * fetchOpenSubtitles, then the REST search by numeric id, then a third API by id or by
         * title (English and Dutch). Results of the first service return unfiltered; later ones
         * are narrowed to the episode for series.
         */
        @JvmStatic
        fun searchSubtitles(activity: PlayerActivity): List<SubtitleTrack> {
            // Any exception from the first service counts as no results.
            val onlineResults = runCatching { activity.fetchOpenSubtitles() }.getOrDefault(emptyList())
            if (onlineResults.isNotEmpty()) return onlineResults
            val mi = activity.playbackInfo ?: return emptyList()
            // The id loses its "tt" because the later URLs take the numeric form: tt0111 gives
            // 0111.
            val id = (mi.imdbId?.takeIf { it.isNotBlank() } ?: resolveImdbId(mi))?.let { if (it.startsWith("tt")) it.removePrefix("tt") else it }
            val results = ArrayList<SubtitleTrack>()

            id?.let { fetchKey ->
                runCatching { fetchOpenSubtitles("https://rest.opensubtitles.org/search/imdbid-${fetchKey}") }.getOrNull()?.let { results.addAll(it) }
            }

            if (results.isEmpty()) {
                var subdlUrl: String? = null
                // The title is URL-encoded as UTF-8 for the name search.
                val cleanName = mi.title.takeIf { it.isNotBlank() }?.let { URLEncoder.encode(it, "UTF-8") }
                when {
                    id != null -> subdlUrl = "https://api.subdl.com/api/v1/subtitles?imdb_id=$id&languages=en,nl"
                    cleanName != null -> subdlUrl = "https://api.subdl.com/api/v1/subtitles?film_name=$cleanName&languages=en,nl"
                }
                subdlUrl?.let { url ->
                    runCatching { fetchSubdlSubtitles(url) }.getOrNull()?.let { results.addAll(it) }
                }
            }

            // Keeps results whose season and episode fields equal the numbers, or whose label
            // names the episode.
            if (mi.type == "tv" && mi.season != null && mi.episode != null) { val seasonPart = mi.season.toString(); val episodePart = mi.episode.toString(); val seasonPadded = seasonPart.padStart(2, '0'); val episodePadded = episodePart.padStart(2, '0')
                val matched = ArrayList<SubtitleTrack>()
                for (item in results) {
                    val upperName = item.label.uppercase()
                    val seasonMatch = item.season == seasonPart && item.episode == episodePart
                    // For season 1 episode 3 this accepts names containing "S01E03", "S1E3",
                    // "1X03" or "1X3". The name is upper-cased first, so "s01e03" also matches.
                    // No other digit may stand beside the numbers, so "S1E30" does not match.
                    val episodeMatch = Regex("(S${seasonPadded}E${episodePadded}|S${seasonPart}E${episodePart}|(?<!\\d)${seasonPart}X${episodePadded}|(?<!\\d)${seasonPart}X${episodePart})(?!\\d)").containsMatchIn(upperName)
                    if (seasonMatch || episodeMatch) matched.add(item)
                }
                return matched
            }
            return results
        }

        /**
         * Toasts, shows the blocking overlay and runs playerInitCoroutine on IO.
         */
        @JvmStatic
        fun startSubtitleSearch(activity: PlayerActivity) { Toast.makeText(activity, R.string.subtitle_searching, Toast.LENGTH_SHORT).show(); activity.findViewById<View>(R.id.blockingOverlay)?.visibility = View.VISIBLE; activity.lifecycleScope.launch(Dispatchers.IO) { activity.playerInitCoroutine() } }

        /**
         * Downloads a subtitle into the cache directory and returns the file. It returns null for
         * a status outside 200..299, an empty body, an archive without a subtitle entry or any
         * exception. Names come from the URL's hash, so the same URL overwrites its earlier file.
         */
        @JvmStatic
        fun downloadSubtitle(activity: PlayerActivity, subUrl: String): File? {
            try {
                val data = (URL(subUrl).openConnection() as HttpURLConnection).apply {
                    setRequestProperty("User-Agent", "TemporaryUserAgent")
                    connectTimeout = 15000
                    readTimeout = 15000
                }.let { conn -> if (conn.responseCode !in 200..299) return null; conn.inputStream.use { it.readBytes() } }
                if (data.isEmpty()) return null
                val dir = activity.cacheDir ?: return null
                // The whole body is decoded as UTF-8 only to test for a WEBVTT header.
                val parsedMax = runCatching { String(data.toList().toByteArray(), Charsets.UTF_8).trim() }.getOrDefault("")

                // ZIP starts with "PK", GZIP with 1F 8B.
                val suffix = when {
                    // The ZIP test needs more than 4 bytes and the GZIP test more than 2; anything
                    // else is stored as vtt or srt by content.
                    data.size > 4 && data[0] == 0x50.toByte() && data[1] == 0x4B.toByte() -> "zip"
                    data.size > 2 && data[0] == 0x1F.toByte() && data[1] == 0x8B.toByte() -> "gz"
                    parsedMax.startsWith("WEBVTT") -> "vtt"
                    else -> "srt"
                }
                val output = File(dir, "sub_${subUrl.hashCode()}.$suffix")
                when (suffix) {
                    "zip" -> {
                        val zip = ZipInputStream(ByteArrayInputStream(data))
                        var ze = zip.nextEntry
                        while (ze != null) {
                            // Only the first .srt, .vtt or .ass entry is extracted, and the file
                            // keeps that entry's extension.
                            if (!ze.isDirectory && (ze.name.endsWith(".srt", true) || ze.name.endsWith(".vtt", true) || ze.name.endsWith(".ass", true))) { val ext = ze.name.substringAfterLast('.'); return File(dir, "sub_${subUrl.hashCode()}_extracted.$ext").also { out -> FileOutputStream(out).use { zip.copyTo(it) } } }
                            ze = zip.nextEntry
                        }
                    }
                    "gz" -> { File(dir, "sub_${subUrl.hashCode()}_extracted.srt").let { out -> GZIPInputStream(ByteArrayInputStream(data)).use { gz -> FileOutputStream(out).use { gz.copyTo(it) } }; return out } }
                    else -> { output.writeBytes(data); return output }
                }
                return null
            } catch (e: Exception) { Log.e("PlayerActivity", "Download error: ${e.message}"); return null }
        }

        /**
         * Checks a URL seen while a page loads. When it looks like a subtitle file and not a
         * playlist or image, the language is guessed and the subtitle goes to PlayerTaskRunnable
         * code 2 on the UI thread with its stream.
         */
        @JvmStatic
        fun captureSetCookieFromResponse(activity: PlayerActivity, urlStr: String, token: StreamSource) {
            val urllandd = urlStr.lowercase()
            if (urllandd.contains(".vtt") || urllandd.contains(".srt") || urllandd.contains(".ass") || urllandd.contains(".txt") || urllandd.contains(".sub")) {
                if (!urllandd.contains("master.m3u8") && !urllandd.contains("playlist.m3u8") && !urllandd.contains(".jpg") && !urllandd.contains(".png")) {
                    Log.d("PlayerActivity", "Sniffer caught subtitle: ${urlStr.take(60)}")
                    val dialogState = DialogRef(0).apply { value = "en" }
                    // The code must sit between separators: a path ending movie_eng.vtt matches
                    // "_eng." and gives en. Codes outside the mapped ones fall back to en.
                    val m = Regex("(?i)(/|_|-|\\.)(eng|en|dut|nl|nld|spa|es|fre|fr|fra|ger|de|deu|por|pt|ita|it)(/|_|-|\\.)").find(urlStr)
                    // Without a delimited match, eng or /en/ anywhere gives en, dut or /nl/ gives
                    // nl, and otherwise the en default stays.
                    if (m != null) {
                        dialogState.value = when (m.groupValues[2].lowercase()) {
                            "en", "eng" -> "en"; "nl", "nld", "dut" -> "nl"; "fr", "fra", "fre" -> "fr"; "es", "spa" -> "es"
                            "de", "deu", "ger" -> "de"; "it", "ita" -> "it"; "pt", "por" -> "pt"; else -> "en"
                        }
                    } else if (urllandd.contains("eng") || urllandd.contains("/en/")) {
                        dialogState.value = "en"
                    } else if (urllandd.contains("dut") || urllandd.contains("/nl/")) {
                        dialogState.value = "nl"
                    }
                    val entry = StreamSubtitle(urlStr, dialogState.value as String, "Auto-Extracted")
                    activity.runOnUiThread(PlayerTaskRunnable(activity, entry, dialogState, token, urlStr, 2))
                }
            }
        }

        /**
         * Blocking GET with a desktop browser user agent; returns the body for 200 and null for
         * any other status or error.
         */
        @JvmStatic
        fun fetchPage(activity: PlayerActivity, url: String): String? {
            return try {
                val conn = URL(url).openConnection() as HttpURLConnection
                conn.apply { requestMethod = "GET"; setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"); connectTimeout = 15000; readTimeout = 15000 }
                if (conn.responseCode == HttpURLConnection.HTTP_OK) conn.inputStream.bufferedReader().use { it.readText() } else null
            } catch (e: Throwable) { Log.e("PlayerActivity", "OpenSubtitles XML failed: ${e.message}"); null }
        }

        /**
         * Returns playback to the phone after casting ends: it drops the cast job and callback,
         * stops the keep-alive service, restores a saved orientation, resumes locally from
         * castPositionMs and clears the cast fields and panel.
         */
        @JvmStatic
        fun exitCastMode(activity: PlayerActivity) {
            activity.castingActive = false
            activity.castProgressJob?.cancel()
            activity.castProgressJob = null
            val mediaLis = activity.castMediaCallback
            if (mediaLis != null) {
                runCatching {
                    activity.currentCastConnection()?.remoteMediaClient?.unregisterCallback(mediaLis)
                }
            }
            activity.castMediaCallback = null
            activity.castContentUrl = null
            // Stop the cast keep-alive service; failures are ignored.
            try {
                CastKeepAliveService.stop(activity)
            } catch (e: Throwable) {
            }
            // Restore the user's orientation lock if a temporary override was active.
            if (activity.savedOrientation != Int.MIN_VALUE) {
                activity.requestedOrientation = activity.savedOrientation; activity.savedOrientation = Int.MIN_VALUE
            }

            // Resume locally from the cast position: seek the existing player,
            // or reload the stream when there is none.
            val pos = activity.castPositionMs
            val vlc = activity.player
            // An existing player only seeks when the cast position is positive, and only plays
            // again if it played before the cast. Without a player the stream is reloaded at that
            // position, unless the activity is going away.
            if (vlc != null) {
                if (pos > 0L) {
                    runCatching {
                        vlc.seekTo(pos)
                        if (activity.wasPlayingBeforeCast) vlc.setPlayWhenReady(true)
                    }
                }
            } else {
                activity.currentMedia?.let { stream ->
                    if (!activity.isFinishing && !activity.isDestroyed) runCatching {
                        activity.startPositionMs = pos.coerceAtLeast(0L)
                        activity.resumePending = true
                        activity.playStream(stream)
                    }
                }
            }
            activity.castPositionMs = 0L
            activity.castDurationMs = 0L

            activity.castMediaUrl = null
            activity.castMediaTitle = null
            activity.castSubtitleUrl = null
            activity.castSubtitleActive = false
            activity.castLoading = false
            // The cast progress bar returns to 0 and the overlay panel is hidden at once, without
            // animation.
            activity.binding.progressSeekBar.value = 0f

            activity.binding.overlayPanel.animate().cancel()
            activity.binding.overlayPanel.alpha = 0f
            activity.binding.overlayPanel.visibility = View.GONE
        }

        /**
         * Blocking lookup of the imdb id for a tmdbId through the external_ids endpoint. Only
         * values starting with tt are returned; anything else, a non-200 status or an error gives
         * null.
         */
        fun resolveImdbId(playbackInfo: PlaybackInfo): String? {
            val tmdbId = playbackInfo.tmdbId ?: return null
            if (tmdbId.isBlank()) return null
            val type = if (playbackInfo.type == "tv") "tv" else "movie"
            return runCatching {
                val url  = URL("https://api.themoviedb.org/3/$type/$tmdbId/external_ids?api_key=YOUR_TMDB_API_KEY")
                val conn = url.openConnection() as HttpURLConnection
                conn.connectTimeout = 8_000; conn.readTimeout = 8_000
                if (conn.responseCode == 200) {
                    val json = JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
                    val imdb = json.optString("imdb_id", "")
                    if (imdb.startsWith("tt")) imdb else null
                } else null
            }.getOrNull()
        }

        @JvmStatic
        fun hideOverlays(activity: PlayerActivity) {
            activity.binding.statusOverlay.visibility        = View.GONE
            activity.binding.retryButton.visibility        = View.GONE
            activity.binding.loadingContainer.visibility = View.GONE

            activity.binding.errorServerButton.visibility             = View.GONE
        }

        /**
         * The episode count is the highest episode number, not the list size: episodes 1 to 10
         * with 5 missing give 10. A failed request gives 0, which means unknown.
         */
        suspend fun loadSeasonInfo(activity: PlayerActivity, tvId: Int, season: Int) {
            val episodes = runCatching { TmdbRepository.getSeasonEpisodes(tvId, season) }
                .getOrDefault(emptyList())
            activity.episodesInSeason = episodes.maxOfOrNull { it.first.toInt() } ?: 0
            // The season count is fetched only once
            if (activity.seasonCount != 0) return
            val item = runCatching { TmdbRepository.fetchItem(tvId, "tv") }.getOrNull()
            activity.seasonCount = item?.seasonCount ?: 0
        }

        /**
         * Applies preferredTrack once hasPendingSeek is set. While casting it builds a cast
         * subtitle from the loaded text and reloads the receiver; locally, with an active stream,
         * it puts the track first and reloads at the same position. The flag stays set when
         * neither path can finish, so a later call tries again.
         */
        fun applyPendingSubtitle(activity: PlayerActivity) {
            if (!activity.hasPendingSeek) return
            val track = activity.preferredTrack ?: return

            if (activity.isCasting()) {
                if (activity.castSubtitleUrl != null) {
                    activity.hasPendingSeek = false
                } else {
                    val session = activity.currentCastConnection()
                    if (session != null && activity.castDeviceId != null) {
                        // currentStreamUrl holds the subtitle text that buildSubtitleUrl converts.
                        val streamUrl = activity.currentStreamUrl ?: return
                        val subUrl = activity.buildSubtitleUrl(streamUrl) ?: return
                        activity.castSubtitleUrl       = subUrl
                        activity.castSubtitleLabel  = activity.subtitleLabel
                        activity.castSubtitleLanguage = activity.subtitleLanguage
                        // loadMediaOnCast resumes at the session's current position or at 0.
                        activity.loadMediaOnCast(session, session.remoteMediaClient?.approximateStreamPosition ?: 0L)
                        activity.hasPendingSeek = false
                    }
                }
            } else if (activity.hasActiveStream) {
                // Normal mode: put the subtitle first in the stream's subtitle list and reload
                val stream = activity.currentMedia ?: return
                // A track already in the list only clears the flag; no reload happens.
                val alreadyAdded = stream.subtitles.any { it.url == track.url }
                if (alreadyAdded) { activity.hasPendingSeek = false; return }
                val reordered = listOf(track) + stream.subtitles.filter { it.url != track.url }
                val newStream = stream.copy(subtitles = reordered)
                activity.currentMedia = newStream
                // Preserve position then reload
                val resumePos = activity.player?.currentPosition ?: 0L
                // startPositionMs is cleared so playStream starts from 0, and the saved position
                // is then applied with seekTo.
                activity.isReloading = true
                activity.startPositionMs = 0L
                activity.playStream(newStream)
                if (resumePos > 0L) {
                    activity.player?.seekTo(resumePos)
                }
                activity.hasPendingSeek = false
            }
        }

        /**
         * Pulls results out of the XML reply with regular expressions; blocks without a download
         * link are skipped. Example label: season 1, episode 3, file A.srt, rating 7.5, language
         * English gives "S1E3 • A.srt ★7.5 [English]". Season 0 and rating 0.0 are left out. A
         * parse error returns what was collected so far.
         */
        @JvmStatic
        fun parseSubtitleList(activity: PlayerActivity, xml: String): ArrayList<SubtitleTrack> {
            val results = ArrayList<SubtitleTrack>()
            try {
                val blockRegex    = Regex("<subtitle>(.*?)</subtitle>", RegexOption.DOT_MATCHES_ALL)
                val langCodeRegex = Regex("<LanguageName>(.*?)</LanguageName>")
                val fileNameRegex = Regex("<SubFileName>(.*?)</SubFileName>")
                val linkRegex     = Regex("LinkDownload='(.*?)'")
                val seasonRegex   = Regex("<SeriesSeason>(.*?)</SeriesSeason>")
                val episodeRegex  = Regex("<SeriesEpisode>(.*?)</SeriesEpisode>")
                val ratingRegex   = Regex("<SubRating>(.*?)</SubRating>")

                for (blockMatch in blockRegex.findAll(xml).toList()) {
                    val html     = blockMatch.groupValues[1]
                    val langCode = langCodeRegex.find(html)?.groupValues?.get(1) ?: ""
                    val fileName = fileNameRegex.find(html)?.groupValues?.get(1) ?: "Subtitle"
                    val dlLink   = linkRegex.find(html)?.groupValues?.get(1) ?: ""

                    // movieYear holds SeriesSeason and movieTitle holds SeriesEpisode.
                    val movieYear  = seasonRegex.find(html)?.groupValues?.get(1) ?: ""
                    val movieTitle = episodeRegex.find(html)?.groupValues?.get(1) ?: ""
                    val score      = ratingRegex.find(html)?.groupValues?.get(1)
                    if (dlLink.isBlank()) continue

                    val extra = StringBuilder()
                    if (movieYear.isNotBlank() && movieTitle.isNotBlank() && movieYear != "0") extra.append("S${movieYear}E${movieTitle} • ")
                    extra.append(fileName)
                    if (score != null && score.isNotBlank() && score != "0.0") extra.append(" ★$score")
                    if (langCode.isNotBlank()) extra.append(" [${langCode}]")

                    results.add(SubtitleTrack(
                        extra.toString(),
                        langCode,
                        dlLink,
                        movieYear,
                        movieTitle,
                        fileName
                    ))
                }
            } catch (e: Exception) {
                Log.e("PlayerActivity", "XML parse error: ${e.message}")
            }
            return results
        }

        /**
         * Builds a stream for a found URL with Referer name plus "/", Origin name and a desktop
         * user agent, then hands it to StreamResultTask code 1 on the UI thread. The type is Mp4
         * only for URLs ending .mp4.
         */
        @JvmStatic
        fun tryAddStream(targetWidth: Int, hasAddedCloudstreamLink: LinkFlag, next: StreamSource, name: String, url: String, activity: PlayerActivity) {
            // Only the first URL per LinkFlag is taken, and only while targetWidth still equals
            // requestId, so results from an outdated request are dropped.
            if (url.isBlank() || hasAddedCloudstreamLink.handled || targetWidth != activity.requestId) return
            hasAddedCloudstreamLink.handled = true
            val type = if (url.endsWith(".mp4")) "Mp4" else "Hls"
            val stream = StreamSource(
                name = next.name,
                url = url,
                type = type,
                headers = mapOf(
                    "Referer" to "$name/",
                    "Origin" to name,
                    "User-Agent" to "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36"
                )
            )
            activity.runOnUiThread(StreamResultTask(targetWidth, activity, stream, next, 1))
        }

        /**
         * Rewrites each timestamp of the form h:mm:ss,fff or h:mm:ss.fff (1 or 2 hour digits, 2 or
         * 3 fraction digits) through TimeShiftFormatter with the offset. Text without timestamps
         * comes back unchanged.
         */
        @JvmStatic
        fun shiftTimestamps(offsetMs: Long, content: String): String {
            if (offsetMs == 0L) return content
            val pattern = Regex("""(\d{1,2}):(\d{2}):(\d{2})([,.])(\d{2,3})""")
            val tsShiftFormatter = TimeShiftFormatter(offsetMs)
            return pattern.replace(content, tsShiftFormatter)
        }

        /**
         * Builds the stream with fixed referer and origin and a mobile user agent. Unlike
         * addVidNestStream it neither compares targetWidth with requestId nor sets handled; the
         * flag and targetWidth go to GuardedStreamResultTask code 0.
         */
        @JvmStatic
        fun addVidCoreStream(targetWidth: Int, hasAddedCloudstreamLink: LinkFlag, next: StreamSource, url: String, activity: PlayerActivity) {
            if (url.isBlank() || hasAddedCloudstreamLink.handled) return
            val stream = StreamSource(
                name = "VidCore",
                url = url,
                type = if (url.endsWith(".mp4")) "Mp4" else "Hls",
                headers = mapOf(
                    "Referer" to "https://vidcore.net/",
                    "Origin" to "https://vidcore.net",
                    "User-Agent" to "Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"
                )
            )
            activity.runOnUiThread(GuardedStreamResultTask(targetWidth, activity, hasAddedCloudstreamLink, stream, next, 0))

        }

        /**
         * A dialog row: getIcon marks it selected, white with a check mark, otherwise grey with
         * the drawable passed as size. A click goes to OptionClickListener code 1 with getColor
         * and dialogRef.
         */
        fun buildOptionItem(activity: PlayerActivity, padding: Int, dialogRef: DialogRef, size: Int, label: String, getIcon: Boolean, getColor: () -> Unit): TextView {
            return TextView(activity).apply {
                text         = label
                setTextColor(if (getIcon) Color.WHITE else Color.parseColor("#CCCCCC"))
                textSize     = 16f
                setPadding(padding, padding, padding, padding)
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                    if (getIcon) R.drawable.ic_check else size, 0, 0, 0
                )
                compoundDrawablePadding = padding
                val outValue = TypedValue()
                context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                setBackgroundResource(outValue.resourceId)
                isClickable = true; isFocusable = true
                setOnClickListener(OptionClickListener(getColor, dialogRef, 1))
            }
        }

        /**
         * Same guard as tryAddStream; the stream gets fixed referer and origin and goes to
         * StreamResultTask code 0.
         */
        @JvmStatic
        fun addVidNestStream(targetWidth: Int, hasAddedCloudstreamLink: LinkFlag, next: StreamSource, url: String, activity: PlayerActivity) {
            if (url.isBlank() || hasAddedCloudstreamLink.handled || targetWidth != activity.requestId) return
            hasAddedCloudstreamLink.handled = true
            val stream = StreamSource(
                name = "VidNest",
                url = url,
                type = if (url.endsWith(".mp4")) "Mp4" else "Hls",
                headers = mapOf(
                    "Referer" to "https://vidnest.fun/",
                    "Origin" to "https://vidnest.fun",
                    "User-Agent" to "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36"
                )
            )
            activity.runOnUiThread(StreamResultTask(targetWidth, activity, stream, next, 0))

        }

        /**
         * subtitleLang is fetched as a page URL. A failed fetch parses "", so the picker gets an
         * empty list and shows subtitle_not_found. The overlay is hidden on the main thread before
         * the picker opens.
         */
        fun launchSubtitleSearch(activity: PlayerActivity, subtitleLang: String) {
            // Show blocking overlay while searching — prevents user interaction
            activity.findViewById<View>(R.id.blockingOverlay)
                ?.visibility = View.VISIBLE
            activity.lifecycleScope.launch(Dispatchers.IO) {
                val results = parseSubtitleList(activity, fetchPage(activity, subtitleLang) ?: "")
                withContext(Dispatchers.Main) {
                    activity.findViewById<View>(R.id.blockingOverlay)
                        ?.visibility = View.GONE
                    showSubtitlePicker(activity, results)
                }
            }
        }

        /**
         * Shows the subtitle search results in a dialog with a search box
         * that filters the list by label.
         */
        @JvmStatic
        fun showSubtitlePicker(activity: PlayerActivity, subtitleTracks: List<SubtitleTrack>) {
            // Nothing opens for a finishing activity, and an empty list only shows a toast.
            if (activity.isFinishing || activity.isDestroyed) return  // activity gone — don't show dialog

            if (subtitleTracks.isEmpty()) {
                Toast.makeText(activity, R.string.subtitle_not_found, Toast.LENGTH_SHORT).show()
                return
            }

            // ── Flat list — one button per result ─────
            val dp = (activity.resources.displayMetrics.density * 16).toInt()
            val container = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(0, dp, 0, 0)
            }

            // ── Search box ──────────────────────────────────────────────
            val searchInput = EditText(activity).apply {
                hint              = "Search language..."
                setTextColor(Color.WHITE)
                setHintTextColor(Color.GRAY)
                isSingleLine = true
                setPadding(dp, dp, dp, dp)
                background = null
                val side = (dp / 2)
                setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_search, 0, 0, 0)
                compoundDrawablePadding = side
            }
            container.addView(searchInput)

            val listContainer = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
            }
            container.addView(listContainer)

            // Track all views for filtering
            val allViews = DialogRef(0)
            // Lower-cased labels paired with their rows; FilterTextWatcher code 1 filters the rows
            // through this list.
            val buttonMap = ArrayList<NamedValue>()

            for (track in subtitleTracks) {
                val trackLabel = track.label
                val participantLabel = TextView(activity).apply {
                    text      = trackLabel
                    setTextColor(Color.WHITE)
                    textSize  = 16f
                    setPadding(dp, dp, dp, dp)
                    val outValue = TypedValue()
                    context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                    setBackgroundResource(outValue.resourceId)
                    isClickable = true; isFocusable = true
                    // ActionClickListener receives allViews, which only holds the dialog after it
                    // is shown below.
                    setOnClickListener(ActionClickListener(activity, track, allViews, 4))
                }
                listContainer.addView(participantLabel)
                buttonMap.add(NamedValue(trackLabel.lowercase(), participantLabel))
            }

            // Search filter
            searchInput.addTextChangedListener(FilterTextWatcher(1, buttonMap))

            val scroll = ScrollView(activity).apply { addView(container) }

            val builder = AlertDialog.Builder(activity)
            builder.setTitle(R.string.subtitle_pick_result)
            val alertDialog = builder.setView(scroll).show()
            // The dialog is stored after show, so the row listeners can reach it.
            allViews.value = alertDialog
            // The keyboard stays hidden until the search box is tapped.
            alertDialog.window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
            )
        }

        /**
         * Each choice is saved by its own listener when clicked; OK only closes the dialog. The
         * saved size is matched within 0.01 of a preset, so a value outside the four presets
         * leaves no size checked.
         */
        @JvmStatic
        fun showSubtitleStyleDialog(activity: PlayerActivity) {
            if (activity.isFinishing || activity.isDestroyed) return

            // Subtitle size multipliers
            val sizes = listOf(
                0.75f to R.string.settings_size_small,
                1.0f to R.string.settings_size_normal,
                1.4f to R.string.settings_size_large,
                1.8f to R.string.settings_size_huge
            )

            // Subtitle text colors
            val colors = listOf(
                Color.WHITE to R.string.subtitle_color_white,
                Color.parseColor("#FFEB3B") to R.string.subtitle_color_yellow,
                Color.parseColor("#00E5FF") to R.string.subtitle_color_cyan,
                Color.parseColor("#69F0AE") to R.string.subtitle_color_green
            )

            val dp = activity.resources.displayMetrics.density
            val c = LinearLayout(activity)
            c.orientation = 1
            c.setPadding((22 * dp).toInt(), (4 * dp).toInt(), (22 * dp).toInt(), (8 * dp).toInt())

            // Size
            c.addView(createSectionHeader(activity, dp, activity.getString(R.string.subtitle_style_size)))
            val prefs = activity.applicationContext.getSharedPreferences("selvania_prefs", Context.MODE_PRIVATE)
            val currentScale = prefs.getFloat("subtitle_scale", 1.0f)
            val sizeRg = RadioGroup(activity).apply { orientation = LinearLayout.VERTICAL }
            sizes.forEach { (scale, labelRes) ->
                sizeRg.addView(RadioButton(activity).apply {
                    // Generated ids let the RadioGroup keep only one button checked.
                    id = View.generateViewId()
                    setText(labelRes)
                    setTextColor(Color.WHITE)
                    isChecked = Math.abs(scale - currentScale) < 0.01f
                    setOnClickListener(SubtitleScaleListener(activity, scale))
                })
            }
            c.addView(sizeRg)

            // Background
            val bgCb = CheckBox(activity).apply {
                text = activity.getString(R.string.subtitle_style_bg)
                isChecked = AppSettings.isSubtitleBackgroundEnabled(activity)
                setTextColor(Color.WHITE)
                setPadding(0, (8 * dp).toInt(), 0, (8 * dp).toInt())
                setOnCheckedChangeListener(CheckedChangeDispatcher(activity, 1))
            }
            c.addView(bgCb)

            // Color
            c.addView(createSectionHeader(activity, dp, activity.getString(R.string.subtitle_style_color)))
            val savedColor = AppSettings.prefs(activity)
                .getInt("subtitle_color", Color.WHITE)
            val colorRg = RadioGroup(activity).apply { orientation = LinearLayout.VERTICAL }
            colors.forEach { (color, labelRes) ->
                colorRg.addView(RadioButton(activity).apply {
                    id = View.generateViewId()
                    setText(labelRes)
                    setTextColor(color)
                    // The saved color must equal a preset exactly to be checked; white is the
                    // default.
                    isChecked = color == savedColor
                    setOnClickListener(ColorClickListener(color, 1, activity))
                })
            }
            c.addView(colorRg)

            val scrollView = ScrollView(activity).apply { addView(c) }

            val builder = AlertDialog.Builder(activity)
            builder.setTitle(R.string.subtitle_style_title)
            builder.setView(scrollView)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }

        /**
         * Small grey heading with extra space above, used between the dialog's sections.
         */
        @JvmStatic
        fun createSectionHeader(activity: PlayerActivity, dp: Float, text: String): TextView {
            return TextView(activity).apply {
                setText(text)
                setTextColor(Color.parseColor("#AAFFFFFF"))
                textSize = 12f
                setPadding(0, (16 * dp).toInt(), 0, (4 * dp).toInt())
            }
        }

        /** Shows the subtitle button, and the audio and quality buttons when they offer a choice. */
        @JvmStatic
        fun updateTrackButtons(activity: PlayerActivity) {
            val player = activity.player ?: return
            // audioCount counts non-empty audio groups, so two languages in separate groups make
            // 2. Without a player nothing changes.
            val allGroups = player.currentTracks.groups
            // Track type 1: audio
            val audioCount = if (allGroups.isEmpty()) 0 else allGroups.count { it.mediaTrackGroup.type == 1 && it.length > 0 }
            // Detect HLS: check stream URL (.m3u8) OR source type hint
            val isHls = activity.currentMedia?.url?.let { it.contains(".m3u8") } == true ||
                activity.currentMedia?.type.equals("Hls", true)

            // Track type 2: video
            val videoTrackCount = allGroups.firstOrNull { it.mediaTrackGroup.type == 2 }?.length ?: 0

            // Subtitle button: always visible
            activity.binding.subtitleButton.setVisibility(View.VISIBLE)
            // Audio button: only visible when 2+ audio tracks
            activity.binding.audioButton.setVisibility(if (audioCount > 1) View.VISIBLE else View.GONE)
            // Quality also shows for any HLS stream, found by URL or by the Hls type, even with a
            // single video track.
            activity.binding.qualityButton.setVisibility(if (videoTrackCount > 1 || isHls) View.VISIBLE else View.GONE)
        }

        @JvmStatic
        fun showSubtitleSyncDialog(activity: PlayerActivity) {
            // The dialog needs loaded subtitle text; without it only a toast shows.
            val url = activity.currentStreamUrl
            if (url == null) {
                Toast.makeText(activity, R.string.subtitle_need_load, Toast.LENGTH_SHORT).show()
                return
            }

            val tv = TextView(activity).apply {
                textSize = 18f
                gravity = Gravity.CENTER
                setTextColor(Color.WHITE)
                setPadding(0, 24, 0, 8)
                // The offset is shown in seconds, so 1500 ms reads as 1.5.
                text = activity.getString(
                    R.string.subtitle_sync_offset_fmt,
                    activity.subtitleOffsetMs / 1000.0
                )
            }

            val updateTv = WrappedCallback(tv, 5, activity)

            val hint = TextView(activity).apply {
                textSize = 12f
                gravity = Gravity.CENTER
                setTextColor(Color.parseColor("#AAFFFFFF"))
                setPadding(32, 0, 32, 16)
                text = activity.getString(R.string.subtitle_sync_hint)
            }

            // SeekCallback 9 and 10 go to ClickDispatcher with the label's WrappedCallback; reset
            // uses ResetClickListener code 0.
            val earlierAction = SeekCallback(activity, 9)
            val laterAction = SeekCallback(activity, 10)

            val row = LinearLayout(activity).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER
                val lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                addView(Button(activity).apply {
                    setText(R.string.subtitle_sync_earlier)
                    setOnClickListener(ClickDispatcher(earlierAction, 5, updateTv))
                }, lp)
                addView(Button(activity).apply {
                    setText(R.string.subtitle_sync_later)
                    setOnClickListener(ClickDispatcher(laterAction, 5, updateTv))
                }, lp)
            }

            val layout = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                addView(tv)
                addView(hint)
                addView(row)
            }

            val builder = AlertDialog.Builder(activity)
            builder.setTitle(R.string.subtitle_sync_title)
            val withView = builder.setView(layout)
            val resetListener = ResetClickListener(activity, 0)
            // Neutral "reset" button
            // Reset sits on the neutral button. OK has no listener and only closes the dialog.
            withView.setNeutralButton(R.string.subtitle_sync_reset, resetListener)
            withView.setPositiveButton(android.R.string.ok, null)
                .show()
        }

        /**
         * Called when a candidate fails. Keeps the position (the cast position while casting),
         * raises retryCount and loadGeneration so pending source timeouts are dropped, stops the
         * player and loads the next index. Example: 3 sources at index 1 load index 2; at index 2
         * no_streams_found shows. With autoplay_next off the error shows at once.
         */
        @JvmStatic
        fun playNextCandidate(activity: PlayerActivity) {
            val pos = if (activity.isCasting()) activity.castPositionMs
                      else activity.player?.currentPosition ?: 0L
            if (pos > 0) activity.startPositionMs = pos
            if (activity.isCasting()) activity.autoPlayPending = true
            activity.retryCount++
            activity.loadGeneration++
            activity.player?.stop()
            val autoplayEnabled = activity.applicationContext
                .getSharedPreferences("selvania_prefs", Context.MODE_PRIVATE)
                .getBoolean("autoplay_next", true)
            if (!autoplayEnabled) {
                activity.showError(activity.getString(R.string.no_streams_found))
                activity.updateServersLabel()
                return
            }
            val nextIdx = activity.currentSourceIndex + 1
            // currentSourceIndex only advances when a later candidate exists. After the last one fails
            // it stays on that last index.
            if (nextIdx < activity.sources.size) {
                Log.d("PlayerActivity", "Cycling to next candidate: ${activity.sources[nextIdx].name}")
                activity.currentSourceIndex = nextIdx
                activity.loadServer(activity.currentSourceIndex)
            } else {
                activity.showError(activity.getString(R.string.no_streams_found))
                activity.updateServersLabel()
            }
        }

        /**
         * 3 725 000 ms gives 1:02:05 and 65 000 ms gives 01:05; hours only appear when non-zero.
         */
        @JvmStatic
        fun formatTime(ms: Long): String {
            val h = TimeUnit.MILLISECONDS.toHours(ms)
            val m = TimeUnit.MILLISECONDS.toMinutes(ms) % 60
            val s = TimeUnit.MILLISECONDS.toSeconds(ms) % 60
            return if (h > 0) String.format("%d:%02d:%02d", h, m, s)
            else String.format("%02d:%02d", m, s)
        }

        /** Builds a key for the media: its id, or title and year, plus season and episode when both are known. */
        @JvmStatic
        fun buildSubtitleKey(info: PlaybackInfo?, deepLink: String): String =
            if (info != null) {
                // Example: imdb tt1 with season 2, episode 3 gives tt1:s2e3; no ids, title X and
                // no year give X_; a null info gives url: plus the deep link's hash.
                val prefix = info.imdbId ?: info.tmdbId ?: "${info.title}_${info.year ?: ""}"
                if (info.season != null && info.episode != null) "$prefix:s${info.season}e${info.episode}" else prefix
            } else "url:${deepLink.hashCode()}"

        /**
         * The same row as buildOptionItem, but the listener goes to OptionClickListener code 0.
         */
        @JvmStatic
        fun createMenuItem(
            activity: PlayerActivity, dp: Int, dialogRef: DialogRef,
            defaultIcon: Int, label: String, isSelected: Boolean, listener: () -> Unit
        ): TextView {
            return TextView(activity).apply {
                text = label
                setTextColor(if (isSelected) Color.WHITE else Color.parseColor("#CCCCCC"))
                textSize = 16f
                setPadding(dp, dp, dp, dp)
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                    if (isSelected) R.drawable.ic_check else defaultIcon, 0, 0, 0
                )
                compoundDrawablePadding = dp
                val tv = TypedValue()
                context.theme.resolveAttribute(android.R.attr.selectableItemBackground, tv, true)
                setBackgroundResource(tv.resourceId)
                isClickable = true
                isFocusable = true
                setOnClickListener(OptionClickListener(listener, dialogRef, 0))
            }
        }

        /**
         * setPackage keeps the broadcast inside this app, and FLAG_IMMUTABLE is required on API 31
         * and up. With a request code per action, FLAG_UPDATE_CURRENT replaces the earlier intent
         * for the same action.
         */
        @JvmStatic
        fun createPipAction(activity: PlayerActivity, requestCode: Int, action: String, iconRes: Int, label: String): RemoteAction {
            val intent = Intent(action).setPackage(activity.packageName)
            val pendingIntent = PendingIntent.getBroadcast(activity, requestCode, intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            return RemoteAction(Icon.createWithResource(activity, iconRes), label, label, pendingIntent)
        }

        /**
         * Blocking REST search that expects a JSON array. The zip link is preferred over the
         * direct link, and entries without a link or file name are skipped. No results, a non-200
         * status or an error all give null.
         */
        @JvmStatic
        fun fetchOpenSubtitles(url: String): ArrayList<SubtitleTrack>? {
            try {
                val conn = (URL(url).openConnection() as java.net.HttpURLConnection).apply {
                    requestMethod = "GET"
                    setRequestProperty("User-Agent", "TemporaryUserAgent")
                    connectTimeout = 15_000; readTimeout = 15_000
                }
                if (conn.responseCode != 200) {
                    Log.w(TAG, "REST OpenSubs ${conn.responseCode}")
                    return null
                }
                val json = conn.inputStream.bufferedReader().use { it.readText() }
                val arr = JSONArray(json)
                val results = (0 until arr.length()).mapNotNullTo(ArrayList<SubtitleTrack>()) { i ->
                    val o = arr.getJSONObject(i)
                    val dl = o.optString("ZipDownloadLink", "").ifBlank { o.optString("SubDownloadLink", "") }
                    val subName = o.optString("SubFileName", "")
                    val lang = o.optString("LanguageName", "")
                    if (dl.isBlank() || subName.isBlank()) null
                    else SubtitleTrack(
                        "$subName [$lang]",
                        lang,
                        dl,
                        o.optString("SeriesSeason", ""),
                        o.optString("SeriesEpisode", ""),
                        subName
                    )
                }
                Log.d(TAG, "REST OpenSubs: ${results.size} results")
                return results.ifEmpty { null }
            } catch (e: Throwable) {
                Log.w(TAG, "REST OpenSubs failed: " + e.message)
                return null
            }
        }

        /**
         * Blocking search that expects a subtitles array. A positive sd_id builds a zip link from
         * it, else the url field is appended to the download host; entries with neither are
         * skipped. A missing season or episode becomes "0", which never equals a real episode in
         * searchSubtitles.
         */
        @JvmStatic
        fun fetchSubdlSubtitles(url: String): ArrayList<SubtitleTrack>? {
            try {
                val conn = (URL(url).openConnection() as java.net.HttpURLConnection).apply {
                    requestMethod = "GET"
                    setRequestProperty("User-Agent", "SelvaNiaPlayer/1.0")
                    connectTimeout = 15_000; readTimeout = 15_000
                }
                if (conn.responseCode != 200) {
                    Log.w(TAG, "subdl ${conn.responseCode}")
                    return null
                }
                val json = conn.inputStream.bufferedReader().use { it.readText() }
                val subsArr = JSONObject(json).optJSONArray("subtitles")
                    ?: return null
                val results = (0 until subsArr.length()).mapNotNullTo(ArrayList<SubtitleTrack>()) { i ->
                    val o = subsArr.getJSONObject(i)
                    val subdlId = o.optInt("sd_id", 0)
                    val rawUrl = o.optString("url", "")
                    val dl = if (subdlId > 0) "https://dl.subdl.com/subtitle/$subdlId.zip"
                           else if (rawUrl.isNotBlank()) "https://dl.subdl.com$rawUrl"
                           else ""
                    val lang = o.optString("language", o.optString("lang", ""))
                    val name = o.optString("name", rawUrl.substringAfterLast("/"))
                    if (dl.isBlank()) null
                    else SubtitleTrack(
                        "$name [$lang]",
                        lang,
                        dl,
                        o.optInt("season", 0).toString(),
                        o.optInt("episode", 0).toString(),
                        name
                    )
                }
                Log.d(TAG, "subdl: ${results.size} results")
                return results.ifEmpty { null }
            } catch (e: Throwable) {
                Log.w(TAG, "subdl failed: " + e.message)
                return null
            }
        }

        /**
         * Maps a code to a native name from the table, else to Java's English name for the
         * two-letter form. Example: pt gives Português, but pt-br is not in the table and gives
         * Portuguese; an unknown code xx gives XX. Blank gives Unknown.
         */
        @JvmStatic
        fun languageDisplayName(langCode: String): String {
            val locale = Locale.ROOT
            val lowered = langCode.lowercase(locale)
            val trimmed = lowered.trim()
            if (trimmed.isBlank()) return "Unknown"
            val map = MapUtils.mapOf(arrayOf(
                NamedValue("en", "English"), NamedValue("nl", "Nederlands"), NamedValue("de", "Deutsch"),
                NamedValue("fr", "Français"), NamedValue("es", "Español"), NamedValue("it", "Italiano"),
                NamedValue("pt", "Português"), NamedValue("ru", "Русский"), NamedValue("ar", "العربية"),
                NamedValue("zh", "中文"), NamedValue("ja", "日本語"), NamedValue("ko", "한국어"),
                NamedValue("tr", "Türkçe"), NamedValue("pl", "Polski"), NamedValue("sv", "Svenska"),
                NamedValue("no", "Norsk"), NamedValue("da", "Dansk"), NamedValue("fi", "Suomi"),
                NamedValue("fa", "فارسی"), NamedValue("pe", "فارسی"), NamedValue("he", "עברית"),
                NamedValue("iw", "עברית"), NamedValue("hi", "हिन्दी"), NamedValue("id", "Indonesia"),
                NamedValue("vi", "Tiếng Việt"), NamedValue("th", "ไทย"), NamedValue("uk", "Українська"),
                NamedValue("ro", "Română"), NamedValue("cs", "Čeština"), NamedValue("hu", "Magyar"),
                NamedValue("el", "Ελληνικά"), NamedValue("bg", "Български"), NamedValue("hr", "Hrvatski"),
                NamedValue("sr", "Српски"), NamedValue("sk", "Slovenčina"), NamedValue("sl", "Slovenščina"),
                NamedValue("et", "Eesti"), NamedValue("lt", "Lietuvių"), NamedValue("lv", "Latviešu"),
                NamedValue("ca", "Català"), NamedValue("ms", "Melayu"), NamedValue("fil", "Filipino"),
                NamedValue("sp", "Español"), NamedValue("al", "Shqip"), NamedValue("sq", "Shqip"),
                NamedValue("is", "Íslenska"), NamedValue("ga", "Gaeilge"), NamedValue("mt", "Malti"),
                NamedValue("mk", "Македонски"), NamedValue("be", "Беларуская"), NamedValue("az", "Azərbaycan"),
                NamedValue("ka", "ქართული"), NamedValue("hy", "Հայերեն"), NamedValue("kk", "Қазақ"),
                NamedValue("bn", "বাংলা"), NamedValue("ta", "தமிழ்"), NamedValue("te", "తెలుగు"),
                NamedValue("ml", "മലയാളം"), NamedValue("si", "සිංහල"), NamedValue("km", "ខ្មែរ"),
                NamedValue("my", "မြန်မာ"), NamedValue("sw", "Kiswahili"),
            ))
            val fullName = map[trimmed]
            if (fullName != null) return fullName
            val shortCode = if (trimmed.length == 2) trimmed else toTwoLetterLanguage(trimmed)
            return try {
                val name = Locale(shortCode).getDisplayLanguage(Locale.ENGLISH)
                // When the platform has no name it echoes the code back, and the upper-cased code
                // is used instead.
                if (name.isBlank() || name.equals(shortCode, ignoreCase = true))
                    trimmed.uppercase(Locale.ROOT)
                else name.replaceFirstChar { it.uppercase(locale) }
            } catch (_: Throwable) {
                trimmed.uppercase(Locale.ROOT)
            }
        }

        /** The language code in a subtitle's label, e.g. "Movie.srt [English]" gives "en"; "" when it names none. */
        @JvmStatic
        fun languageFor(name: String): String {
            // Only a bracket at the end of the name counts. A tag that equals an English language
            // name gives that locale's code; otherwise toTwoLetterLanguage is used, so [dut] gives
            // nl.
            val tag = Regex("\\[([^\\]]+)]\\s*$").find(name)?.groupValues?.get(1)?.trim()?.lowercase() ?: return ""
            val byName = Locale.getAvailableLocales().firstOrNull { it.getDisplayLanguage(Locale.ENGLISH).equals(tag, true) }
            return byName?.language ?: toTwoLetterLanguage(tag)
        }

        /** Reloads the stream at its position with the picked subtitle first in its tracks. */
        @JvmStatic
        fun reloadSubtitles(activity: PlayerActivity) {
            // The position is kept through startPositionMs, which playStream consumes. Nothing
            // happens without a stream or a picked track.
            val stream = activity.currentMedia ?: return
            val track = activity.preferredTrack ?: return
            val updated = stream.copy(subtitles = listOf(track) + stream.subtitles.filter { it.url != track.url })
            activity.currentMedia = updated
            activity.startPositionMs = activity.player?.currentPosition ?: 0L
            activity.playStream(updated)
        }

        /** The cast panel's title follows the receiver's media. */
        @JvmStatic
        fun refreshCastState(activity: PlayerActivity) {
            // CastSessionTask code 2 runs at once on the calling thread; without a connected
            // session nothing happens.
            val session = activity.currentCastConnection() ?: return
            CastSessionTask(2, session, activity).run()
        }

        @JvmStatic
        fun toTwoLetterLanguage(code: String): String {
            // Two-letter codes pass through, three-letter codes use the table, and anything else
            // is cut to two letters. Example: ger gives de, xyz gives xy, and an empty string
            // stays empty.
            if (code.length == 2) return code
            val codes = MapUtils.mapOf(arrayOf(
                NamedValue("eng", "en"), NamedValue("dut", "nl"), NamedValue("nld", "nl"),
                NamedValue("ger", "de"), NamedValue("deu", "de"), NamedValue("fre", "fr"),
                NamedValue("fra", "fr"), NamedValue("spa", "es"), NamedValue("ita", "it"),
                NamedValue("por", "pt"), NamedValue("pob", "pt"), NamedValue("rus", "ru"),
                NamedValue("ara", "ar"), NamedValue("chi", "zh"), NamedValue("zho", "zh"),
                NamedValue("jpn", "ja"), NamedValue("kor", "ko"), NamedValue("tur", "tr"),
                NamedValue("pol", "pl"), NamedValue("swe", "sv"), NamedValue("nor", "no"),
                NamedValue("dan", "da"), NamedValue("fin", "fi"), NamedValue("ell", "el"),
                NamedValue("gre", "el"), NamedValue("heb", "he"), NamedValue("hin", "hi"),
                NamedValue("ces", "cs"), NamedValue("cze", "cs"), NamedValue("hun", "hu"),
                NamedValue("ron", "ro"), NamedValue("rum", "ro"), NamedValue("ukr", "uk"),
                NamedValue("vie", "vi"), NamedValue("tha", "th"), NamedValue("ind", "id"),
                NamedValue("slv", "sl"), NamedValue("slo", "sk"), NamedValue("srp", "sr"),
                NamedValue("hrv", "hr"), NamedValue("bul", "bg"), NamedValue("cat", "ca"),
                NamedValue("ice", "is"), NamedValue("isl", "is"), NamedValue("rum", "ro"),
            ))
            return codes[code] ?: code.take(2)
        }
    }
}
