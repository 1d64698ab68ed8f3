/*
 * Keeps two copies of each list: saved holds the stores' entries mapped to TmdbMovie, and pages
 * holds those sorted by sortIndex for display. refreshList rereads both stores and calls refresh,
 * while refresh alone re-sorts without a store read. The activity listens to both stores from
 * onCreate to onDestroy. A two-page ViewPager2 binds each page's grid to its list. Selection keys
 * are movieId, underscore, mediaType, held in one set for both pages.
 */
package org.selvania.player.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.MaterialToolbar
import org.selvania.player.R
import unnamed.BaseActivity
import unnamed.ClickDispatcher
import unnamed.DialogClickHandler
import unnamed.ExtraListStore
import unnamed.ListEntry
import unnamed.MovieListAdapter
import unnamed.MyListOwner
import unnamed.MyListScrollListener
import unnamed.MyListStore
import unnamed.RemoveSelectedListener
import unnamed.TmdbMovie
import unnamed.confirmDelete
import unnamed.setUpListToolbar
import unnamed.showSelectionActions

/** My List: the saved titles on page 0 and the second saved list on page 1, sortable, with a select-and-delete mode. */
class MyListActivity : BaseActivity() {
    @JvmField var sortIndex = 0
    @JvmField var selectionMode = false
    /**
     * One set serves both pages; select-all adds only the current page's keys.
     */
    @JvmField val selectedKeys = LinkedHashSet<String>()
    @JvmField var viewPager: ViewPager2? = null
    /**
     * Items reaching this handler must be TmdbMovie, or the cast throws.
     */
    @JvmField var onItemClick: (Any?) -> Unit = { DetailActivity.open(this, it as TmdbMovie) }
    lateinit var toolbar: MaterialToolbar
    /** Each page's titles, in the order shown. */
    val pages = listOf(ArrayList<TmdbMovie>(), ArrayList<TmdbMovie>())
    private val saved = arrayOf(emptyList<TmdbMovie>(), emptyList())
    /**
     * One instance is registered with both stores, so a change to either rereads both lists.
     */
    private val storeListener: () -> Unit = { refreshList() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_screen)
        toolbar = ActivityCompat.requireViewById(this, R.id.toolbar)
        setUpListToolbar(toolbar, getString(R.string.nav_mylist), ClickDispatcher(this, 4, toolbar)) { item ->
            when (item.itemId) {
                R.id.action_select -> startSelection()
                R.id.action_select_all -> {
                    pages[viewPager!!.currentItem].forEach { selectedKeys.add(it.movieId.toString() + "_" + it.mediaType) }
                    updateSelectionTitle()
                    // Rebinding the pages gives each grid a new MovieListAdapter over its list.
                    viewPager!!.adapter!!.notifyDataSetChanged()
                }
                R.id.action_delete -> if (selectedKeys.isNotEmpty()) confirmDelete(this, RemoveSelectedListener(this, toolbar, item, 2))
                else -> AlertDialog.Builder(this)
                    .setSingleChoiceItems(R.array.mylist_sort, sortIndex, DialogClickHandler(4, this)).show()
            }
        }
        // Built in code and added to listContent, with no layout file of its own.
        val pager = ViewPager2(this)
        ActivityCompat.requireViewById<ViewGroup>(this, R.id.listContent).addView(pager)
        pager.adapter = PageAdapter()
        viewPager = pager
        MyListStore.listeners.add(storeListener)
        ExtraListStore.listeners.add(storeListener)
        refreshList()
    }

    override fun onDestroy() {
        // Both removes run before super, so neither store calls into a finished activity.
        MyListStore.listeners.remove(storeListener)
        ExtraListStore.listeners.remove(storeListener)
        super.onDestroy()
    }

    /** Reads both lists again from their stores. */
    fun refreshList() {
        // saved is a fixed two-slot array: slot 0 comes from MyListStore, slot 1 from
        // ExtraListStore.
        saved[0] = MyListStore.load(this).map(::toMovie)
        saved[1] = ExtraListStore.load(this).map(::toMovie)
        refresh()
    }

    /** Sorts both pages by [sortIndex]: as saved, by title, or by rating. */
    fun refresh() {
        for (i in pages.indices) {
            pages[i].clear()
            pages[i].addAll(when (sortIndex) {
                1 -> saved[i].sortedBy { it.title.lowercase() }
                // Highest rating first; sortedBy is stable, so equal ratings keep their saved
                // order.
                2 -> saved[i].sortedByDescending { it.voteAverage }
                else -> saved[i]
            })
        }
        // Rebinds both pages, which updates their counts and empty text.
        viewPager?.adapter?.notifyDataSetChanged()
    }

    fun startSelection() {
        selectionMode = true
        showSelectionActions(toolbar, true)
        updateSelectionTitle()
        viewPager?.adapter?.notifyDataSetChanged()
    }

    fun updateSelectionTitle() {
        toolbar.title = if (selectedKeys.isEmpty()) getString(R.string.select_items_to_remove)
        else getString(R.string.items_selected_fmt, selectedKeys.size)
    }

    /**
     * List entries have no overview or genres; the year takes the release-date slot.
     */
    private fun toMovie(entry: ListEntry) = TmdbMovie(entry.id, entry.title, entry.posterPath, entry.backdropPath, "",
        entry.year, entry.voteAverage, entry.mediaType, emptyList<Int>())

    /** The two pages: a header with the count, then the grid or the empty text. */
    private inner class PageAdapter : RecyclerView.Adapter<MyListOwner>() {
        // Always two, the length of pages.
        override fun getItemCount() = pages.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyListOwner {
            val owner = MyListOwner(LayoutInflater.from(parent.context).inflate(R.layout.item_list_page, parent, false))
            // Layout manager and scroll listener are set once per holder here, not on each bind.
            owner.recyclerView.layoutManager = GridLayoutManager(parent.context, 3)
            owner.recyclerView.addOnScrollListener(MyListScrollListener(this@MyListActivity, owner))
            return owner
        }

        override fun onBindViewHolder(owner: MyListOwner, position: Int) {
            val titles = pages[position]
            owner.header.text = getString(R.string.list_count_fmt, titles.size)
            // The adapter gets the live page list, which refresh fills in place.
            owner.recyclerView.adapter = MovieListAdapter(this@MyListActivity, titles)
            owner.empty.setText(R.string.mylist_empty)
            owner.empty.visibility = if (titles.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    companion object {
        /** A scrolled list lifts its header with a shadow. */
        @JvmStatic
        fun onListScrolled(activity: MyListActivity, recyclerView: RecyclerView, header: View) {
            // This is 4 dp in pixels: at density 3.0 the shadow is 12 px, and at the top it is 0.
            header.elevation = if (recyclerView.canScrollVertically(-1)) 4 * activity.resources.displayMetrics.density else 0f
        }
    }
}
