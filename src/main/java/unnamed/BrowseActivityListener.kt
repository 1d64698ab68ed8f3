/*
 * Handles three home-screen events for BrowseActivity: status-bar insets on the toolbar, drawer
 * menu picks and swipe refresh.
 */
package unnamed

import android.content.Intent
import android.view.MenuItem
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView
import kotlinx.coroutines.launch
import org.selvania.player.R
import org.selvania.player.ui.BrowseActivity
import org.selvania.player.ui.HistoryActivity
import org.selvania.player.ui.MyListActivity
import org.selvania.player.ui.SettingsActivity

/** The home screen's toolbar insets, drawer items and pull to refresh. */
class BrowseActivityListener(private val activity: BrowseActivity) : OnApplyWindowInsetsListener,
    NavigationView.OnNavigationItemSelectedListener, SwipeRefreshLayout.OnRefreshListener {

    // The toolbar is drawn under the status bar, so it is padded by the bar's height.
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // The insets are returned unconsumed, so child views still get them.
        view.setPadding(view.paddingLeft, insets.getInsets(WindowInsetsCompat.Type.statusBars()).top, view.paddingRight, view.paddingBottom)
        return insets
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // The drawer closes for every item, including ones that open nothing.
        activity.binding.drawerLayout.closeDrawers()
        val screen = when (item.itemId) {
            R.id.nav_mylist -> MyListActivity::class.java
            R.id.nav_history -> HistoryActivity::class.java
            R.id.nav_settings -> SettingsActivity::class.java
            else -> return true
        }
        ActivityLauncher.start(activity, Intent(activity, screen))
        return true
    }

    override fun onRefresh() {
        // The refresh runs in the activity's lifecycle scope and gets that coroutine's scope for
        // its own child jobs.
        activity.lifecycleScope.launch { activity.refreshBrowseContent(this) }
    }
}
