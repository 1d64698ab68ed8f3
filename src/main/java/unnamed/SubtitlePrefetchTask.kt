package unnamed

import android.net.Uri
import android.util.Log
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.selvania.player.ui.PlayerActivity

/**
 * Picks one subtitle track and applies it on the main thread.
 */
class SubtitlePrefetchTask(
    private val activity: PlayerActivity,
    private val trackIndex: Int,
) {
    suspend fun run() {
        val tracks = try {
            activity.fetchOpenSubtitles()
        } catch (_: Exception) {
            emptyList()
        }
        if (tracks.isEmpty()) return
        val lang = activity.languageCode()
        // Prefers the Settings language, else the device's. Otherwise English, but only when that
        // language is not English; with neither, nothing is applied.
        val preferred = tracks.firstOrNull { it.language.equals(lang, ignoreCase = true) }
            ?: tracks.firstOrNull { !lang.equals("en", ignoreCase = true) && it.language.equals("en", ignoreCase = true) }
            ?: return
        try {
            val file = PlayerActivity.downloadSubtitle(activity, preferred.url)
            // A failed read yields null, and the subtitles are skipped without error.
            val content = if (file != null) runCatching { file.readText(Charsets.UTF_8) }.getOrNull() else null
            if (file != null && content != null) {
                withContext(Dispatchers.Main) {
                    applySubtitles(trackIndex, file, preferred, content)
                }
            }
        } catch (e: Exception) {
            Log.e("PlayerActivity", "Prefetch subtitle failed: ${e.message}")
        }
    }

    /** The subtitle found for request [requestId], if it is still the current one: kept as the stream's first track. */
    private fun applySubtitles(requestId: Int, file: File, track: SubtitleTrack, content: String) {
        if (requestId != activity.requestId) return
        activity.currentStreamUrl = content
        activity.subtitleLanguage = track.language
        activity.subtitleLabel = track.label
        activity.preferredTrack = StreamSubtitle(Uri.fromFile(file).toString(), track.language, track.label)
        activity.hasPendingSeek = true
        PlayerActivity.applyPendingSubtitle(activity)
    }
}
