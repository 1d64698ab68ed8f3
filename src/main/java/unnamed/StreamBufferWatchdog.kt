package unnamed

import android.util.Log
import androidx.media3.common.Player
import kotlinx.coroutines.delay
import org.selvania.player.ui.PlayerActivity

/**
 * Switches to another server if the player is still buffering after 15 seconds.
 */
internal suspend fun PlayerActivity.watchStreamBuffer() {
    delay(15_000)
    if (player?.playbackState == Player.STATE_BUFFERING) {
        Log.w("PlayerActivity", "Stream buffered for too long, switching server")
        PlayerActivity.playNextCandidate(this)
    }
}
