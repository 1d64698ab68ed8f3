package unnamed

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import org.selvania.player.ui.SearchActivity

/** Starts and leaves screens. */
object ActivityLauncher {
    @JvmStatic
    fun start(activity: Activity, intent: Intent) = activity.startActivity(intent)

    @JvmStatic
    fun navigateBack(activity: Activity) = activity.finish()

    /** Set while a picked search runs, so the text it puts in the field brings up no suggestions. */
    @JvmField
    var searchDone = false

    /** Closes the search suggestions. */
    @JvmStatic
    fun dismiss(activity: SearchActivity) = activity.hideSuggestions()

    /** The activity behind a view's context, or null when there is none. */
    @JvmStatic
    fun findActivity(context: Context): Activity? {
        var current: Context? = context
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }
}
