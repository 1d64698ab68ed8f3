package org.selvania.player.ui

import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.GestureDetector
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import java.util.Arrays
import java.util.Locale
import java.util.regex.Pattern
import org.selvania.player.R
import unnamed.ActivityHolder
import unnamed.ArrayUtils
import unnamed.ArrayUtils2
import unnamed.AspectMode
import unnamed.BlankChecks
import unnamed.CancelToken
import unnamed.Checks
import unnamed.CollectionUtils
import unnamed.ContextHelpers
import unnamed.CoroutineJob
import unnamed.CoroutineLauncher
import unnamed.DelayedCastStarter
import unnamed.DelayedRunnable
import unnamed.HlsProxyServer
import unnamed.HttpHeader
import unnamed.MapUtils
import unnamed.MathUtils
import unnamed.MediaInfo2
import unnamed.PlaybackController
import unnamed.PlaybackController3
import unnamed.PlayerActivityTask
import unnamed.PlayerControlsBinding
import unnamed.ReceiverCompat
import unnamed.ReceiverCompatLegacy
import unnamed.RenderErrorTask
import unnamed.SessionState
import unnamed.StringConcat
import unnamed.StringUtils
import unnamed.SubtitleTrack2
import unnamed.TextEncoding

class PlayerActivity : ActivityHolder() {

    lateinit var binding: PlayerControlsBinding
    var player: PlaybackController? = null
    var playbackController: PlaybackController3? = null
    var currentTitle = ""
    var lastTitle: String? = null
    var lastYear: String? = null
    var language = ""

    // Request counter; results from an older request are discarded
    @Volatile var cachedWidth = 0

    var cueListener: CoroutineJob? = null
    var applyJob: CoroutineJob? = null

    var preferredTrack: SubtitleTrack2? = null
    var castUrl: String? = null
    var currentSubtitle: String? = null
    var subtitleOffsetMs = 0L

    var currentServer: String? = null
    var currentStream: CancelToken? = null
    val pipToggleAction: String
    val pipPrevAction: String
    val initialUrl: String

    var isControlsVisible = false
    var hasActiveStream = false
    var controlsShown = false

    var startPositionMs: Long = 0
    var nextEpisodeIndex: Int = 0
    var autoPlayPending: Boolean = false
    var isAutoRotating: Boolean = false
    var orientationLock: Int = 0
    var scaleType: AspectMode = AspectMode.NONE
    var castingActive = false
    var mediaInfo: MediaInfo2? = null
    var webView: WebView? = null
    var gestureDetector: GestureDetector? = null
    var sessionState: SessionState? = null

    val mainHandler2 = Handler(Looper.getMainLooper())
    val seekHandler = Handler(Looper.getMainLooper())

    val periodicUpdateTask = DelayedRunnable(this, 1)

    fun applyStream(stream: CancelToken, epoch: Int) {
        // Results from an older request are dropped here, so the rest of this method only ever
        // applies the stream for the latest request counter value.
        if (epoch != cachedWidth) {
            Log.d("PlayerActivity", "Discarding stale stream from epoch $epoch (current=$cachedWidth)")
            return
        }
        cueListener?.cancel(null)
        webView?.let { wv ->
            // Silence the page's own video and request its subtitle tracks
            wv.evaluateJavascript(
                "document.querySelectorAll('video').forEach(v=>{v.muted=true;v.pause();}); document.querySelectorAll('track').forEach(t=>{if(t.src) fetch(t.src);});",
                null
            )
            // This is only posted when a WebView exists. It carries the epoch, so a later request
            // can tell it is stale.
            mainHandler2.postDelayed(RenderErrorTask(this, epoch), 4000L)
        }
        val startPosition = startPositionMs
        hasActiveStream = false
        controlsShown = false
        binding.controls.visibility = View.INVISIBLE
        val track = preferredTrack
        // The preferred subtitle track goes first in the list unless a track with the same URL is
        // already present, which stops duplicates across retries.
        val resolved = when {
            track == null -> stream
            stream.tracks.any { it.url == track.url } -> stream
            else -> CancelToken.copyWithTracks(stream, CollectionUtils.plus(Checks.singletonList(track), stream.tracks))
        }
        currentStream = resolved
        binding.titleText.text = if (!BlankChecks.isBlank(language)) language else stream.name
        val format = currentTitle.ifEmpty { getString(R.string.status_trying_fmt) }
        // The format gets exactly one argument, the stream name. A custom currentTitle with more
        // placeholders than that would fail here.
        val status = String.format(format, *Arrays.copyOf(arrayOf<Any>(stream.name), 1))
        if (binding.nextPrompt.visibility == View.VISIBLE) binding.subStatus.text = status
        if (isPlaying()) binding.castStatus.text = status
        applyJob?.cancel(null)
        // The previous starter job is cancelled first so that only one start runs at a time. The
        // new one gets the epoch and the position captured above, so its own staleness check and
        // its seek do not depend on later field changes.
        applyJob = CoroutineLauncher.launch(ContextHelpers.lifecycleScope(this), null, DelayedCastStarter(epoch, this, startPosition, null), 3)
    }

    fun updateMiniPlayerLayout() {
        val density = resources.displayMetrics.density
        val isLandscape = resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        val params = binding.miniPlayer.layoutParams as? FrameLayout.LayoutParams ?: return
        // Sizes are in dp and converted to pixels. At density 2.0 the width is 400 px.
        params.width = (200 * density).toInt()
        if (isLandscape) {
            params.gravity = android.view.Gravity.END or android.view.Gravity.TOP
            params.topMargin = (74 * density).toInt()
            // The same params object is reused, so the margins on the side not in use are reset to
            // zero.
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
        binding.miniPlayer.layoutParams = params
    }

    fun buildSubtitleUrl(subtitle: String): String? {
        var text = subtitle
        val base = castUrl ?: return null
        val slash = StringUtils.indexOfChar(base, '/', 0, 6)
        val baseUrl = if (slash != -1) base.substring(0, slash) else base
        val offset = subtitleOffsetMs
        // The offset is applied before format detection and conversion, so it works on the
        // subtitle text as received.
        if (offset != 0L) text = applySubtitleOffset(offset, text)
        // Leading whitespace is ignored when looking for the WEBVTT header. Text without it is
        // treated as SRT.
        val vtt = BlankChecks.startsWith(StringUtils.trimStart(text).toString(), "WEBVTT", false)
        if (!vtt) {
            // Convert SRT to WebVTT and strip formatting tags
            val withoutBom = BlankChecks.replace(text, "\ufeff", "")
            // SRT uses a comma before milliseconds and WebVTT uses a dot, e.g. 00:01:02,500
            // becomes 00:01:02.500.
            val pattern = Pattern.compile("(\\d{2}:\\d{2}:\\d{2}),(\\d{3})")
            val regex = pattern.matcher(withoutBom).replaceAll("$1.$2")
            // Hour fields of three or more digits are capped, e.g. "100:05:00.000" becomes
            // "99:05:00.000".
            val pattern1 = Pattern.compile("(\\d{3,}):")
            val regex2 = pattern1.matcher(regex).replaceAll("99:")
            // This removes <i>, <b>, <u> and <c> tags, both opening and closing.
            val pattern2 = Pattern.compile("<[/]?[ibuc]>")
            val matcher3 = pattern2.matcher(regex2).replaceAll("")
            val pattern3 = Pattern.compile("<font.*?>")
            val matcher = pattern3.matcher(matcher3).replaceAll("")
            val pattern4 = Pattern.compile("</font>")
            val matcher2 = pattern4.matcher(matcher).replaceAll("")
            text = StringConcat.concat("WEBVTT\n\n", StringUtils.trim(matcher2).toString(), "\n")
        }
        val bytes = text.toByteArray(TextEncoding.charset)
        // Only one subtitle is held at a time, and each call replaces the previous bytes.
        HlsProxyServer.subtitleBytes = bytes
        // Incrementing orientationLock gives every call a distinct URL (?v=1, ?v=2, …), so the new
        // subtitle is not mistaken for the previous one.
        return baseUrl + "/subtitle.vtt?v=" + ++orientationLock
    }

    fun readScreenBrightness(): Float {
        var brightness = 0.5f
        try {
            // The system value (0–255, default 128 if missing) is scaled and clamped. 128 gives
            // about 0.502, and 5 gives 0.0196, which is raised to 0.05. Any failure returns 0.5.
            brightness = MathUtils.coerceIn(Settings.System.getInt(contentResolver, "screen_brightness",
                128) / 255.0f, 0.05f, 1f)
        } catch (_: Throwable) {}
        return brightness
    }

    fun registerPlaybackReceiver() {
        val sdkVersion = Build.VERSION.SDK_INT
        // Before API 26 this does nothing. The null check makes repeated calls register only once.
        if (sdkVersion < 26 || playbackController != null) return
        this.playbackController = PlaybackController3(3, this)
        val filter = IntentFilter()
        filter.addAction(pipToggleAction)
        filter.addAction(pipPrevAction)
        filter.addAction(initialUrl)
        val receiver = playbackController
        when {
            sdkVersion >= 33 -> ReceiverCompat.registerReceiverCompat(this, receiver, filter, null, null, 4)
            sdkVersion >= 26 -> ReceiverCompatLegacy.registerReceiverCompat(this, receiver, filter, null, null, 4)
            else -> registerReceiver(receiver, filter, ContextHelpers.receiverPermission(this), null)
        }
    }

    fun releasePlayer() {
        player?.release()
        player = null
        // The view is detached after release so it holds no released player.
        binding.playerView.setPlayer(null)
    }

    fun scheduleControlsHide() {
        // This clears every pending callback on mainHandler2, including a RenderErrorTask posted
        // by applyStream, not just an earlier hide.
        mainHandler2.removeCallbacksAndMessages(null)
        // While playing, no hide is scheduled.
        if (isPlaying()) return
        mainHandler2.postDelayed(PlayerActivityTask(this, 2), 3500L)
    }

    fun saveResumePosition() {
        if (!ArrayUtils2.preferences(this).getBoolean("resume_playback", true)) return
        val key = currentSubtitle ?: return
        val activePlayer = player ?: return
        val position = activePlayer.currentPosition()
        val duration = activePlayer.duration()
        // A position is saved only after 30 s have played and more than 30 s remain. With a 600000
        // ms duration, 580000 is not saved. An unknown duration (<= 0) only needs the first
        // condition.
        if (position > 30000L && (duration <= 0L || position < duration - 30000))
            ArrayUtils2.preferences(this).edit().putLong("resume_$key", position).apply()
    }

    companion object {
        @JvmField
        val aspectModeLabels = ArrayUtils.asList(arrayOf(R.string.aspect_fit, R.string.aspect_zoom, R.string.aspect_fill))

        @JvmStatic
        fun getLanguageDisplayName(langCode: String): String {
            val locale = Locale.ROOT
            val lowered = langCode.lowercase(locale)
            val trimmed = StringUtils.trim(lowered).toString()
            // A blank code, after trimming, returns "Unknown".
            if (BlankChecks.isBlank(trimmed)) return "Unknown"
            val map = MapUtils.mapOf(arrayOf(
                HttpHeader("en", "English"), HttpHeader("nl", "Nederlands"), HttpHeader("de", "Deutsch"),
                HttpHeader("fr", "Français"), HttpHeader("es", "Español"), HttpHeader("it", "Italiano"),
                HttpHeader("pt", "Português"), HttpHeader("ru", "Русский"), HttpHeader("ar", "العربية"),
                HttpHeader("zh", "中文"), HttpHeader("ja", "日本語"), HttpHeader("ko", "한국어"),
                HttpHeader("tr", "Türkçe"), HttpHeader("pl", "Polski"), HttpHeader("sv", "Svenska"),
                HttpHeader("no", "Norsk"), HttpHeader("da", "Dansk"), HttpHeader("fi", "Suomi"),
                HttpHeader("fa", "فارسی"), HttpHeader("pe", "فارسی"), HttpHeader("he", "עברית"),
                HttpHeader("iw", "עברית"), HttpHeader("hi", "हिन्दी"), HttpHeader("id", "Indonesia"),
                HttpHeader("vi", "Tiếng Việt"), HttpHeader("th", "ไทย"), HttpHeader("uk", "Українська"),
                HttpHeader("ro", "Română"), HttpHeader("cs", "Čeština"), HttpHeader("hu", "Magyar"),
                HttpHeader("el", "Ελληνικά"), HttpHeader("bg", "Български"), HttpHeader("hr", "Hrvatski"),
                HttpHeader("sr", "Српски"), HttpHeader("sk", "Slovenčina"), HttpHeader("sl", "Slovenščina"),
                HttpHeader("et", "Eesti"), HttpHeader("lt", "Lietuvių"), HttpHeader("lv", "Latviešu"),
                HttpHeader("ca", "Català"), HttpHeader("ms", "Melayu"), HttpHeader("fil", "Filipino"),
                HttpHeader("sp", "Español"), HttpHeader("al", "Shqip"), HttpHeader("sq", "Shqip"),
                HttpHeader("is", "Íslenska"), HttpHeader("ga", "Gaeilge"), HttpHeader("mt", "Malti"),
                HttpHeader("mk", "Македонски"), HttpHeader("be", "Беларуская"), HttpHeader("az", "Azərbaycan"),
                HttpHeader("ka", "ქართული"), HttpHeader("hy", "Հայերեն"), HttpHeader("kk", "Қазақ"),
                HttpHeader("bn", "বাংলা"), HttpHeader("ta", "தமிழ்"), HttpHeader("te", "తెలుగు"),
                HttpHeader("ml", "മലയാളം"), HttpHeader("si", "සිංහල"), HttpHeader("km", "ខ្មែរ"),
                HttpHeader("my", "မြန်မာ"), HttpHeader("sw", "Kiswahili"),
            ))
            val fullName = map[trimmed]
            if (fullName != null) return fullName
            // Codes other than two letters are mapped first, e.g. "ger" becomes "de" and "xyz"
            // becomes "xy".
            val shortCode = if (trimmed.length == 2) trimmed else toTwoLetterLanguage(trimmed)
            return try {
                val name = Locale(shortCode).getDisplayLanguage(Locale.ENGLISH)
                // Locale returns the code itself when it has no name, and in that case the
                // upper-cased input is shown.
                if (BlankChecks.isBlank(name) || name.equals(shortCode, ignoreCase = true))
                    trimmed.uppercase(Locale.ROOT)
                else name.replaceFirstChar { it.uppercase(locale) }
            } catch (_: Throwable) {
                trimmed.uppercase(Locale.ROOT)
            }
        }

        @JvmStatic
        fun toTwoLetterLanguage(code: String): String {
            // Two-letter input is returned unchanged. Lookup is case-sensitive against lowercase
            // keys.
            if (code.length == 2) return code
            val codes = MapUtils.mapOf(arrayOf(
                HttpHeader("eng", "en"), HttpHeader("dut", "nl"), HttpHeader("nld", "nl"),
                HttpHeader("ger", "de"), HttpHeader("deu", "de"), HttpHeader("fre", "fr"),
                HttpHeader("fra", "fr"), HttpHeader("spa", "es"), HttpHeader("ita", "it"),
                HttpHeader("por", "pt"), HttpHeader("pob", "pt"), HttpHeader("rus", "ru"),
                HttpHeader("ara", "ar"), HttpHeader("chi", "zh"), HttpHeader("zho", "zh"),
                HttpHeader("jpn", "ja"), HttpHeader("kor", "ko"), HttpHeader("tur", "tr"),
                HttpHeader("pol", "pl"), HttpHeader("swe", "sv"), HttpHeader("nor", "no"),
                HttpHeader("dan", "da"), HttpHeader("fin", "fi"), HttpHeader("ell", "el"),
                HttpHeader("gre", "el"), HttpHeader("heb", "he"), HttpHeader("hin", "hi"),
                HttpHeader("ces", "cs"), HttpHeader("cze", "cs"), HttpHeader("hun", "hu"),
                HttpHeader("ron", "ro"), HttpHeader("rum", "ro"), HttpHeader("ukr", "uk"),
                HttpHeader("vie", "vi"), HttpHeader("tha", "th"), HttpHeader("ind", "id"),
                HttpHeader("slv", "sl"), HttpHeader("slo", "sk"), HttpHeader("srp", "sr"),
                HttpHeader("hrv", "hr"), HttpHeader("bul", "bg"), HttpHeader("cat", "ca"),
                HttpHeader("ice", "is"), HttpHeader("isl", "is"), HttpHeader("rum", "ro"),
            ))
            // An unmapped code falls back to its first two characters. A code shorter than two is
            // returned whole.
            return codes[code] ?: StringUtils.take(code, 2)
        }
    }
}
