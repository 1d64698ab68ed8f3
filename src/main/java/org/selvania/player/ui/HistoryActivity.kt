/*
 * Builds the history screen from the shared list page layout: a toolbar menu for select,
 * select-all, delete and the type filter, and a RecyclerView whose adapter reads shown. refresh
 * rebuilds shown from WatchHistory.load, skipping entries of the other type. The activity stays
 * registered with WatchHistory.listeners from onCreate to onDestroy, so store changes call refresh
 * again. Selection lives in selectionMode and selectedIds, keyed as movieId, underscore,
 * mediaType; outside selection a tap opens the title's detail page.
 */
package org.selvania.player.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.launch
import org.selvania.player.R
import unnamed.BaseActivity
import unnamed.ClickDispatcher
import unnamed.DialogClickHandler
import unnamed.HistoryItemHolder
import unnamed.MyListOwner
import unnamed.RecyclerScrollHandler
import unnamed.RemoveSelectedListener
import unnamed.TmdbMovie
import unnamed.WatchHistory
import unnamed.loadBackdropInto
import unnamed.confirmDelete
import unnamed.setUpListToolbar
import unnamed.showSelectionActions

/** The titles played, newest first, filtered by type, with a select-and-delete mode. */
class HistoryActivity : BaseActivity() {
    /** The filter: 0 all, 1 movies, 2 TV. */
    @JvmField var selected = 0
    /**
     * When true, row taps toggle selection instead of opening details, and unselected rows dim to
     * 0.6 alpha.
     */
    @JvmField var selectionMode = false
    /**
     * Keys look like "550_movie" and keep insertion order. refresh never clears the set, so picks
     * on rows hidden by a filter change stay selected.
     */
    @JvmField val selectedIds = LinkedHashSet<String>()
    @JvmField var rv: RecyclerView? = null
    lateinit var toolbar: MaterialToolbar
    val shown = ArrayList<TmdbMovie>()
    private lateinit var emptyText: View
    /**
     * One lambda instance, so the remove in onDestroy finds the one add made in onCreate.
     */
    private val storeListener: () -> Unit = { refreshList() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_screen)
        toolbar = ActivityCompat.requireViewById(this, R.id.toolbar)
        setUpListToolbar(toolbar, getString(R.string.nav_history), ClickDispatcher(this, 2, toolbar)) { item ->
            when (item.itemId) {
                R.id.action_select -> {
                    selectionMode = true
                    showSelectionActions(toolbar, true)
                    updateSelectionTitle()
                    // A full rebind lets every row pick up the dimming for selection mode.
                    rv!!.adapter!!.notifyDataSetChanged()
                }
                R.id.action_select_all -> {
                    // Adds only the rows the current filter shows; earlier picks stay.
                    shown.forEach { selectedIds.add(it.movieId.toString() + "_" + it.mediaType) }
                    updateSelectionTitle()
                    rv!!.adapter!!.notifyDataSetChanged()
                }
                // Delete with nothing selected does nothing.
                R.id.action_delete -> if (selectedIds.isNotEmpty()) confirmDelete(this, RemoveSelectedListener(this, toolbar, item, 0))
                else -> AlertDialog.Builder(this)
                    .setSingleChoiceItems(R.array.history_filters, selected, DialogClickHandler(3, this)).show()
            }
        }
        val content = ActivityCompat.requireViewById<ViewGroup>(this, R.id.listContent)
        val page = LayoutInflater.from(this).inflate(R.layout.item_list_page, content, false)
        content.addView(page)
        // The page of the My List screen, without its count header.
        val owner = MyListOwner(page)
        owner.header.visibility = View.GONE
        owner.empty.setText(R.string.history_empty)
        emptyText = owner.empty
        val list = owner.recyclerView
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = HistoryAdapter()
        list.addOnScrollListener(RecyclerScrollHandler(2, this))
        rv = list
        // Registered only after rv is set, so a store callback can notify the adapter.
        WatchHistory.listeners.add(storeListener)
        refreshList()
    }

    override fun onDestroy() {
        // Unregistered before super so the store stops calling refresh on a finished activity.
        WatchHistory.listeners.remove(storeListener)
        super.onDestroy()
    }

    fun refreshList() = refresh()

    /** Lists the history again under the filter [selected]. */
    fun refresh() {
        // selected 1 gives "movie" and 2 gives "tv"; any other value gives null, which keeps every
        // entry.
        val type = when (selected) { 1 -> "movie"; 2 -> "tv"; else -> null }
        shown.clear()
        for (entry in WatchHistory.load(this)) {
            if (type != null && entry.type != type) continue
            // History entries carry no rating or overview, so these are 0.0 and empty; the year
            // fills the release-date slot.
            shown.add(TmdbMovie(entry.id, entry.title, entry.poster, entry.backdrop, "", entry.year, 0.0, entry.type, emptyList<Int>()))
        }
        rv?.adapter?.notifyDataSetChanged()
        emptyText.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
    }

    /** A scrolled list lifts the toolbar with a shadow. */
    fun onListScrolled() {
        // This is 4 dp in pixels: at density 2.0 the elevation is 8 px, and at the top of the list
        // it drops to 0.
        toolbar.elevation = if (rv!!.canScrollVertically(-1)) 4 * resources.displayMetrics.density else 0f
    }

    fun updateSelectionTitle() {
        toolbar.title = if (selectedIds.isEmpty()) getString(R.string.select_items_to_remove)
        else getString(R.string.items_selected_fmt, selectedIds.size)
    }

    private inner class HistoryAdapter : RecyclerView.Adapter<HistoryItemHolder>() {
        override fun getItemCount() = shown.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            HistoryItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_history, parent, false))

        override fun onBindViewHolder(holder: HistoryItemHolder, position: Int) {
            val movie = shown[position]
            val key = movie.movieId.toString() + "_" + movie.mediaType
            holder.title.text = movie.title
            // Joins year and type with a bullet and drops blanks, giving "2019  •  MOVIE", or just
            // "MOVIE" with no year.
            holder.meta.text = listOf(movie.releaseDate, movie.mediaType.uppercase()).filter { it.isNotBlank() }.joinToString("  •  ")
            holder.root.alpha = if (selectionMode && key !in selectedIds) 0.6f else 1f
            // Reset to the placeholder first, since a reused holder may still show the last
            // poster.
            holder.poster.setImageResource(R.drawable.card_bg)
            // Entries keep a TMDB path, or the full address the detail screen was opened with.
            movie.posterPath?.let { path ->
                val url = if (path.startsWith("http")) path else movie.posterUrl!!
                lifecycleScope.launch { loadBackdropInto(url, holder.poster) }
            }
            holder.root.setOnClickListener {
                if (!selectionMode) return@setOnClickListener DetailActivity.open(this@HistoryActivity, movie)
                // remove returns false when the key was absent, so one line toggles it in or out.
                if (!selectedIds.remove(key)) selectedIds.add(key)
                updateSelectionTitle()
                notifyItemChanged(position)
            }
            holder.remove.setOnClickListener {
                AlertDialog.Builder(this@HistoryActivity).setMessage(R.string.history_remove_confirm)
                    .setPositiveButton(R.string.ok, RemoveSelectedListener(holder, movie, this@HistoryActivity))
                    .setNegativeButton(R.string.cancel, null).show()
            }
        }
    }
}
