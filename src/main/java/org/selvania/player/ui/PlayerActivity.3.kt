package org.selvania.player.ui

import android.app.PendingIntent
import android.app.RemoteAction
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Icon
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import java.net.URL
import java.util.concurrent.TimeUnit
import org.selvania.player.R
import unnamed.ActivityHolder
import unnamed.AlertDialogBuilder
import unnamed.BlankChecks
import unnamed.CheckedChangeDispatcher
import unnamed.ClickDispatcher
import unnamed.ColorClickListener
import unnamed.ControlsController
import unnamed.DialogRef
import unnamed.JsonArrayWrapper
import unnamed.JsonObjectWrapper
import unnamed.LogUtils
import unnamed.MediaInfo
import unnamed.OptionClickListener
import unnamed.PlaybackTask
import unnamed.PlayerControlsBinding
import unnamed.PlayerSession
import unnamed.PrefUtils
import unnamed.RemoteActionSupport
import unnamed.ResetClickListener
import unnamed.SeekCallback
import unnamed.StreamCandidate
import unnamed.StringUtils
import unnamed.SubtitleBgCheckBox
import unnamed.SubtitleScaleListener
import unnamed.SubtitleTrack
import unnamed.VideoPlayer
import unnamed.WrappedCallback

class PlayerActivity : ActivityHolder() {

    var autoPlayPending = false
    lateinit var binding: PlayerControlsBinding
    var player: VideoPlayer? = null
    var isInPictureInPicture = false
    @Volatile
    var retryCount = 0
    var currentStream: StreamCandidate? = null
    @Volatile
    var loadGeneration = 0
    var currentIndex = 0
    var playerSession: PlayerSession? = null
    var selectedOption: Pair<Any?, Any?>? = null
    var startPositionMs = 0L
    var controlsController: ControlsController? = null
    var mediaTitle: String? = null
    var resumeHandled = false
    var resumePosition = 0L
    var subtitlesEnabled = false
    var controlsLocked = false
    var mediaId: String? = null
    var currentStreamUrl: String? = null
    var aspectMode = 0
    var subtitleLanguage: String? = null
    var subtitleOffsetMs = 0L
    var isBuffering = false
    var playbackTask: PlaybackTask? = null
    var lastSaveTimeMs = 0L
    var userPaused = false
    val candidates = ArrayList<StreamCandidate>()
    var streamTitle = ""
    var streamLabel = ""
    val triedUrls = LinkedHashSet<String>()
    var pendingSeekMs = -1L

    // Language codes written right to left
    val rtlLanguages = setOf("ar", "he", "iw", "fa", "pe", "ur", "ps", "sd", "ug", "yi")
    var speedIndex = 0

    companion object {
        private const val TAG = "PlayerActivity"

        val aspectModeLabels = listOf(R.string.aspect_fit, R.string.aspect_zoom, R.string.aspect_fill)

        @JvmStatic
        fun showSubtitleStyleDialog(activity: PlayerActivity) {
            // Showing a dialog on a finishing or destroyed activity fails with a bad window token,
            // so this bails out first.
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
            // 1 is LinearLayout.VERTICAL.
            c.orientation = 1
            c.setPadding((22 * dp).toInt(), (4 * dp).toInt(), (22 * dp).toInt(), (8 * dp).toInt())

            // Size
            c.addView(createSectionHeader(activity, dp, activity.getString(R.string.subtitle_style_size)))
            val prefs = activity.applicationContext.getSharedPreferences("selvania_prefs", Context.MODE_PRIVATE)
            val currentScale = prefs.getFloat("subtitle_scale", 1.0f)
            val sizeRg = RadioGroup(activity).apply { orientation = LinearLayout.VERTICAL }
            sizes.forEach { (scale, labelRes) ->
                sizeRg.addView(RadioButton(activity).apply {
                    id = View.generateViewId()
                    setText(labelRes)
                    setTextColor(Color.WHITE)
                    // Scales are compared with a 0.01 tolerance because the stored float may not
                    // equal the literal exactly. A stored scale matching none of the sizes leaves
                    // no button checked.
                    isChecked = Math.abs(scale - currentScale) < 0.01f
                    setOnClickListener(SubtitleScaleListener(activity, scale))
                })
            }
            c.addView(sizeRg)

            // Background
            val bgCb = SubtitleBgCheckBox(activity, null).apply {
                text = activity.getString(R.string.subtitle_style_bg)
                isChecked = PrefUtils.isSubtitleBackgroundEnabled(activity)
                setTextColor(Color.WHITE)
                setPadding(0, (8 * dp).toInt(), 0, (8 * dp).toInt())
                setOnCheckedChangeListener(CheckedChangeDispatcher(activity, 1))
            }
            c.addView(bgCb)

            // Color
            c.addView(createSectionHeader(activity, dp, activity.getString(R.string.subtitle_style_color)))
            val savedColor = PrefUtils.prefs(activity)
                .getInt("subtitle_color", Color.WHITE)
            val colorRg = RadioGroup(activity).apply { orientation = LinearLayout.VERTICAL }
            colors.forEach { (color, labelRes) ->
                colorRg.addView(RadioButton(activity).apply {
                    id = View.generateViewId()
                    setText(labelRes)
                    setTextColor(color)
                    // Colors need an exact match, so any saved color outside this list leaves no
                    // option checked.
                    isChecked = color == savedColor
                    setOnClickListener(ColorClickListener(color, 1, activity))
                })
            }
            c.addView(colorRg)

            val scrollView = ScrollView(activity).apply { addView(c) }

            val builder = AlertDialogBuilder(activity)
            builder.title(R.string.subtitle_style_title)
            builder.setView(scrollView)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }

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
            val allGroups = player.currentTracks.groups
            // Track type 1: audio
            val audioCount = if (allGroups.isEmpty()) 0 else allGroups.count { it.trackGroup.type == 1 && it.length > 0 }
            // Detect HLS: check stream URL (.m3u8) OR source type hint
            val isHls = activity.currentStream?.url?.let { StringUtils.hasPart(it, ".m3u8", false) } == true ||
                BlankChecks.sameText(activity.currentStream?.format, "Hls")

            // Track type 2: video
            val videoTrackCount = allGroups.firstOrNull { it.trackGroup.type == 2 }?.length ?: 0

            // Subtitle button: always visible
            activity.binding.subtitleButton.setVisibility(View.VISIBLE)
            // Audio button: only visible when 2+ audio tracks
            activity.binding.audioButton.setVisibility(if (audioCount > 1) View.VISIBLE else View.GONE)
            // For HLS the quality button shows even when only one video track is listed.
            activity.binding.qualityButton.setVisibility(if (videoTrackCount > 1 || isHls) View.VISIBLE else View.GONE)
        }

        @JvmStatic
        fun showSubtitleSyncDialog(activity: PlayerActivity) {
            val url = activity.currentStreamUrl
            // The sync dialog needs a loaded stream. Without one, it explains this in a toast and
            // opens nothing.
            if (url == null) {
                Toast.makeText(activity, R.string.subtitle_need_load, Toast.LENGTH_SHORT).show()
                return
            }

            val tv = TextView(activity).apply {
                textSize = 18f
                gravity = Gravity.CENTER
                setTextColor(Color.WHITE)
                setPadding(0, 24, 0, 8)
                // The offset is shown in seconds, so 1500 ms is passed as 1.5.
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

            val builder = AlertDialogBuilder(activity)
            builder.title(R.string.subtitle_sync_title)
            val withView = builder.setView(layout)
            val resetListener = ResetClickListener(activity, 0)
            // Neutral "reset" button
            val params = withView.params
            // Reset sits on the neutral button. OK has no listener and only closes the dialog.
            params.neutralButtonText = params.context.getText(R.string.subtitle_sync_reset)
            params.neutralButtonListener = resetListener
            withView.setPositiveButton(android.R.string.ok, null)
                .show()
        }

        @JvmStatic
        fun playNextCandidate(activity: PlayerActivity) {
            // While casting, the local player position is meaningless, so the stored resume
            // position is used. A position of 0 keeps the earlier startPositionMs.
            val pos = if (activity.isCasting()) activity.resumePosition
                      else activity.player?.currentPosition ?: 0L
            if (pos > 0) activity.startPositionMs = pos
            if (activity.isCasting()) activity.autoPlayPending = true
            // Both counters rise and the player stops even when autoplay is off or no candidate
            // remains.
            activity.retryCount++
            activity.loadGeneration++
            activity.player?.stop()
            // A missing preference counts as enabled. When disabled, the user sees the same "no
            // streams" error as when the list is exhausted.
            val autoplayEnabled = activity.applicationContext
                .getSharedPreferences("selvania_prefs", Context.MODE_PRIVATE)
                .getBoolean("autoplay_next", true)
            if (!autoplayEnabled) {
                activity.showError(activity.getString(R.string.no_streams_found))
                activity.updateServersLabel()
                return
            }
            val nextIdx = activity.currentIndex + 1
            // currentIndex only advances when a later candidate exists. After the last one fails
            // it stays on that last index.
            if (nextIdx < activity.candidates.size) {
                Log.d("PlayerActivity", "Cycling to next candidate: ${activity.candidates[nextIdx].name}")
                activity.currentIndex = nextIdx
                activity.loadServer(activity.currentIndex)
            } else {
                activity.showError(activity.getString(R.string.no_streams_found))
                activity.updateServersLabel()
            }
        }

        @JvmStatic
        fun formatTime(ms: Long): String {
            // Worked values: 3_725_000 ms gives "1:02:05" and 65_000 ms gives "01:05". Hours are
            // not wrapped at 24.
            val h = TimeUnit.MILLISECONDS.toHours(ms)
            val m = TimeUnit.MILLISECONDS.toMinutes(ms) % 60
            val s = TimeUnit.MILLISECONDS.toSeconds(ms) % 60
            return if (h > 0) String.format("%d:%02d:%02d", h, m, s)
            else String.format("%02d:%02d", m, s)
        }

        /** Builds a key for the media: its id, or title and year, plus season and episode when both are known. */
        @JvmStatic
        fun buildSubtitleKey(info: MediaInfo?, deepLink: String): String =
            if (info != null) {
                // The key prefers externalId, then altId, then title and year. A null year still
                // leaves the underscore, giving "Title_". With season 1 and episode 2 the key ends
                // in ":s1e2". Season or episode alone adds nothing.
                val prefix = info.externalId ?: info.altId ?: "${info.title}_${info.year ?: ""}"
                if (info.season != null && info.episode != null) "$prefix:s${info.season}e${info.episode}" else prefix
            } else "url:${deepLink.hashCode()}"

        @JvmStatic
        fun createOptionView(
            activity: PlayerActivity, dp: Int, dialogRef: DialogRef,
            defaultIcon: Int, label: String, isSelected: Boolean, listener: () -> Unit
        ): TextView {
            return TextView(activity).apply {
                text = label
                // The selected option is drawn in white, and the check icon replaces defaultIcon.
                setTextColor(if (isSelected) Color.WHITE else Color.parseColor("#CCCCCC"))
                textSize = 16f
                setPadding(dp, dp, dp, dp)
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                    if (isSelected) R.drawable.ic_check else defaultIcon, 0, 0, 0
                )
                compoundDrawablePadding = dp
                val tv = TypedValue()
                // The theme's selectable background gives touch and focus feedback. Being
                // focusable lets key and remote navigation reach the option.
                context.theme.resolveAttribute(android.R.attr.selectableItemBackground, tv, true)
                setBackgroundResource(tv.resourceId)
                isClickable = true
                isFocusable = true
                setOnClickListener(OptionClickListener(listener, dialogRef, 0))
            }
        }

        @JvmStatic
        fun createRemoteAction(activity: PlayerActivity, requestCode: Int, action: String, iconRes: Int, label: String): RemoteAction {
            RemoteActionSupport.prepare()
            // The package restriction delivers the broadcast only to this app.
            val intent = Intent(action).setPackage(activity.packageName)
            // FLAG_IMMUTABLE is required for PendingIntents on newer Android releases.
            // FLAG_UPDATE_CURRENT reuses an existing intent with the same request code and action,
            // so each action needs its own request code.
            val pendingIntent = PendingIntent.getBroadcast(activity, requestCode, intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            return RemoteAction(Icon.createWithResource(activity, iconRes), label, label, pendingIntent)
        }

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
                val arr = JsonArrayWrapper(json)
                val results = (0 until arr.values.size).mapNotNullTo(ArrayList<SubtitleTrack>()) { i ->
                    val o = arr.objectAt(i)
                    // The zip link is preferred and the plain file link is the fallback. Entries
                    // with no link or no file name are skipped rather than failing the whole list.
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
                // An empty result becomes null, so callers get null alike for a non-200 reply, a
                // parse or network failure, and zero usable entries.
                return results.ifEmpty { null }
            } catch (e: Throwable) {
                LogUtils.logFailure("REST OpenSubs failed: ", e.message, TAG)
                return null
            }
        }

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
                val subsArr = JsonObjectWrapper(json).optArray("subtitles")
                    ?: return null
                val results = (0 until subsArr.values.size).mapNotNullTo(ArrayList<SubtitleTrack>()) { i ->
                    val o = subsArr.objectAt(i)
                    val subdlId = o.optInt("sd_id", 0)
                    val rawUrl = o.optString("url", "")
                    val dl = if (subdlId > 0) "https://dl.subdl.com/subtitle/$subdlId.zip"
                           else if (rawUrl.isNotBlank()) "https://dl.subdl.com$rawUrl"
                           else ""
                    // The language falls back from "language" to "lang", then to empty. The name
                    // falls back to the last path segment of the url.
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
                LogUtils.logFailure("subdl failed: ", e.message, TAG)
                return null
            }
        }
    }
}
