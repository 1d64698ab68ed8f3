package unnamed

import android.util.Log
import kotlinx.coroutines.delay
import org.selvania.player.ui.PlayerActivity

/**
 * Switches to another server if the player is still buffering after 15 seconds.
 */
internal suspend fun PlayerActivity.watchStreamBuffer() {
    delay(15_000)
    // Playback state 2 is the buffering state.
    if (player?.playbackState == 2) {
        Log.w("PlayerActivity", "Stream buffered for too long, switching server")
        PlayerActivity.playNextCandidate(this)
    }
}
