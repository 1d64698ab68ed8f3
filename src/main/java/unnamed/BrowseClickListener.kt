/*
 * Handles taps on the browse screen's controls, choosing what to do from the action code fixed at
 * construction. Codes 0 to 2 switch and load a tab, 3, 4 and 6 open other screens, 5 opens the
 * drawer, and any other code closes the search mode.
 */
package unnamed

import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import org.selvania.player.ui.BrowseActivity
import org.selvania.player.ui.MyListActivity
import org.selvania.player.ui.SearchActivity
import org.selvania.player.ui.SettingsActivity

class BrowseClickListener(val activity: BrowseActivity, val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> { activity.switchTab("home"); activity.loadTab("home") }
            1 -> { activity.switchTab("movies"); activity.loadTab("movies") }
            2 -> { activity.switchTab("tv"); activity.loadTab("tv") }
            3 -> ActivityLauncher.start(activity, Intent(activity, MyListActivity::class.java))
            4 -> ActivityLauncher.start(activity, Intent(activity, SettingsActivity::class.java))
            5 -> { val b = activity.binding; b.drawerLayout.open() }
            6 -> ActivityLauncher.start(activity, Intent(activity, SearchActivity::class.java))
            else -> {
                val b = activity.binding
                b.searchBar.visibility = View.GONE
                b.tabBar.visibility = View.VISIBLE
                b.searchInput.setText("")
                val imm = activity.getSystemService("input_method") as InputMethodManager
                imm.hideSoftInputFromWindow(b.searchInput.windowToken, 0)
                // The search row is matched by identity and removed only when it is first, and the
                // adapter is told about position 0 so it stays in step with rows.
                val rows = activity.rows
                if (rows.isNotEmpty() && rows.first() === activity.searchRow) {
                    rows.removeAt(0)
                    activity.rowAdapter.notifyItemRemoved(0)
                }
            }
        }
    }
}
