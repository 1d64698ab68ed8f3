package unnamed

import android.widget.TextView

// Declared with just the members SettingsDialogClickListener reads (its player cases 3 and 4), until
// the player's own issue brings in the merged PlayerActivity and points these names at its types.

class SourceEntry(@JvmField val name: String)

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

class PlayerBinding(@JvmField val statusText: TextView)
