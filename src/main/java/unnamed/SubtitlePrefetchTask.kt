package unnamed

import android.util.Log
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
            activity.subtitleTracks()
        } catch (_: Exception) {
            emptyList()
        }
        if (tracks.isEmpty()) return
        val lang = activity.languageCode()
        // Prefers the device language. Otherwise English is used, but only when the device
        // language is not English; with neither, nothing is applied.
        val preferred = tracks.firstOrNull { it.language.equals(lang, ignoreCase = true) }
            ?: tracks.firstOrNull { !lang.equals("en", ignoreCase = true) && it.language.equals("en", ignoreCase = true) }
            ?: return
        try {
            val file = activity.subtitleFile(preferred.url)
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
}
