/*
 * Polls the cast session every 500 ms and mirrors its playback position into the player screen.
 * Each tick reads the remote position and duration. It smooths the position against pending seeks
 * and small backward jumps, then updates the slider and time labels. It also drives the near-end
 * controls and the next-episode prompt. Everything it reads and writes is state shared with the
 * activity.
 */
package unnamed

import com.google.android.gms.cast.framework.CastSession
import kotlinx.coroutines.delay
import org.selvania.player.ui.PlayerActivity

class ProgressUpdater(private val session: CastSession, private val activity: PlayerActivity) {
    suspend fun run(){
                // Loops until the coroutine is cancelled; delay is the cancellation point.
                while(true){
                    tick()
                    delay(500L)
                }
    }

    private fun tick(){
        try {
            val session = this.session
            val app = this@ProgressUpdater.activity
            val client = session.remoteMediaClient
            // It skips the tick while the user drags the slider, so remote updates do not fight
            // the drag.
            if (client == null || app.isDestroyed || app.isSeeking || !app.castingActive) return
            val durationMs = client.streamDuration
            var positionMs = client.approximateStreamPosition

            // Clear pendingSeekMs once actual position catches up
            val pending = app.pendingSeekPosition
            // For example, a pending seek of 30000 ms with a reported 31500 ms differs by 1500, so
            // the seek counts as done.
            if (pending >= 0 && Math.abs(positionMs - pending) < 2000) {
                app.pendingSeekPosition = -1L
            }

            // Use pending seek position if valid, otherwise use actual
            if (app.pendingSeekPosition >= 0) {
                positionMs = app.pendingSeekPosition
            }

            //prevent reverting to 0 between seek ticks
            if (app.pendingSeekPosition < 0 && positionMs < app.lastPositionMs && app.lastPositionMs - positionMs < 5000) {
                positionMs = app.lastPositionMs
            }
            app.lastPositionMs = positionMs

            // Clamps to the duration when one is known; otherwise it only stops negative values.
            val displayMs = if (durationMs > 0) {
                positionMs.coerceIn(0, durationMs)
            } else {
                positionMs.coerceAtLeast(0)
            }
            app.castPositionMs = displayMs
            // castPositionMs is still updated when the duration is unknown, but the slider and
            // labels are left unchanged.
            if (durationMs <= 0) return
            val slider = app.binding.progressSeekBar
            val safeMax = if (durationMs < 1f) 1f else durationMs.toFloat()

            // Ensure slider value is never greater than valueTo
            if (slider.value > safeMax) {
                slider.value = 0f
            }
            slider.valueTo = safeMax
            slider.value = displayMs.toFloat().coerceIn(0f, safeMax)
            app.binding.positionText.text = PlayerActivity.formatTime(displayMs)
            app.binding.durationText.text = PlayerActivity.formatTime(durationMs)
            val remaining = durationMs - displayMs

            // Near-end detection for cast overlay
            if (remaining in 1000..app.autoHideDelayMs) {
                app.fadeOutControls()
                app.checkNextEpisodePrompt(); app.updateNextEpisodeCountdown(remaining)
            } else if (remaining > app.autoHideDelayMs) {
                if (app.pendingNextEpisode != null) {
                    app.hideNextEpisodePrompt(false)
                    app.lastAppliedKey = null
                }
            } else if (remaining in 1..1000) {
                app.showControls()
            }
        } catch (e: Throwable) {
            Commands.log("Cast progress update failed: ", e.message, "PlayerActivity")
        }
    }
}
