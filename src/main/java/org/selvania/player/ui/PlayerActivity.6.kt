package org.selvania.player.ui

import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Rational
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.media3.ui.SubtitleView
import java.io.BufferedReader
import java.io.InputStreamReader
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.selvania.player.R
import unnamed.ActionRunnable
import unnamed.ActivityPlayerBinding
import unnamed.AnimationTiming
import unnamed.AnimatorTools
import unnamed.AppSettings
import unnamed.BaseActivity
import unnamed.CastConnection
import unnamed.CastManager
import unnamed.CastRequest
import unnamed.CastTextStyle
import unnamed.ExternalSubtitle
import unnamed.GestureHelper
import unnamed.ItemComparator
import unnamed.JsonArray
import unnamed.JsonObject
import unnamed.MediaInfo
import unnamed.NextEpisode
import unnamed.PlaybackSession
import unnamed.PlayerRunnable
import unnamed.RemoteClient
import unnamed.StreamSource
import unnamed.SubtitleCandidate
import unnamed.SubtitleStyle
import unnamed.ThreadChecks
import unnamed.TrackManager
import unnamed.VideoPlayer

class PlayerActivity : BaseActivity() {

    companion object {
        @JvmField
        var activeInstance: WeakReference<PlayerActivity>? = null

        @JvmField
        val aspectModeLabels: List<Int> = listOf(
            R.string.aspect_fit,
            R.string.aspect_zoom,
            R.string.aspect_fill
        )
    }

    var mediaInfo: MediaInfo? = null
    var playbackSession: PlaybackSession? = null
    lateinit var binding: ActivityPlayerBinding
    var player: VideoPlayer? = null
    var sourceCheckJob: Job? = null

    // Bumped whenever a new source load starts; pending checks compare against it
    @Volatile
    var loadGeneration: Int = 0
    var currentStreamUrl: String? = null
    var pendingNextEpisode: NextEpisode? = null
    var currentSubtitle: String? = null
    var dismissedNextEpisode: NextEpisode? = null
    var hardErrorRetried = false
    var totalEpisodesInSeason: Int = 0
    var totalSeasons: Int = 0
    var startPositionMs: Long = 0L
    var gestureHelper: GestureHelper? = null
    var currentServer: String? = null
    var castingActive = false
    var hasPendingSeek = false
    var preferredServer: String? = null
    var preferredServerHost: String? = null
    var retryCount: Int = 0
    var nextOverlayShown = false
    var resumePositionMs: Long = 0L
    var loadJob: Job? = null
    var isLocked = false
    var isCastActive = false
    var trackManager: TrackManager? = null
    val sources = ArrayList<StreamSource>()
    var nextServerName: String = ""
    val mainHandler = Handler(Looper.getMainLooper())
    val seenUrls = LinkedHashSet<String>()
    val uiHandler = Handler(Looper.getMainLooper())

    // Right-to-left subtitle languages are left out of the OpenSubtitles results
    val rtlLanguages: Set<String> = setOf("ar", "he", "iw", "fa", "pe", "ur", "ps", "sd", "ug", "yi")
    val controlsTimeoutMs: Long
    val pipPlayPauseAction: String
    val pipPreviousAction: String
    val pipNextAction: String
    var currentProviderIndex: Int = 0

    fun applyCastTextStyle() {
        // Returns silently when there is no connected cast session or no client.
        val session = currentCastConnection() ?: return
        ThreadChecks.requireMainThread()
        val client = session.client ?: return
        try {
            val darkBackground = AppSettings.isSubtitleBackgroundEnabled(this)
            val style = CastTextStyle()
            style.fontScale = AppSettings.prefs(this).getFloat("subtitle_scale", 1.0f)
            style.foregroundColor = AppSettings.prefs(this).getInt("subtitle_color", -1)
            style.backgroundColor = if (darkBackground) Color.argb(180, 0, 0, 0) else Color.argb(1, 0, 0, 0)
            style.windowColor = Color.argb(1, 0, 0, 0)
            style.windowType = 0
            style.edgeType = 1
            style.edgeColor = Color.BLACK
            ThreadChecks.requireMainThread()
            // When the client is not ready, no style request is enqueued.
            if (!client.isReady()) {
                RemoteClient.failedResult()
            } else {
                RemoteClient.enqueue(CastRequest(client, style, 1))
            }
        } catch (e: Throwable) {
            Log.w("PlayerActivity", "cast text style failed: ${e.message}")
        }
    }

    fun updateEpisodeButtons() {
        val info = mediaInfo
        val isEpisode = info != null && info.type == "tv" && info.season != null && info.episode != null
        binding.nextEpisodeButton.visibility = if (isEpisode) View.VISIBLE else View.GONE
        // Previous is hidden on episode 1.
        binding.previousEpisodeButton.visibility =
            if (isEpisode && (info?.episode ?: 1) > 1) View.VISIBLE else View.GONE
    }

    fun applySubtitleStyle() {
        val scale = AppSettings.prefs(this).getFloat("subtitle_scale", 1.0f)
        val background = if (AppSettings.isSubtitleBackgroundEnabled(this)) Color.argb(180, 0, 0, 0) else 0
        val color = AppSettings.prefs(this).getInt("subtitle_color", -1)
        val subtitleView: SubtitleView? = binding.playerView.subtitleView
        if (subtitleView != null) {
            // 0.0533 is SubtitleView's default text-size fraction, scaled by the user setting. For
            // example, scale 1.5 gives about 0.08 of the view height.
            subtitleView.setFractionalTextSize(scale * 0.0533f)
            subtitleView.setStyle(SubtitleStyle(color, background, 0, 1, Color.BLACK, null))
        }
    }

    fun updateNextEpisodeCountdown(remainingMs: Long) {
        if (pendingNextEpisode == null) return
        // Starts the next episode once 20 seconds or less of playback remain. For example, 35000
        // ms remaining shows 15, and anything at or below 20000 ms clamps to 0 and triggers the
        // switch.
        var seconds = ((remainingMs - 20000L) / 1000).toInt()
        if (seconds < 0) seconds = 0
        binding.nextEpisodeCountdown.text = getString(R.string.next_episode_countdown_fmt, seconds)
        if (seconds <= 0) {
            startNextEpisode()
        }
    }

    fun scheduleSourceCheck(delayMs: Long, sourceName: String) {
        // Captures the generation before the delay. If another load bumps loadGeneration
        // meanwhile, this check is stale and is dropped instead of reporting a timeout for the old
        // source.
        val generation = loadGeneration
        // Only one pending source check exists at a time. Scheduling a new one cancels the
        // previous one.
        sourceCheckJob?.cancel(null)
        sourceCheckJob = lifecycleScope.launch(Dispatchers.IO) {
            delay(delayMs)
            if (loadGeneration != generation) return@launch
            withContext(Dispatchers.Main) { onSourceTimeout(sourceName) }
        }
    }

    fun updatePipParams() {
        if (Build.VERSION.SDK_INT >= 26) {
            // Any failure while applying the params is ignored, which leaves the previously set
            // params in place.
            runCatching { setPictureInPictureParams(buildPipParams()) }
        }
    }

    fun buildPipParams(): PictureInPictureParams {
        val width = binding.playerView.width
        val height = binding.playerView.height
        // Uses 16:9 until the player view has been laid out, because a zero width or height cannot
        // form a ratio.
        val rational = if (width > 0 && height > 0) Rational(width, height) else Rational(16, 9)
        val builder = PictureInPictureParams.Builder().setAspectRatio(rational)
        if (Build.VERSION.SDK_INT >= 31) {
            val prefs = applicationContext.getSharedPreferences("selvania_prefs", MODE_PRIVATE)
            // Auto-enter is allowed only while playing and not locked. The preference defaults to
            // on.
            builder.setAutoEnterEnabled(
                prefs.getBoolean("auto_pip", true) && !isLocked && player?.isPlaying() == true
            )
        }
        val playing = player?.isPlaying() == true
        val actions = ArrayList<RemoteAction>()
        val info = mediaInfo
        val isEpisode = info != null && info.type == "tv" && info.season != null && info.episode != null
        if (isEpisode) {
            // Action order is Previous, Play/Pause, Next. Previous is offered only after episode
            // 1. Each action has its own request code (7, 8, 9).
            if ((info?.episode ?: 1) > 1) {
                actions.add(createPipAction(this, 8, pipPreviousAction, R.drawable.ic_skip_previous, "Previous"))
            }
        }
        val icon = if (playing) R.drawable.ic_pause else R.drawable.ic_play
        val title = if (playing) "Pause" else "Play"
        actions.add(createPipAction(this, 7, pipPlayPauseAction, icon, title))
        if (isEpisode) {
            actions.add(createPipAction(this, 9, pipNextAction, R.drawable.ic_skip_next, "Next"))
        }
        builder.setActions(actions)
        return builder.build()
    }

    fun updatePlayPauseIcon() {
        binding.playPauseButton.setImageResource(
            if (player?.isPlaying() == true) R.drawable.ic_pause else R.drawable.ic_play
        )
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(AppSettings.wrapContext(base))
    }

    fun updateServersLabel() {
        val hasSources = sources.isNotEmpty()
        binding.serversLabel.visibility = if (hasSources) View.VISIBLE else View.GONE
        if (hasSources) {
            // Counts distinct server names, not individual sources.
            val serverCount = sources.distinctBy { it.serverName }.size
            binding.serversLabel.text = getString(R.string.servers_label, serverCount)
        }
        // The divider shows only when both the label and the controls bar are visible.
        binding.serversDivider.visibility =
            if (hasSources && binding.controlsBar.visibility == View.VISIBLE) View.VISIBLE else View.GONE
    }

    fun hideNextEpisodeOverlay(remember: Boolean) {
        if (remember) {
            // With remember set, the dismissed episode is kept in dismissedNextEpisode before the
            // pending one is cleared.
            pendingNextEpisode?.let { dismissedNextEpisode = it }
        }
        pendingNextEpisode = null
        // Cancels any running animation first, so it cannot keep changing the overlay after it is
        // hidden.
        binding.nextEpisodeOverlay.animate().cancel()
        binding.nextEpisodeOverlay.visibility = View.GONE
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (isLocked) {
            // While locked only the visible unlock overlay receives touches
            if (binding.unlockOverlay.visibility == View.VISIBLE && !(binding.unlockOverlay.alpha < 0.01f)) {
                return super.dispatchTouchEvent(ev)
            }
            // The overlay is revealed on ACTION_UP, so it appears once per tap rather than on
            // every move event.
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

    fun currentCastConnection(): CastConnection? {
        var connection: CastConnection? = null
        try {
            // Any failure from the cast framework is treated as having no session.
            val current = CastManager.getInstance(applicationContext).sessionManager().currentSession()
            if (current != null && current.isConnected()) {
                connection = current
            }
        } catch (_: Throwable) {
            // Cast is unavailable on this device
        }
        return connection
    }

    fun advanceEpisode(season: Int, episode: Int) {
        val episodes = totalEpisodesInSeason
        // A count of 0 means the season size is unknown, so the next episode number is tried
        // without a bounds check.
        if (episodes == 0) {
            playEpisode(season, episode + 1)
        } else if (episode < episodes) {
            playEpisode(season, episode + 1)
        } else {
            // After the last episode of a season, playback moves to episode 1 of the next season
            // only when the season total is known. For example, season 2 of 3 at episode 10 of 10
            // plays (3, 1). Season 3 of 3 shows the finished message.
            val seasons = totalSeasons
            if (seasons > 0 && season < seasons) {
                playEpisode(season + 1, 1)
            } else {
                Toast.makeText(this, getString(R.string.series_finished), Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun refreshOnUiThread() {
        runOnUiThread(PlayerRunnable(this, 3))
    }

    fun enterPip(goHome: Boolean) {
        if (Build.VERSION.SDK_INT < 26) return
        // Picture-in-picture is never entered while controls are locked.
        if (isLocked) return
        prepareForPip()
        val params = buildPipParams()
        val result = runCatching { enterPictureInPictureMode(params) }
        // Goes to the home screen only when entering picture-in-picture did not throw.
        if (result.isSuccess && goHome) {
            runCatching {
                val intent = Intent(Intent.ACTION_MAIN)
                intent.addCategory(Intent.CATEGORY_HOME)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        }
    }

    fun fetchOpenSubtitles(): List<ExternalSubtitle> {
        val info = mediaInfo ?: return emptyList()
        // Adds the "tt" prefix when it is missing, so "1234567" becomes "tt1234567". A blank or
        // missing id falls back to fallbackImdbId.
        var imdbId = info.imdbId
            ?.takeIf { !it.isBlank() }
            ?.let { if (!it.startsWith("tt", false)) "tt$it" else it }
        if (imdbId == null || imdbId.isBlank()) {
            imdbId = fallbackImdbId(info)
        }
        if (imdbId != null && !imdbId.isBlank()) {
            val season = info.season
            val episode = info.episode
            // Episodes use "series/tt…:season:episode", for example "series/tt1234567:2:5".
            // Anything else uses "movie/tt…".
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
                // A non-200 status, a network error, or a timeout after 12 s each yield an empty
                // list.
                if (connection.responseCode != 200) {
                    Log.w("PlayerActivity", "OpenSubs v3 ${connection.responseCode}")
                    return emptyList()
                }
                BufferedReader(InputStreamReader(connection.inputStream, Charsets.UTF_8), 8192).use { it.readText() }
            } catch (e: Throwable) {
                Log.w("PlayerActivity", "OpenSubs v3 failed: ${e.message}")
                return emptyList()
            }
            var subtitles: JsonArray? = null
            try {
                subtitles = JsonObject(body).optJsonArray("subtitles")
            } catch (_: Throwable) {
                // Malformed response is treated as no subtitles
            }
            if (subtitles == null) return emptyList()
            // Insertion order keeps languages in the order they first appear in the response.
            val byLanguage = LinkedHashMap<String, MutableList<SubtitleCandidate>>()
            val count = subtitles.values.size
            for (i in 0 until count) {
                val entry = subtitles.opt(i) as? JsonObject
                if (entry != null) {
                    val subtitleUrl = entry.optString("url", "")
                    if (!subtitleUrl.isBlank()) {
                        // The language code is lowercased before normalizing. Entries with a blank
                        // URL or blank language, and right-to-left languages, are skipped.
                        val language = normalizeLanguage(entry.optString("lang", "").lowercase())
                        if (!language.isBlank() && !rtlLanguages.contains(language)) {
                            // A missing or non-numeric "g" counts as weight 0.
                            val weight = entry.optString("g", "").toIntOrNull() ?: 0
                            byLanguage.getOrPut(language) { ArrayList() }.add(SubtitleCandidate(subtitleUrl, weight))
                        }
                    }
                }
            }
            // At most two subtitles per language, in the comparator's order
            val result = ArrayList<ExternalSubtitle>()
            for ((language, candidates) in byLanguage) {
                for (candidate in candidates.sortedWith(ItemComparator(20)).take(2)) {
                    result.add(ExternalSubtitle(languageLabel(language), language, candidate.url, "", "", ""))
                }
            }
            return result
        }
        return emptyList()
    }

    fun showSeekFeedback(text: String, backward: Boolean) {
        val view: TextView = binding.seekFeedback
        view.text = text
        // Feedback is shifted a quarter of the screen width toward the seek direction. For
        // example, a 1080 px wide screen puts backward feedback 270 px left of center.
        val offset = resources.displayMetrics.widthPixels / 4.0f
        view.translationX = if (backward) -offset else offset
        // Cancels a fade left over from the previous seek before making the view fully visible
        // again.
        view.animate().cancel()
        view.translationZ = 1000.0f
        view.bringToFront()
        view.alpha = 1.0f
        view.visibility = View.VISIBLE
        // The text stays fully visible for the adjusted 500 ms delay, then fades out over 180 ms.
        val animator = view.animate().alpha(0.0f).setStartDelay(AnimationTiming.adjust(500L))
        AnimatorTools.withDuration(animator, 180L)
            .setInterpolator(AccelerateInterpolator())
            .withEndAction(ActionRunnable(20, view))
            .start()
    }

    fun playNextEpisode() {
        val info = mediaInfo ?: return
        if (info.type == "tv") {
            val season = info.season
            if (season != null) {
                val episode = info.episode
                if (episode != null) {
                    val tmdbId = info.tmdbId?.toIntOrNull()
                    // Episode count of the season is not known yet: load it first
                    if (totalEpisodesInSeason <= 0 && tmdbId != null) {
                        lifecycleScope.launch {
                            loadEpisodeCounts(tmdbId, season)
                            advanceEpisode(season, episode)
                        }
                        return
                    }
                    advanceEpisode(season, episode)
                }
            }
        }
    }
}
