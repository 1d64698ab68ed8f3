package unnamed

import android.view.View
import android.widget.TextView
import org.selvania.player.ui.PlayerActivity

// Declared with just the members SettingsDialogClickListener (its player cases 3 and 4) and
// TouchHandler read, until
// the player's own issue brings in the merged PlayerActivity and points these names at its types.

class SourceEntry(@JvmField val name: String)

class SubtitleOption(@JvmField val name: String, @JvmField val url: String)

interface TaskHandle {
    fun cancel(cause: Any?)
}

interface RemoteMediaControl {
    fun getPosition(): Long?
}

class RemoteSession(@JvmField val mediaClient: RemoteMediaControl?)

object ThreadChecks {
    @JvmStatic
    fun checkMainThread() = Unit
}

interface PlayerControl {
    fun restartPlayback()
}

interface MediaPlayerCore : PlayerControl {
    fun getCurrentPosition(): Long?
    fun stop()
}

class PlayerBinding(
    @JvmField val statusText: TextView,
    @JvmField val overlayPanel: View,
    @JvmField val playerView: View,
    @JvmField val gestureIndicator: View,
)

enum class GestureMode { NONE, BRIGHTNESS, VOLUME }

class ActivityRunnable(private val activity: PlayerActivity, private val kind: Int) : Runnable {
    override fun run() = Unit
}

abstract class TapTracker {
    var lastTapTime = 0L
    var isDoubleTap = false
    abstract fun handleTap()
}
