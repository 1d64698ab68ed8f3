package unnamed

import android.net.Uri
import android.view.View
import androidx.lifecycle.lifecycleScope
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.selvania.player.ui.PlayerActivity

/** The language whose subtitle the player fetches first: the one picked in Settings, else the device's. */
fun PlayerActivity.languageCode(): String =
    AppSettings.prefs(this).getString("pref_subtitle_lang", null) ?: Locale.getDefault().language

/**
 * An online result picked in the subtitle picker (Callback kind 6): downloaded as a new subtitle
 * request, its text kept for the sync, then put first in the stream's tracks by
 * [SubtitleLoadCoroutine]; a failed download shows the error.
 */
fun PlayerActivity.loadPickedSubtitle(track: SubtitleTrack) {
    val request = ++subtitleRequestId
    binding.blockingPanel.visibility = View.VISIBLE
    lifecycleScope.launch(Dispatchers.IO) {
        val file = PlayerActivity.downloadSubtitle(this@loadPickedSubtitle, track.url)
        val text = file?.let { runCatching { it.readText() }.getOrNull() }
        withContext(Dispatchers.Main) {
            if (file == null || text == null) return@withContext PlayerActivityTask(this@loadPickedSubtitle, 9).run()
            binding.blockingPanel.visibility = View.GONE
            if (request == subtitleRequestId) currentStreamUrl = text
            SubtitleLoadCoroutine(request, this@loadPickedSubtitle, file, track, Uri.parse(track.url).host, null).invoke(this, null)
        }
    }
}
