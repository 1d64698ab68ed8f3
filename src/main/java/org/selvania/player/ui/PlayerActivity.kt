package org.selvania.player.ui

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.GestureDetector
import android.view.View
import android.webkit.WebView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.zip.GZIPInputStream
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.selvania.player.R
import org.selvania.player.cast.CastKeepAliveService
import unnamed.CancelToken
import unnamed.CaptionRenderer
import unnamed.CoreManager
import unnamed.GestureMode
import unnamed.MediaInfo2
import unnamed.MediaItem
import unnamed.OverlayController
import unnamed.PipReceiver
import unnamed.PlaybackInfo
import unnamed.PlayerBinding
import unnamed.PlayerInitCoroutine
import unnamed.PlayerListener
import unnamed.PlayerRunnable
import unnamed.PlayerTaskRunnable
import unnamed.ProxySession
import unnamed.SharedPlayerState
import unnamed.TrackDialogState
import unnamed.TrackSelection

class PlayerActivity : CoreManager() {

    var castMediaTitle: String? = null
    var castSubtitleUrl: String? = null
    var castSubtitleActive = false
    var wasPlayingBeforeCast = false
    var mediaInfo: PlaybackInfo? = null
    var activeSubtitleConfig: MediaInfo2? = null
    var gestureDetector: GestureDetector? = null
    lateinit var binding: PlayerBinding
    var startVolume = 0
    var controlsLocked = false
    var player: ProxySession? = null
    var touchStartX = 0f
    var webView: WebView? = null
    var touchStartY = 0f
    var gestureActive = false
    var gestureJob: Job? = null
    @Volatile
    var videoWidth = 0
    var currentStream: CancelToken? = null
    @Volatile
    var videoHeight = 0
    var streamIndex = 0
    var retryJob: Job? = null
    var streamLabel: String? = null
    var audioTrackSelection: TrackSelection? = null
    var streamSource: String? = null
    var subtitleTrackSelection: TrackSelection? = null
    var streamStarted = false
    var retryCount = 0
    var errorCount = 0
    var resumePositionMs = 0L
    var overlayController: OverlayController? = null
    var subtitleLanguage: String? = null
    var captionRenderer: CaptionRenderer? = null
    var resumePending = false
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
    var castProgressJob: Job? = null
    var pipCallback: PlayerListener? = null
    var castMediaCallback: RemoteMediaClient.Callback? = null
    var castContentUrl: String? = null
    var castDurationMs = 0L
    var castVolume = 0
    var isCasting = false
    var isInPip = false
    var pipRequested = false
    var userLeaving = false
    var pipReceiver: PipReceiver? = null
    var castMediaUrl: String? = null
    var controlsVisible = true
    val mainHandler = Handler(Looper.getMainLooper())
    val hideControlsRunnable = PlayerRunnable(this, 0)
    val trackList = ArrayList<Any?>()
    var streamUrl = ""
    var lastError = ""
    val progressHandler = Handler(Looper.getMainLooper())
    val seenUrls = LinkedHashSet<String>()
    var retryLimit = 2
    var seekTargetMs = -1L
    val playerListener = PlayerListener(this, 0)
    val subtitleHandler = Handler(Looper.getMainLooper())
    val progressRunnable = PlayerRunnable(this, 1)
    var screenBrightness = 0.5f
    var maxVolume = 15
    var gestureMode: GestureMode = GestureMode.NONE
    /**
     * Both "he" and "iw" are listed because Java has reported Hebrew under either code.
     */
    val rtlLanguages: Set<String> = setOf("ar", "he", "iw", "fa", "pe", "ur", "ps", "sd", "ug", "yi")
    /**
     * This is 30 seconds.
     */
    val autoHideDelayMs = 30000L
    val actionPipToggle = "org.selvania.player.PIP_TOGGLE"
    val actionPipPrev = "org.selvania.player.PIP_PREV"
    val actionPipNext = "org.selvania.player.PIP_NEXT"

    // Int.MIN_VALUE means no orientation is saved.
    var savedOrientation = Int.MIN_VALUE
    val pipHandler = Handler(Looper.getMainLooper())

    companion object {
        @JvmField
        var activityRef: WeakReference<PlayerActivity>? = null

        @JvmField
        var sharedPlayer: SharedPlayerState? = null

        @JvmField
        val playbackSpeeds = listOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f)

        // This list is index-aligned with aspectModeLabels, and both hold three entries.
        @JvmField
        val resizeModes = listOf(0, 4, 3)

        @JvmField
        val aspectModeLabels = listOf(
            R.string.aspect_fit,
            R.string.aspect_zoom,
            R.string.aspect_fill
        )

        @JvmStatic
        fun searchSubtitles(activity: PlayerActivity): List<MediaItem> {
            // Online results come first. Any exception there counts as an empty list, so the
            // lookups below still run.
            val onlineResults = runCatching { activity.fetchSubtitles() }.getOrDefault(emptyList())
            if (onlineResults.isNotEmpty()) return onlineResults
            val mi = activity.mediaInfo ?: return emptyList()
            // Uses the stored IMDb id when it isn't blank, otherwise the result of queryFor. A
            // leading "tt" is removed, so "tt0133093" is sent as "0133093".
            val id = (mi.imdbId?.takeIf { it.isNotBlank() } ?: queryFor(mi))?.let { if (it.startsWith("tt")) it.removePrefix("tt") else it }
            val results = ArrayList<MediaItem>()

            id?.let { fetchKey ->
                runCatching { fetchOpenSubtitles("https://rest.opensubtitles.org/search/imdbid-${fetchKey}") }.getOrNull()?.let { results.addAll(it) }
            }

            // subdl is queried only when the first lookup found nothing. An id is preferred over
            // the title, and the title is URL-encoded because it goes into the query string.
            if (results.isEmpty()) {
                var subdlUrl: String? = null
                val cleanName = mi.title.takeIf { it.isNotBlank() }?.let { URLEncoder.encode(it, "UTF-8") }
                when {
                    id != null -> subdlUrl = "https://api.subdl.com/api/v1/subtitles?imdb_id=$id&languages=en,nl"
                    cleanName != null -> subdlUrl = "https://api.subdl.com/api/v1/subtitles?film_name=$cleanName&languages=en,nl"
                }
                subdlUrl?.let { url ->
                    runCatching { fetchSubdlSubtitles(url) }.getOrNull()?.let { results.addAll(it) }
                }
            }

            // For TV items, only subtitles for this exact episode are kept, and the filtered list
            // is returned even if it is empty.
            if (mi.mediaType == "tv" && mi.season != null && mi.episode != null) { val seasonPart = mi.season.toString(); val episodePart = mi.episode.toString(); val seasonPadded = seasonPart.padStart(2, '0'); val episodePadded = episodePart.padStart(2, '0')
                val matched = ArrayList<MediaItem>()
                for (item in results) {
                    val upperName = item.name.uppercase()
                    val seasonMatch = item.season == seasonPart && item.episode == episodePart
                    // For season 1 episode 3 this accepts names containing "S01E03", "S1E3",
                    // "1X03" or "1X3". The name is upper-cased first, so "s01e03" also matches.
                    val episodeMatch = upperName.contains("S${seasonPadded}E${episodePadded}") || upperName.contains("S${seasonPart}E${episodePart}") || upperName.contains("${seasonPart}X${episodePadded}") || upperName.contains("${seasonPart}X${episodePart}")
                    // Either the item's own season and episode fields or a name pattern is enough
                    // for a match.
                    if (seasonMatch || episodeMatch) matched.add(item)
                }
                return matched
            }
            return results
        }

        // The toast and blocking overlay are shown on the calling thread before the search starts
        // on Dispatchers.IO.
        @JvmStatic
        fun startSubtitleSearch(activity: PlayerActivity) { Toast.makeText(activity, R.string.subtitle_searching, Toast.LENGTH_SHORT).show(); activity.findViewById<View>(R.id.blockingOverlay)?.visibility = View.VISIBLE; activity.lifecycleScope.launch(Dispatchers.IO, block = PlayerInitCoroutine(activity, null)) }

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
                // This text is used only to detect WEBVTT. Trimming lets a body with leading
                // whitespace still match.
                val parsedMax = runCatching { String(data.toList().toByteArray(), Charsets.UTF_8).trim() }.getOrDefault("")

                // ZIP starts with "PK", GZIP with 1F 8B.
                val suffix = when {
                    // The magic-byte checks run before the text check, so a compressed body is
                    // never labelled vtt.
                    data.size > 4 && data[0] == 0x50.toByte() && data[1] == 0x4B.toByte() -> "zip"
                    data.size > 2 && data[0] == 0x1F.toByte() && data[1] == 0x8B.toByte() -> "gz"
                    parsedMax.startsWith("WEBVTT") -> "vtt"
                    else -> "srt"
                }
                // The name comes from the URL's hashCode, so fetching the same URL again
                // overwrites the earlier file.
                val output = File(dir, "sub_${subUrl.hashCode()}.$suffix")
                when (suffix) {
                    "zip" -> {
                        val zip = ZipInputStream(ByteArrayInputStream(data))
                        var ze = zip.nextEntry
                        while (ze != null) {
                            // The first .srt, .vtt or .ass entry wins and keeps its own extension.
                            // Later entries are ignored.
                            if (!ze.isDirectory && (ze.name.endsWith(".srt", true) || ze.name.endsWith(".vtt", true) || ze.name.endsWith(".ass", true))) { val ext = ze.name.substringAfterLast('.'); return File(dir, "sub_${subUrl.hashCode()}_extracted.$ext").also { out -> FileOutputStream(out).use { zip.copyTo(it) } } }
                            ze = zip.nextEntry
                        }
                    }
                    "gz" -> { File(dir, "sub_${subUrl.hashCode()}_extracted.srt").let { out -> GZIPInputStream(ByteArrayInputStream(data)).use { gz -> FileOutputStream(out).use { gz.copyTo(it) } }; return out } }
                    else -> { output.writeBytes(data); return output }
                }
                // Reached only when a zip holds no matching subtitle entry.
                return null
            } catch (e: Exception) { Log.e("PlayerActivity", "Download error: ${e.message}"); return null }
        }

        @JvmStatic
        fun handleSniffedUrl(activity: PlayerActivity, urlStr: String, token: CancelToken) {
            val urllandd = urlStr.lowercase()
            // These are substring checks anywhere in the URL, so "/file.srt?x=1" matches as well
            // as a plain suffix.
            if (urllandd.contains(".vtt") || urllandd.contains(".srt") || urllandd.contains(".ass") || urllandd.contains(".txt") || urllandd.contains(".sub")) {
                // Playlists and images whose URL happens to contain one of those markers are
                // excluded.
                if (!urllandd.contains("master.m3u8") && !urllandd.contains("playlist.m3u8") && !urllandd.contains(".jpg") && !urllandd.contains(".png")) {
                    Log.d("PlayerActivity", "Sniffer caught subtitle: ${urlStr.take(60)}")
                    // English is the default when the URL gives no language hint.
                    val dialogState = TrackDialogState(0).apply { language = "en" }
                    // The code needs a delimiter on both sides. "/subs_eng.vtt" matches "_eng."
                    // and maps to "en", while "/english.vtt" does not match here.
                    val m = Regex("(?i)(/|_|-|\\.)(eng|en|dut|nl|nld|spa|es|fre|fr|fra|ger|de|deu|por|pt|ita|it)(/|_|-|\\.)").find(urlStr)
                    if (m != null) {
                        dialogState.language = when (m.groupValues[2].lowercase()) {
                            "en", "eng" -> "en"; "nl", "nld", "dut" -> "nl"; "fr", "fra", "fre" -> "fr"; "es", "spa" -> "es"
                            "de", "deu", "ger" -> "de"; "it", "ita" -> "it"; "pt", "por" -> "pt"; else -> "en"
                        }
                    } else if (urllandd.contains("eng") || urllandd.contains("/en/")) {
                        dialogState.language = "en"
                    } else if (urllandd.contains("dut") || urllandd.contains("/nl/")) {
                        dialogState.language = "nl"
                    }
                    val entry = MediaInfo2(urlStr, dialogState.language, "Auto-Extracted")
                    // Detection may run off the main thread, so the result is handed to the UI
                    // thread.
                    activity.runOnUiThread(PlayerTaskRunnable(activity, entry, dialogState, token, urlStr, 2))
                }
            }
        }

        @JvmStatic
        fun fetchOpenSubtitlesXml(activity: PlayerActivity, url: String): String? {
            return try {
                val conn = URL(url).openConnection() as HttpURLConnection
                conn.apply { requestMethod = "GET"; setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"); connectTimeout = 15000; readTimeout = 15000 }
                // Only 200 returns a body. Other 2xx codes and any Throwable give null.
                if (conn.responseCode == HttpURLConnection.HTTP_OK) conn.inputStream.bufferedReader().use { it.readText() } else null
            } catch (e: Throwable) { Log.e("PlayerActivity", "OpenSubtitles XML failed: ${e.message}"); null }
        }

        @JvmStatic
        fun resetPlayback(activity: PlayerActivity) {
            // The cast progress job is cancelled before the cast state is cleared, so it doesn't
            // keep updating once casting stops.
            activity.isCasting = false
            activity.setSubtitleTimer(false)
            activity.castProgressJob?.cancel()
            activity.castProgressJob = null
            // The callback is unregistered before the field is cleared. Once it is nulled, it
            // could no longer be removed.
            val mediaLis = activity.castMediaCallback
            if (mediaLis != null) {
                runCatching {
                    activity.getMediaService()?.remoteMediaClient?.unregisterCallback(mediaLis)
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
            if (vlc != null) {
                // At position 0 nothing is done. Playback resumes only if it was playing before
                // casting.
                if (pos > 0L) {
                    runCatching {
                        vlc.seekTo(5, pos)
                        if (activity.wasPlayingBeforeCast) vlc.setPlayWhenReady(true)
                    }
                }
            } else {
                activity.currentStream?.let { stream ->
                    if (!activity.isFinishing && !activity.isDestroyed) runCatching {
                        // A negative cast position is clamped to 0 before being used as the resume
                        // point.
                        activity.resumePositionMs = pos.coerceAtLeast(0L)
                        activity.resumePending = true
                        activity.loadStream(stream)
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
            // The slider is reset so the cast position no longer shows.
            activity.binding.progressSlider.value = 0f

            // Any running fade is cancelled first so it can't bring the overlay back after it is
            // hidden.
            activity.binding.castOverlay.animate().cancel()
            activity.binding.castOverlay.alpha = 0f
            activity.binding.castOverlay.visibility = View.GONE
        }
    }
}
