package unnamed

import android.content.Context
import android.content.DialogInterface
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import org.selvania.player.R

/** The toolbar of the My List and History screens: title, back arrow and the list actions. */
fun setUpListToolbar(toolbar: MaterialToolbar, title: String, back: View.OnClickListener, onAction: (MenuItem) -> Unit) {
    toolbar.title = title
    toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material)
    toolbar.setNavigationOnClickListener(back)
    toolbar.inflateMenu(R.menu.list_actions)
    toolbar.setOnMenuItemClickListener { onAction(it); true }
}

/** Asks before the selected titles go. */
fun confirmDelete(context: Context, remove: DialogInterface.OnClickListener) {
    AlertDialog.Builder(context).setMessage(R.string.delete_selected_confirm)
        .setPositiveButton(R.string.ok, remove).setNegativeButton(R.string.cancel, null).show()
}

/** Select and filter outside selection mode; select all and delete in it. */
fun showSelectionActions(toolbar: MaterialToolbar, selecting: Boolean) {
    toolbar.menu.findItem(R.id.action_select)?.isVisible = !selecting
    toolbar.menu.findItem(R.id.action_filter)?.isVisible = !selecting
    toolbar.menu.findItem(R.id.action_select_all)?.isVisible = selecting
    toolbar.menu.findItem(R.id.action_delete)?.isVisible = selecting
}

/** One page of the My List screen (layout item_list_page). */
class MyListOwner(view: View) : RecyclerView.ViewHolder(view) {
    @JvmField val header: TextView = ViewCompat.requireViewById(view, R.id.pageHeader)
    @JvmField val recyclerView: RecyclerView = ViewCompat.requireViewById(view, R.id.pageList)
    @JvmField val empty: TextView = ViewCompat.requireViewById(view, R.id.pageEmpty)
}

/** A row of the history (layout item_history). */
class HistoryItemHolder(@JvmField val root: View) : RecyclerView.ViewHolder(root) {
    @JvmField val poster: android.widget.ImageView = ViewCompat.requireViewById(root, R.id.historyPoster)
    @JvmField val title: TextView = ViewCompat.requireViewById(root, R.id.historyTitle)
    @JvmField val meta: TextView = ViewCompat.requireViewById(root, R.id.historyMeta)
    @JvmField val remove: View = ViewCompat.requireViewById(root, R.id.historyRemove)
}
