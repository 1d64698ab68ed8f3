package unnamed

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.selvania.player.cast.CastKeepAliveService
import org.selvania.player.ui.PlayerActivity

internal suspend fun PlayerActivity.startCastDelayed(requestId: Int, startPosition: Long) {
    delay(1_000L)

    if (requestId != castRequestId) return

    val localUrl = currentStream!!
    playStream(localUrl)

    if (pendingCastStart || pendingCastResume) {
        if (isCastSessionReady()) {
            pendingCastStart = false
            pendingCastResume = false

            val session = currentCastSession() ?: return
            val streamUrl = currentStream ?: return

            try {
                CastKeepAliveService.start(this)
            } catch (e: Throwable) {
                // Failures to start the keep-alive service are ignored.
            }
            lifecycleScope.launch(Dispatchers.IO) {
                startCastForUrl(streamUrl, session, startPosition)
            }
        }
    }
}
