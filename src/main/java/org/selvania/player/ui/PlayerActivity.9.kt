package org.selvania.player.ui

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.Collections
import java.util.UUID
import org.selvania.player.R
import unnamed.ActivityHolder
import unnamed.AllocatorHandle
import unnamed.ArrayFrozenList
import unnamed.AppSettings
import unnamed.AudioSettings
import unnamed.BufferControl
import unnamed.Checks
import unnamed.ClipSettings
import unnamed.ClipSettingsBuilder
import unnamed.ConstantSupplier
import unnamed.ContextSourceFactory
import unnamed.DialogWrapper
import unnamed.DrmSettings
import unnamed.DrmSettingsBuilder
import unnamed.FrozenList
import unnamed.HttpSourceFactory
import unnamed.ItemMetadata
import unnamed.ItemPlaybackConfig
import unnamed.LiveSettings
import unnamed.LiveSettingsBuilder
import unnamed.LoadTask
import unnamed.MediaPlayer2
import unnamed.MediaSourceProvider
import unnamed.MetadataBuilder
import unnamed.MimeHelper
import unnamed.PlayableItem
import unnamed.PlayableSource
import unnamed.PlaybackRate
import unnamed.PlayerBuilder
import unnamed.PlayerControlsBinding
import unnamed.PlayerEventListener
import unnamed.PlayerRunnable
import unnamed.RequestHeaders
import unnamed.RequestInfo
import unnamed.StreamInfo
import unnamed.SubtitleBuilder
import unnamed.SubtitleEntry
import unnamed.SubtitleInfo
import unnamed.TrackPreferencesBuilder
import unnamed.TrackPreferences

class PlayerActivity : ActivityHolder() {

    companion object {
        private const val TAG = "PlayerActivity"

        // Selectable playback speeds; speedIndex points into this list
        @JvmField
        val playbackSpeeds: List<Float> = listOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f)

        // Labels for the aspect ratio modes (fit, zoom, fill)
        @JvmField
        val aspectModeLabels: List<Int> = listOf(
            R.string.aspect_fit,
            R.string.aspect_zoom,
            R.string.aspect_fill
        )
    }

    var isInForeground = false
    var selectedSubtitle: SubtitleInfo? = null
    lateinit var binding: PlayerControlsBinding
    var player: MediaPlayer2? = null
    var retryCount = 0
    var aspectModeIndex = 0
    var startPositionMs = 0L
    var dialog: DialogWrapper? = null
    var streamUrl: String? = null
    var controlsVisible = false
    var isSeeking = false
    var autoplayEnabled = false
    var isFullscreen = false
    var tmdbId: String? = null
    var showLink: String? = null
    var selectedQualityIndex = 0
    var lastSavedPositionMs = 0L
    var loadTask: LoadTask? = null
    var pausedByUser = false
    var playbackSuspended = false
    var posterUrl: String? = null
    val handler = Handler(Looper.getMainLooper())
    val hideControlsRunnable = PlayerRunnable(this, 0)
    var mediaType: String = ""
    var title: String = ""
    val triedSources = LinkedHashSet<String>()
    var speedIndex = 2
    val progressHandler = Handler(Looper.getMainLooper())
    val progressUpdater = PlayerRunnable(this, 1)
    val sessionId: String = UUID.randomUUID().toString()

    fun playStream(stream: StreamInfo) {
        Log.d(TAG, "Stream URL: " + stream.url)
        // The start position is used for this call only and then cleared, so a later call starts
        // from the beginning unless it is set again.
        val startPosition = startPositionMs
        startPositionMs = 0L
        // Clears cues still shown from the previous stream.
        binding.playerView.subtitleView?.setCues(null)

        val httpFactory = HttpSourceFactory(0)
        // Only these two spellings of the key are looked up; otherwise the default agent string is
        // used.
        httpFactory.userAgent = stream.headers["user-agent"]
            ?: stream.headers["User-Agent"]
            ?: "Mozilla/5.0 (Android) SelvaNia/1.1.9"

        // The user agent is set separately, so it is left out of the request headers
        val filteredHeaders = LinkedHashMap<String, String>()
        for (entry in stream.headers.entries) {
            val key = entry.key
            // Any casing of the user agent key is left out here.
            if (key.lowercase() != "user-agent") {
                filteredHeaders[key] = entry.value
            }
        }
        val requestProperties = httpFactory.requestProperties as RequestHeaders
        // The snapshot is reset and the map replaced under the same lock, so both change in one
        // step.
        synchronized(requestProperties) {
            requestProperties.snapshot = null
            (requestProperties.properties as HashMap<String, String>).clear()
            (requestProperties.properties as HashMap<String, String>).putAll(filteredHeaders)
        }
        httpFactory.allowCrossProtocolRedirects = true
        httpFactory.connectTimeoutMs = 15000
        httpFactory.readTimeoutMs = 20000

        val dataSourceFactory = ContextSourceFactory(this, httpFactory)
        val clipBuilder = ClipSettingsBuilder()
        val drmBuilder = DrmSettingsBuilder()
        val streamKeys: List<Nothing> = Collections.emptyList()
        val emptySubtitles = ArrayFrozenList.EMPTY
        val liveBuilder = LiveSettingsBuilder()
        val requestInfo = RequestInfo.EMPTY
        val url = stream.url
        val uri = if (url == null) null else Uri.parse(url)
        val metadataBuilder = MetadataBuilder()
        metadataBuilder.title = title
        val metadata = ItemMetadata(metadataBuilder)
        val preferredLanguage = AppSettings.getSubtitleLanguage(this)
        val autoEnableSubtitles = AppSettings.getPreferences(this).getBoolean("auto_enable_subtitles", true)

        // An empty subtitle list gives an empty list, and nothing is flagged.
        val subtitleList = if (stream.subtitles.isNotEmpty()) {
            // Without a track in the preferred language, the first one is selected instead
            val fallbackSubtitle = if (stream.subtitles.any { it.language.equals(preferredLanguage, ignoreCase = true) }) {
                null
            } else {
                stream.subtitles.firstOrNull()
            }
            FrozenList.copyOf(stream.subtitles.map { subtitle ->
                val selectionFlags = if (autoEnableSubtitles &&
                    (subtitle.language.equals(preferredLanguage, ignoreCase = true) || subtitle == fallbackSubtitle)
                ) 1 else 0
                val subtitleBuilder = SubtitleBuilder()
                subtitleBuilder.uri = Uri.parse(subtitle.url)
                val subtitleUrl = subtitle.url
                // Matching on the path keeps a query string from hiding the extension, so
                // "/a.vtt?t=1" is read as "/a.vtt". If parsing throws, the whole lowercased URL is
                // matched instead.
                val lowerPath = try {
                    (Uri.parse(subtitleUrl).path ?: subtitleUrl).lowercase()
                } catch (e: Throwable) {
                    subtitleUrl.lowercase()
                }
                // Any unknown extension is treated as SubRip.
                val mimeType = when {
                    lowerPath.endsWith(".vtt") -> "text/vtt"
                    lowerPath.endsWith(".srt") -> "application/x-subrip"
                    lowerPath.endsWith(".ass") || lowerPath.endsWith(".ssa") -> "text/x-ssa"
                    lowerPath.endsWith(".ttml") || lowerPath.endsWith(".dfxp") -> "application/ttml+xml"
                    else -> "application/x-subrip"
                }
                subtitleBuilder.mimeType = MimeHelper.normalize(mimeType)
                // A blank language becomes "und" and the label becomes "Subtitle".
                subtitleBuilder.language = if (subtitle.language.isBlank()) "und" else subtitle.language
                subtitleBuilder.label = subtitle.label
                    ?: if (subtitle.language.isBlank()) "Subtitle" else subtitle.language
                subtitleBuilder.selectionFlags = selectionFlags
                SubtitleEntry(subtitleBuilder)
            })
        } else {
            emptySubtitles
        }

        // A license URI is accepted only together with a DRM scheme.
        Checks.checkState(drmBuilder.licenseUri as Uri? == null || drmBuilder.scheme as UUID? != null)
        val playbackConfig = if (uri != null) {
            ItemPlaybackConfig(
                uri,
                null,
                if (drmBuilder.scheme as UUID? != null) DrmSettings(drmBuilder) else null,
                streamKeys,
                null,
                subtitleList,
                null,
                -9223372036854775807L
            )
        } else {
            null
        }
        val mediaItem = PlayableItem(
            "",
            ClipSettings(clipBuilder),
            playbackConfig,
            LiveSettings(liveBuilder),
            metadata,
            requestInfo
        )
        val mediaSource: PlayableSource = MediaSourceProvider(dataSourceFactory).createMediaSource(mediaItem)

        // A player that already exists is reused; only its track preferences and sources are
        // replaced, and the setup below runs only when no player exists yet.
        val currentPlayer = player
        if (currentPlayer != null) {
            val trackPreferences: TrackPreferences = currentPlayer.getTrackSelectionParameters()
            val preferencesBuilder = TrackPreferencesBuilder(trackPreferences)
            // Track type 3 is the text track
            if (selectedSubtitle != null) {
                preferencesBuilder.setTrackTypeDisabled(3, false)
                preferencesBuilder.setPreferredTextLanguage(selectedSubtitle!!.language)
            } else if (autoEnableSubtitles) {
                preferencesBuilder.setTrackTypeDisabled(3, false)
                preferencesBuilder.setPreferredTextLanguage(preferredLanguage)
            } else {
                preferencesBuilder.setTrackTypeDisabled(3, true)
            }
            currentPlayer.setTrackSelectionParameters(TrackPreferences(preferencesBuilder))
            // Zero or a negative value means there is no position to resume; item 0 is then not
            // started at a position.
            if (startPosition > 0L) {
                currentPlayer.verifyApplicationThread()
                val sources = Collections.singletonList(mediaSource)
                currentPlayer.verifyApplicationThread()
                currentPlayer.setMediaSourcesInternal(sources, 0, startPosition, false)
            } else {
                currentPlayer.verifyApplicationThread()
                val sources = Collections.singletonList(mediaSource)
                currentPlayer.verifyApplicationThread()
                // Without a saved position, index -1 and -9223372036854775807L are passed with the
                // reset flag set.
                currentPlayer.setMediaSourcesInternal(sources, -1, -9223372036854775807L, true)
            }
            currentPlayer.prepare()
            // Playback starts only when it was not paused by the user, the activity is in the
            // foreground and playback is not suspended.
            currentPlayer.setPlayWhenReady(!pausedByUser && isInForeground && !playbackSuspended)
            return
        }

        // These checks keep 0 ≤ 2500 and 5000 ≤ 30000 ≤ 120000. Changing the values passed to
        // BufferControl must keep this order.
        BufferControl.assertGreaterOrEqual(2500, 0, "bufferForPlaybackMs", "0")
        BufferControl.assertGreaterOrEqual(5000, 0, "bufferForPlaybackAfterRebufferMs", "0")
        BufferControl.assertGreaterOrEqual(30000, 2500, "minBufferMs", "bufferForPlaybackMs")
        BufferControl.assertGreaterOrEqual(30000, 5000, "minBufferMs", "bufferForPlaybackAfterRebufferMs")
        BufferControl.assertGreaterOrEqual(120000, 30000, "maxBufferMs", "minBufferMs")
        val allocator = AllocatorHandle()
        val loadControl = BufferControl(allocator, 30000, 120000)
        val audioSettings = AudioSettings(3)
        val playerBuilder = PlayerBuilder(this)
        // Every setter is guarded by buildCalled, and the flag is set before the player is built,
        // so this builder cannot configure a second player.
        Checks.checkState(!playerBuilder.buildCalled)
        playerBuilder.audioSettings = audioSettings
        playerBuilder.handleAudioFocus = true
        Checks.checkState(!playerBuilder.buildCalled)
        playerBuilder.loadControlSupplier = ConstantSupplier(1, loadControl)
        val sourceProvider = MediaSourceProvider(dataSourceFactory)
        Checks.checkState(!playerBuilder.buildCalled)
        playerBuilder.mediaSourceFactorySupplier = ConstantSupplier(2, sourceProvider)
        Checks.checkState(!playerBuilder.buildCalled)
        playerBuilder.buildCalled = true
        val newPlayer = MediaPlayer2(playerBuilder)

        val trackPreferences: TrackPreferences = newPlayer.getTrackSelectionParameters()
        val preferencesBuilder = TrackPreferencesBuilder(trackPreferences)
        if (selectedSubtitle != null) {
            preferencesBuilder.setTrackTypeDisabled(3, false)
            preferencesBuilder.setPreferredTextLanguage(selectedSubtitle!!.language)
        } else if (autoEnableSubtitles) {
            preferencesBuilder.setTrackTypeDisabled(3, false)
            preferencesBuilder.setPreferredTextLanguage(preferredLanguage)
        } else {
            preferencesBuilder.setTrackTypeDisabled(3, true)
        }
        newPlayer.setTrackSelectionParameters(TrackPreferences(preferencesBuilder))
        val eventListener = PlayerEventListener(this)
        // The listener is added before the sources are set and before prepare(), so it gets events
        // from the first load.
        newPlayer.listeners.add(eventListener)
        if (startPosition > 0L) {
            newPlayer.verifyApplicationThread()
            val sources = Collections.singletonList(mediaSource)
            newPlayer.verifyApplicationThread()
            newPlayer.setMediaSourcesInternal(sources, 0, startPosition, false)
        } else {
            newPlayer.verifyApplicationThread()
            val sources = Collections.singletonList(mediaSource)
            newPlayer.verifyApplicationThread()
            newPlayer.verifyApplicationThread()
            newPlayer.setMediaSourcesInternal(sources, -1, -9223372036854775807L, true)
        }
        newPlayer.setPlayWhenReady(!pausedByUser && isInForeground && !playbackSuspended)
        newPlayer.prepare()
        binding.playerView.setPlayer(newPlayer)
        // onPlayerAttached() runs while the player field is still null, and is called only for a
        // newly built player.
        onPlayerAttached()
        player = newPlayer

        // speedIndex starts at 2, which is 1.0f, so nothing is set for normal speed. Other speeds
        // keep the current pitch, and they are applied only when a new player is built.
        val speed = playbackSpeeds[speedIndex]
        if (speed != 1.0f) {
            newPlayer.verifyApplicationThread()
            val currentRate = newPlayer.playbackInfo.playbackRate
            newPlayer.setPlaybackParameters(PlaybackRate(speed, currentRate.pitch))
        }
        // Removing the callback before posting keeps only one progress updater queued.
        progressHandler.removeCallbacks(progressUpdater)
        progressHandler.post(progressUpdater)
    }
}
