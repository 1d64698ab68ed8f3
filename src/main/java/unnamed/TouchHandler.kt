/*
 * Implements one OnTouchListener whose behaviour is chosen by kind: tap tracking on a TapTracker,
 * a press-to-shrink animation on a View, or brightness and volume swipes on a PlayerActivity. The
 * swipe branch keeps all of its per-touch state in fields on the activity. ACTION_DOWN records the
 * start point and the edge-zone flag, ACTION_MOVE derives levels from that point, and ACTION_UP or
 * ACTION_CANCEL stores the resulting brightness and volume as the next baseline. The swipe branch
 * returns true and consumes the event. The other two branches return false, so the view's normal
 * handling still runs.
 */
package unnamed

import android.media.AudioManager
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import org.selvania.player.R
import org.selvania.player.ui.PlayerActivity
import kotlin.math.abs

/**
 * Touch listener parameterised by [kind]:
 *
 * kind = 0: [target] is a [TapTracker]; reports each tap and whether it
 *   followed the previous one within 300 ms.
 * kind = 1: [target] is a View; scales it down while pressed.
 * other kinds: [target] is a PlayerActivity; vertical swipes adjust the
 *   brightness (left half) or the volume (right half).
 */
internal class TouchHandler(
    private val kind: Int,
    private val target: Any,
) : View.OnTouchListener {
    override fun onTouch(view: View, ev: MotionEvent): Boolean {
        when (kind) {
            0 -> {
                val tracker = target as TapTracker
                if (ev.action == MotionEvent.ACTION_UP) {
                    // A negative elapsed time also falls outside 0..300 and counts as a fresh tap.
                    val elapsed = System.currentTimeMillis() - tracker.lastTapTime
                    // A tap outside the 300 ms window is not a double tap
                    if (elapsed !in 0L..300L) {
                        tracker.isDoubleTap = false
                    }
                    tracker.handleTap()
                    // handleTap has already read the flag. Setting it to true here only matters
                    // when the next tap arrives within 300 ms, because any later tap resets it to
                    // false first.
                    tracker.isDoubleTap = true
                    tracker.lastTapTime = System.currentTimeMillis()
                }
            }
            // Pressing shrinks the view to 94% over 120 ms, and release or cancel restores full
            // size.
            1 -> {
                val v = target as View
                when (ev.action) {
                    MotionEvent.ACTION_DOWN ->
                        AnimationBuilder.withDuration(v.animate().scaleX(0.94f).scaleY(0.94f), 120L)
                            .setInterpolator(DecelerateInterpolator())
                            .start()
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                        AnimationBuilder.withDuration(v.animate().scaleX(1f).scaleY(1f), 120L)
                            .setInterpolator(AccelerateInterpolator())
                            .start()
                }
            }
            else -> {
                val activity = target as PlayerActivity
                // The gesture detector sees every event before the lock, preference and overlay
                // checks, so its own gestures keep working while swipes are blocked.
                activity.gestureDetector.onTouchEvent(ev)
                if (activity.isLocked) return true
                // Swipes are off unless "gestures_enabled" has been stored as true.
                if (!activity.applicationContext.getSharedPreferences("selvania_prefs", 0)
                        .getBoolean("gestures_enabled", false)) {
                    return true
                }
                if (activity.binding.overlayPanel.visibility == View.VISIBLE) return true
                when (ev.action) {
                    MotionEvent.ACTION_DOWN -> {
                        activity.touchStartY = ev.y
                        activity.touchStartX = ev.x
                        activity.gestureMode = GestureMode.NONE
                        val h = activity.binding.playerView.height
                        val w = activity.binding.playerView.width
                        // Touches near the edges do not start a gesture
                        activity.touchInEdgeZone =
                            ev.y < h * 0.25f || ev.y > h * 0.75f ||
                                ev.x < w * 0.10f || ev.x > w * 0.90f
                    }
                    MotionEvent.ACTION_MOVE -> {
                        if (activity.touchInEdgeZone) return true
                        val deltaY = activity.touchStartY - ev.y
                        val deltaX = ev.x - activity.touchStartX
                        // The mode is picked once movement passes 50 px. A mostly horizontal drag
                        // leaves it NONE, so the test runs again on later moves and can still turn
                        // into a vertical gesture. The left half of the view controls brightness
                        // and the right half controls volume.
                        if (activity.gestureMode == GestureMode.NONE &&
                            (abs(deltaY) > 50f || abs(deltaX) > 50f)) {
                            activity.gestureMode = if (abs(deltaY) > abs(deltaX))
                                (if (activity.touchStartX < activity.binding.playerView.width / 2f)
                                    GestureMode.BRIGHTNESS else GestureMode.VOLUME)
                            else GestureMode.NONE
                        }
                        // This is the distance from the touch start, not from the previous move,
                        // as a fraction of height, positive when the finger moves up. Starting at
                        // y=800 and now at 500 on a 1000 px view gives 0.3.
                        val d = (deltaY / activity.binding.playerView.height).coerceIn(-1f, 1f)
                        when (activity.gestureMode) {
                            GestureMode.BRIGHTNESS -> {
                                // The baseline is saved only at gesture end, so each move sets an
                                // absolute level. For example, 0.5 + 0.3 gives 0.8, shown as
                                // "80%". The floor is 0.05.
                                val v = (activity.brightnessLevel + d).coerceIn(0.05f, 1f)
                                val layoutParams = activity.window.attributes
                                layoutParams.screenBrightness = v
                                activity.window.attributes = layoutParams
                                activity.showGestureIndicator(
                                    "${(v * 100).toInt()}%", true, R.drawable.ic_brightness)
                            }
                            GestureMode.VOLUME -> {
                                val am = activity.getSystemService("audio")
                                    as AudioManager
                                // With maxVolume 15 and d 0.3, 4.5 truncates to 4 steps. A
                                // baseline of 6 becomes 10, shown as 10*100/15 = 66% with integer
                                // division.
                                val v = (activity.volumeLevel + (d * activity.maxVolume).toInt())
                                    .coerceIn(0, activity.maxVolume)
                                am.setStreamVolume(
                                    AudioManager.STREAM_MUSIC, v, 0)
                                activity.showGestureIndicator(
                                    "${v * 100 / activity.maxVolume}%", false, R.drawable.ic_audio)
                            }
                            else -> return true
                        }
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        if (activity.gestureMode != GestureMode.NONE) {
                            // A negative screenBrightness means the window follows the system
                            // setting, so the previous baseline is kept.
                            val brightness = activity.window.attributes.screenBrightness
                            activity.brightnessLevel =
                                if (brightness >= 0f) brightness else activity.brightnessLevel
                            activity.volumeLevel = (activity.getSystemService("audio")
                                as AudioManager).getStreamVolume(
                                AudioManager.STREAM_MUSIC)
                            // The delayed task is posted only when a brightness or volume gesture
                            // actually ran.
                            activity.binding.seekHintContainer.postDelayed(
                                PlayerActivityTask(activity, 8), 400L)
                        }
                        activity.gestureMode = GestureMode.NONE
                    }
                }
                return true
            }
        }
        return false
    }
}
