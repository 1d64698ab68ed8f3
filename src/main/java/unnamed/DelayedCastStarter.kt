/*
 * After a one-second pause, plays the current media locally and, if autoplay is pending or enabled
 * and a cast session is connected, clears both flags, starts the keep-alive service and launches
 * the HLS proxy for the session on the IO dispatcher.
 */
package unnamed

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.selvania.player.cast.CastKeepAliveService
import org.selvania.player.ui.PlayerActivity

internal suspend fun PlayerActivity.startCastDelayed(requestId: Int, startPosition: Long) {
    delay(1_000L)

    // A newer request made during the delay makes this one stale, so it stops here.
    if (requestId != this.requestId) return

    val localUrl = currentMedia!!
    playStream(localUrl)

    if (autoPlayPending || autoplayEnabled) {
        if (isCastConnected()) {
            autoPlayPending = false
            autoplayEnabled = false

            val session = currentCastConnection() ?: return
            val streamUrl = currentMedia ?: return

            try {
                CastKeepAliveService.start(this)
            } catch (e: Throwable) {
                // Failures to start the keep-alive service are ignored.
            }
            lifecycleScope.launch(Dispatchers.IO) {
                HlsProxyStarter(this@startCastDelayed, streamUrl, session, startPosition).start()
            }
        }
    }
}
