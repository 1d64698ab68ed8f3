package unnamed

/** Which swipe a touch on the video started: none yet, brightness (left half) or volume (right half). */
enum class GestureMode { NONE, BRIGHTNESS, VOLUME }

/** Reports taps, and whether each followed the previous one within 300 ms (TouchHandler kind 0). */
abstract class TapTracker {
    var lastTapTime = 0L
    var isDoubleTap = false
    abstract fun handleTap()
}
