package unnamed

import android.app.Activity
import android.content.Intent

/** Starts and leaves screens. */
object ActivityLauncher {
    @JvmStatic
    fun start(activity: Activity, intent: Intent) = activity.startActivity(intent)
}
