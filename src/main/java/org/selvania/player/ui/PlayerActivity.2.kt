package org.selvania.player.ui

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.selvania.player.R
import unnamed.A2
import unnamed.ActionClickListener
import unnamed.AlertDialogBuilder
import unnamed.Callback2
import unnamed.CancelToken
import unnamed.CastHelper
import unnamed.DialogRef
import unnamed.FilterTextWatcher
import unnamed.GestureMode
import unnamed.GuardedStreamResultTask
import unnamed.JsonObjectWrapper
import unnamed.LinkFlag
import unnamed.MediaInfo2
import unnamed.OptionClickListener
import unnamed.PlaybackTracker
import unnamed.PlayerControlsBinding
import unnamed.PlayerRunnable
import unnamed.SourceLoader
import unnamed.StreamResultTask
import unnamed.StreamSubtitle
import unnamed.SubtitleTrack
import unnamed.TimeShiftFormatter
import unnamed.TmdbRepository
import unnamed.ul

class PlayerActivity : A2() {

    var lastYear: String? = null
    var isLocked = false
    var preferredSubtitleTrack: StreamSubtitle? = null
    lateinit var binding: PlayerControlsBinding
    var isPrepared = false
    var player: ul? = null
    var gestureStartValue = 0f
    var webView: WebView? = null
    @Volatile
    var cachedWidth = 0
    var currentStream: CancelToken? = null
    var retryCount = 0
    var hasPendingSeek = false
    var episodesInSeason = 0
    var seasonCount = 0
    var startPositionMs = 0L
    var isReloading = false
    var currentServer: String? = null
    var subtitleFormat: String? = null
    var currentStreamUrl: String? = null
    var subtitleEncoding: String? = null
    var currentIndex = 0
    var lastError: String? = null
    var lastPositionMs = 0L
    var isFullscreen = false
    var playbackTracker: PlaybackTracker? = null
    var sourceLoader: SourceLoader? = null
    var castDeviceId: String? = null
    var isSeeking = false
    var hasActiveStream = false
    var mediaTitle: String? = null
    var autoRotateOnExit = true
    val mainHandler = Handler(Looper.getMainLooper())
    val mainRunnable = PlayerRunnable(this, 0)
    val streamList = ArrayList<CancelToken>()
    val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Keeps insertion order and ignores duplicates.
     */
    val handledKeys = LinkedHashSet<String>()
    var gestureMode = GestureMode.NONE
    var aspectIndex = 0

    companion object {
        /**
         * Held weakly so this static field does not keep a destroyed activity alive.
         */
        var activityRef: WeakReference<PlayerActivity>? = null

        val aspectLabels = listOf(R.string.aspect_fit, R.string.aspect_zoom, R.string.aspect_fill)

        fun resolveImdbId(mediaInfo: MediaInfo2): String? {
            val tmdbId = mediaInfo.tmdbId ?: return null
            if (tmdbId.isBlank()) return null
            val type = if (mediaInfo.type == "tv") "tv" else "movie"
            return runCatching {
                // Anything other than "tv" is looked up as a movie.
                val url  = URL("https://api.themoviedb.org/3/$type/$tmdbId/external_ids?api_key=YOUR_TMDB_API_KEY")
                val conn = url.openConnection() as HttpURLConnection
                // Both the connect and read limits are 8 s. On the main thread Android rejects the
                // network call, and runCatching turns that into null.
                conn.connectTimeout = 8_000; conn.readTimeout = 8_000
                if (conn.responseCode == 200) {
                    val json = JsonObjectWrapper(conn.inputStream.bufferedReader().use { it.readText() })
                    val imdb = json.optString("imdb_id", "")
                    // Any non-200 response, exception or id not starting with "tt" yields null.
                    if (imdb.startsWith("tt")) imdb else null
                } else null
            }.getOrNull()
        }


        fun hideOverlays(activity: PlayerActivity) {
            activity.binding.overlayStatus.visibility        = View.GONE
            activity.binding.overlayError.visibility        = View.GONE
            activity.binding.overlayInfo.visibility = View.GONE

            activity.binding.overlayAction.visibility             = View.GONE
        }

        suspend fun loadSeasonInfo(activity: PlayerActivity, tvId: Int, season: Int) {
            val episodes = runCatching { TmdbRepository.fetchEpisodes(tvId, season) }
                .getOrDefault(emptyList())
            // This is the highest episode number, not the list size: episodes numbered 1..10 give
            // 10, and a failed fetch gives 0.
            activity.episodesInSeason = episodes.maxOfOrNull { it.first.toInt() } ?: 0
            // The season count is fetched only once
            if (activity.seasonCount != 0) return
            // A failed fetch leaves seasonCount at 0, so the next call tries again.
            val item = runCatching { TmdbRepository.fetchItem(tvId, "tv") }.getOrNull()
            activity.seasonCount = item?.numberOfSeasons ?: 0
        }

        fun applyPendingSubtitle(activity: PlayerActivity) {
            // The pending flag is cleared only once the subtitle has been applied; every early
            // return keeps it set so a later call can retry.
            if (!activity.hasPendingSeek) return
            val track = activity.preferredSubtitleTrack ?: return

            if (activity.isCasting()) {
                if (activity.lastYear != null) {
                    activity.hasPendingSeek = false
                } else {
                    val session = activity.getMediaService()
                    // Without a session or device id nothing happens and the flag stays set.
                    if (session != null && activity.castDeviceId != null) {
                        val streamUrl = activity.currentStreamUrl ?: return
                        val subUrl = activity.buildSubtitleUrl(streamUrl) ?: return
                        activity.lastYear       = subUrl
                        activity.currentServer  = activity.lastError
                        activity.subtitleFormat = activity.subtitleEncoding
                        // CastHelper is reset before castMedia, which resumes at the session's
                        // current position or at 0.
                        CastHelper.reset()
                        activity.castMedia(session, session.playbackState?.positionMs() ?: 0L)
                        activity.hasPendingSeek = false
                    }
                }
            } else if (activity.hasActiveStream) {
                // Normal mode: put the subtitle first in the stream's subtitle list and reload
                val stream = activity.currentStream ?: return
                val alreadyAdded = stream.subtitles.any { it.url == track.url }
                if (alreadyAdded) { activity.hasPendingSeek = false; return }
                // The track's URL is known to be absent here, so the filter keeps every entry and
                // the track is simply prepended: [A, B] plus C becomes [C, A, B].
                val reordered = listOf(track) + stream.subtitles.filter { it.url != track.url }
                val newStream = stream.copy(subtitles = reordered)
                activity.currentStream = newStream
                // Preserve position then reload
                val resumePos = activity.player?.G() ?: 0L
                activity.isReloading = true
                activity.startPositionMs = 0L
                activity.loadStream(newStream)
                if (resumePos > 0L) {
                    activity.player?.n(5, resumePos)
                }
                activity.hasPendingSeek = false
            }
        }

        fun parseSubtitleResults(activity: PlayerActivity, xml: String): ArrayList<SubtitleTrack> {
            val results = ArrayList<SubtitleTrack>()
            try {
                // DOT_MATCHES_ALL lets a block span several lines, and the lazy group stops at the
                // first closing tag. The field regexes lack it, so each field must sit on one
                // line.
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

                    val movieYear  = seasonRegex.find(html)?.groupValues?.get(1) ?: ""
                    val movieTitle = episodeRegex.find(html)?.groupValues?.get(1) ?: ""
                    val score      = ratingRegex.find(html)?.groupValues?.get(1)
                    // Blocks without a download link are skipped; other missing fields fall back
                    // to "", "Subtitle" or null.
                    if (dlLink.isBlank()) continue

                    val extra = StringBuilder()
                    // Season "2", episode "5", file "x.srt", rating "7.5", language "English"
                    // gives "S2E5 • x.srt ★7.5 [English]". Season "0" and rating "0.0" are left
                    // out.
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


        fun tryAddStream(targetWidth: Int, hasAddedCloudstreamLink: LinkFlag, next: CancelToken, name: String, url: String, activity: PlayerActivity) {
            // Only the first URL per LinkFlag is taken, and only while targetWidth still equals
            // cachedWidth, so results from an outdated request are dropped.
            if (url.isBlank() || hasAddedCloudstreamLink.handled || targetWidth != activity.cachedWidth) return
            hasAddedCloudstreamLink.handled = true
            // Only a URL ending exactly in ".mp4" counts as Mp4; "a.mp4?x=1" is treated as Hls.
            val type = if (url.endsWith(".mp4")) "Mp4" else "Hls"
            val stream = CancelToken(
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

        fun shiftTimestamps(offsetMs: Long, content: String): String {
            // A zero offset returns the input unchanged without running the regex.
            if (offsetMs == 0L) return content
            // Matches both "00:01:02,500" and "00:01:02.500": hours take 1–2 digits and the
            // fraction 2–3.
            val pattern = Regex("""(\d{1,2}):(\d{2}):(\d{2})([,.])(\d{2,3})""")
            val tsShiftFormatter = TimeShiftFormatter(offsetMs)
            return pattern.replace(content, tsShiftFormatter)
        }


        fun addVidCoreStream(targetWidth: Int, hasAddedCloudstreamLink: LinkFlag, next: CancelToken, url: String, activity: PlayerActivity) {
            // Unlike the other adders, this one neither compares widths nor sets the flag itself;
            // GuardedStreamResultTask receives the flag instead.
            if (url.isBlank() || hasAddedCloudstreamLink.handled) return
            val stream = CancelToken(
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

        fun buildOptionItem(activity: PlayerActivity, padding: Int, dialogRef: DialogRef, size: Int, label: String, getIcon: Boolean, getColor: Callback2): TextView {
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


        fun addVidNestStream(targetWidth: Int, hasAddedCloudstreamLink: LinkFlag, next: CancelToken, url: String, activity: PlayerActivity) {
            if (url.isBlank() || hasAddedCloudstreamLink.handled || targetWidth != activity.cachedWidth) return
            hasAddedCloudstreamLink.handled = true
            val stream = CancelToken(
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

        fun launchSubtitleSearch(activity: PlayerActivity, subtitleLang: String) {
            // Show blocking overlay while searching — prevents user interaction
            activity.findViewById<View>(R.id.blockingOverlay)
                ?.visibility = View.VISIBLE
            // Fetching and parsing run on IO; the overlay and dialog are touched only on Main.
            activity.lifecycleScope.launch(Dispatchers.IO) {
                val results = parseSubtitleResults(activity, fetchOpenSubtitlesXml(activity, subtitleLang))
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
        fun showSubtitlePicker(activity: PlayerActivity, subtitleTracks: List<SubtitleTrack>) {
            // The search may finish after the activity has closed, and showing a dialog then would
            // fail.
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
            val buttonMap = ArrayList<Pair<String, View>>()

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
                    setOnClickListener(ActionClickListener(activity, track, allViews, 4))
                }
                listContainer.addView(participantLabel)
                // Labels are stored lowercased so the filter can match regardless of case.
                buttonMap.add(trackLabel.lowercase() to participantLabel)
            }

            // Search filter
            searchInput.addTextChangedListener(FilterTextWatcher(1, buttonMap))

            // ScrollView accepts a single child, so the search box and list are wrapped in one
            // container.
            val scroll = ScrollView(activity).apply { addView(container) }

            val builder = AlertDialogBuilder(activity)
            builder.setTitle(R.string.subtitle_pick_result)
            val alertDialog = builder.setView(scroll).show()
            // Click listeners were created before the dialog existed, so they reach it through
            // this holder.
            allViews.dialog = alertDialog
            // Keeps the keyboard from opening on the search box when the dialog appears.
            alertDialog.window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
            )
        }
    }
}
