/*
 * Looks up subtitles, treating any Exception as none found, then opens a SubtitlePicker with them
 * on the main thread.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.selvania.player.ui.PlayerActivity

suspend fun PlayerActivity.playerInitCoroutine() {
    val streams = try {
        PlayerActivity.searchSubtitles(this@playerInitCoroutine)
    } catch (e: Exception) {
        emptyList()
    }

    withContext(Dispatchers.Main) {
        SubtitlePicker(this@playerInitCoroutine, streams, null).invoke(this, null)
    }
}
