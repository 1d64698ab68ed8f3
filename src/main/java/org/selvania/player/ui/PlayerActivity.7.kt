package org.selvania.player.ui

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.LinkedHashSet
import org.selvania.player.R
import unnamed.A2
import unnamed.ArrayUtils2
import unnamed.CancelToken
import unnamed.HttpHeader
import unnamed.LinkComparator
import unnamed.MediaInfo2
import unnamed.MediaListener
import unnamed.PlaybackController3
import unnamed.PlayerActivityTask
import unnamed.PlayerControlsBinding
import unnamed.SubtitleTrack2

class PlayerActivity : A2() {

    private lateinit var binding: PlayerControlsBinding
    private var playbackController: PlaybackController3? = null
    private var linkResolver: MediaListener? = null

    private val mainHandler2 = Handler(Looper.getMainLooper())

    private val castCallback = PlayerActivityTask(this, 0)

    private val streams = ArrayList<CancelToken>()
    private var mediaInfo: MediaInfo2? = null
    private var language: String = ""
    private var currentIndex = 0
    private var preferredServer: String? = null
    private var posterUrl: String? = null

    private var retryCount = 0
    private var autoplayEnabled: Boolean = false

    private val seenUrls = LinkedHashSet<String>()
    private var currentSubtitle: String? = null
    private var hasPendingError: Boolean = false

    private var currentStream: CancelToken? = null
    private var currentStreamUrl: String? = null
    private var currentServer: String? = null

    private var castingActive: Boolean = false

    @Volatile
    private var cachedWidth: Int = 0

    private var lastAppliedKey: HttpHeader? = null
    private var lastTitle: String? = null
    private var lastYear: String? = null

    private fun handleIntent(intent: Intent?) {
        if (intent == null) return

        // A new source is any of a direct URL, a data URI or a non-empty "listLinks" list. Without
        // one, an intent arriving while something is loaded leaves all state untouched.
        val hasSourceExtras = intent.getStringExtra("extra_direct_url") != null ||
                intent.data != null ||
                (intent.extras?.get("listLinks") as? ArrayList<*>)?.isNotEmpty() == true

        if (!hasSourceExtras) {
            if (playing() || currentStream != null || mediaInfo != null) {
                // No new source: keep what is already loaded
                if (playing()) {
                    // Nothing is reloaded here; only the cast session is attached again if
                    // playback is running.
                    getMediaService()?.let { attachCastSession(it) }
                }
                return
            }
        }

        // Every extra is logged. Nested bundles are logged in full, but lists only by their first
        // element.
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
        // A direct URL wins over any data URI or link list on the same intent.
        if (directUrl != null) {
            // Direct stream URL
            autoplayEnabled = false
            // The queue, its index and seenUrls are reset together whenever the stream list is
            // rebuilt.
            streams.clear()
            currentIndex = 0
            seenUrls.clear()
            val type = when {
                // This is a substring test, so ".m3u8" inside a query string also selects Hls.
                directUrl.contains(".m3u8") -> "Hls"
                else -> "Mp4"
            }
            streams.add(CancelToken(
                server = "Stream",
                url = directUrl,
                type = type
            ))
            language = "Stream"
            currentSubtitle = "direct:$directUrl"
            binding.titleText.text = language
            binding.loadingView.visibility = View.GONE
            showStatus(getString(R.string.status_searching))
            applyStream(streams[0], cachedWidth)
            return
        }

        val data = intent.data
        if (data != null && data.scheme == "hdoaz") {
            // A missing or blank title makes this yield null, as does any exception while parsing.
            // Both cases end in error_bad_intent.
            val info = runCatching {
                val title = data.getQueryParameter("title")?.takeIf { it.isNotBlank() } ?: return@runCatching null
                val year = data.getQueryParameter("year")
                val type = data.getQueryParameter("type")?.takeIf { it.isNotBlank() } ?: "movie"
                val imdbId = data.getQueryParameter("imdb_id")
                val tmdbId = data.getQueryParameter("tmdb_id")
                // A non-numeric season or episode becomes null rather than failing the intent.
                val season = data.getQueryParameter("season")?.toIntOrNull()
                val episode = data.getQueryParameter("episode")?.toIntOrNull()
                MediaInfo2(title, year, type, imdbId, tmdbId, season, episode)
            }.getOrNull()

            if (info == null) {
                showError(getString(R.string.error_bad_intent))
                return
            }

            mediaInfo = info
            preferredServer = data.getQueryParameter("pref_server")?.takeIf { it.isNotBlank() }
            posterUrl = data.getQueryParameter("poster")?.takeIf { it.isNotBlank() }
            startPlayback(info)
            return
        }

        val isVideoUri = data != null && data.scheme in listOf("http", "https", "file", "content")
        if (isVideoUri) {
            // Video URI (http, https, file or content)
            autoplayEnabled = false
            streams.clear()
            currentIndex = 0
            seenUrls.clear()
            // This is cleared first so that info from an earlier intent never carries over when
            // this intent has no usable "info" bundle.
            mediaInfo = null

            val infoBundle = intent.extras?.getBundle("info")
            val resolvedInfo = infoBundle?.let {
                val infoBundleTitle = infoBundle.getString("title")?.takeIf { it.isNotBlank() } ?: return@let null
                // Numbers are read as doubles, and zero or below counts as absent: 2019.0 gives
                // "2019", 0.0 gives null and 3.7 truncates to 3. Bundle.getDouble returns the
                // default for a value stored as another type, so an Int here is dropped.
                val year = infoBundle.getDouble("year", 0.0).toInt().takeIf { it > 0 }?.toString()
                val type = infoBundle.getString("type") ?: "movie"
                val imdbId = infoBundle.getString("imdb_id")
                val tmdbId = infoBundle.getDouble("tmdb_id", 0.0).toInt().takeIf { it > 0 }?.toString()
                val season = infoBundle.getDouble("season", 0.0).toInt().takeIf { it > 0 }
                val episode = infoBundle.getDouble("episode", 0.0).toInt().takeIf { it > 0 }
                MediaInfo2(infoBundleTitle, year, type, imdbId, tmdbId, season, episode)
            }
            mediaInfo = resolvedInfo
            val uriString = data.toString()
            currentSubtitle = buildSubtitleKey(mediaInfo, uriString)

            val listLinks = intent.extras?.get("listLinks") as? ArrayList<*>
            if (listLinks != null && listLinks.isNotEmpty()) {
                // Entries that are not bundles, or that have no fileName, are skipped. The
                // fallback host name uses the 1-based position in the original list, so skipped
                // entries still use up a number.
                for ((index, item) in listLinks.withIndex()) {
                    if (item !is Bundle) continue
                    val bundleItem = item
                    val fileName = bundleItem.getString("fileName") ?: continue
                    val host = bundleItem.getString("host") ?: "Server ${index + 1}"
                    val quality = bundleItem.getDouble("quality", 0.0).toInt().takeIf { it > 0 }?.toString()
                    val fullQuality = quality
                    val headers = mutableMapOf<String, String>()
                    // If both spellings are present, "Referer" wins because it is applied last.
                    mutableListOf("referer", "Referer").forEach { key -> bundleItem.getString(key)?.takeIf { it.isNotBlank() }?.let { headers["Referer"] = it } }
                    bundleItem.getString("userAgent")?.takeIf { it.isNotBlank() }?.let { headers["User-Agent"] = it }
                    // "user-agent" overrides "userAgent".
                    bundleItem.getString("user-agent")?.takeIf { it.isNotBlank() }?.let { headers["User-Agent"] = it }
                    bundleItem.getString("origin")?.takeIf { it.isNotBlank() }?.let { headers["Origin"] = it }
                    // Explicit headers are applied last, so they override the fields above. Their
                    // keys are kept exactly as given.
                    bundleItem.getBundle("headers")?.let { hBundle ->
                        for (k in hBundle.keySet()) hBundle.getString(k)?.let { v -> headers[k] = v }
                    }

                    val subList = mutableListOf<SubtitleTrack2>()
                    for (k in bundleItem.keySet()) {
                        Log.d("PlayerActivity", "  Bundle[$k] = ${bundleItem[k]?.javaClass?.simpleName}: ${bundleItem[k].toString().take(80)}")
                    }
                    // The search stops at the first key that yields at least one track; keys later
                    // in this list are ignored.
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
                                    subList.add(SubtitleTrack2(url, lang, label))
                                }
                                is String -> {
                                    // Plain strings are accepted only if they start with "http",
                                    // which also covers https. They get no language and no label.
                                    if (item.startsWith("http")) subList.add(SubtitleTrack2(item, "", null))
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
                    streams.add(CancelToken(host, fileName, fullQuality, fullType, headers, subList))
                }
                if (streams.size > 1) streams.sortWith(LinkComparator(21))
            }
            // When no list entry was usable, the data URI itself becomes the only stream. data is
            // non-null here because isVideoUri required it.
            if (streams.isEmpty()) {
                streams.add(CancelToken(
                    server = "HDO Box Direct",
                    url = data!!.toString(),
                    type = when {
                        data.toString().contains(".m3u8") -> "Hls"
                        else -> "Mp4"
                    }
                ))
            }

            if (resolvedInfo != null) {
                // Example: "Title (2019) S1E2". The year part is left out when there is no year,
                // and the episode part when either number is missing.
                val title = buildString {
                    append(resolvedInfo.title)
                    resolvedInfo.year?.let { append(" ($it)") }
                    if (resolvedInfo.season != null && resolvedInfo.episode != null) {
                        append(" S${resolvedInfo.season}E${resolvedInfo.episode}")
                    }
                }
                language = title
                binding.titleText.text = title
                // The episode lookup runs only for "tv" with a numeric tmdbId.
                if (resolvedInfo.type == "tv" && resolvedInfo.season != null && resolvedInfo.episode != null) {
                    resolvedInfo.tmdbId?.toIntOrNull()?.let { tmdb ->
                        ArrayUtils2.handleTvEpisode(this, tmdb, resolvedInfo.season, resolvedInfo.episode)
                    }
                }
            }
            updateServersLabel()
            showStatus(getString(R.string.status_searching))
            // Playback always starts with the first stream, after any sorting.
            applyStream(streams[0], cachedWidth)
            return
        }

        // This is reached when no recognised source is present and nothing is loaded.
        showError(getString(R.string.error_no_intent))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A configuration change resets the retry count and goes back to the first resize mode.
        retryCount = 0
        val mode = resizeModes[0]
        binding.playerView.resizeMode = mode
        updateMiniPlayerLayout()
    }

    companion object {
        /**
         * The reference is weak so it never keeps a finished activity alive. Only this class can
         * set it.
         */
        var instanceRef: WeakReference<PlayerActivity>? = null
            private set

        // Resize modes: fit, zoom, fill
        private val resizeModes = listOf(0, 4, 3)

        /**
         * These labels match resizeModes by index, so both lists must keep the same order and
         * length.
         */
        private val aspectLabels = listOf(
            R.string.aspect_fit,
            R.string.aspect_zoom,
            R.string.aspect_fill
        )
    }
}
