package org.selvania.player.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.launch
import org.selvania.player.R
import unnamed.AppSettings
import unnamed.BaseActivity
import unnamed.DialogClickHandler
import unnamed.Dispatcher
import unnamed.MovieGridAdapter
import unnamed.RecyclerScrollHandler
import unnamed.TmdbMovie
import unnamed.loadCategoryPage

/** "See all": one list (a row, a genre, a network or a company) as a paged, sortable grid. */
class CategoryActivity : BaseActivity() {
    var category = ""
    var filterId = 0
    var page = 1
    var isLoading = false
    /** 0: new pages go straight into the grid; 1: the grid is sorted, new pages wait in [items]. */
    var loadMode = 0
    @JvmField var sortIndex = 0
    /** Every title loaded, in the list's own order. */
    val items = ArrayList<TmdbMovie>()
    /** The titles the grid shows. */
    val results = ArrayList<TmdbMovie>()
    @JvmField var recyclerView: RecyclerView? = null
    val rv: RecyclerView get() = recyclerView!!
    lateinit var gridAdapter: MovieGridAdapter
    private lateinit var emptyText: TextView

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(AppSettings.wrapLocale(base))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)
        category = intent.getStringExtra("kind") ?: ""
        filterId = intent.getIntExtra("genre_id", 0)
        ActivityCompat.requireViewById<TextView>(this, R.id.categoryTitle).text = intent.getStringExtra("title")
        emptyText = ActivityCompat.requireViewById(this, R.id.emptyText)
        gridAdapter = MovieGridAdapter(results, Dispatcher { DetailActivity.open(this, it) })
        recyclerView = ActivityCompat.requireViewById(this, R.id.grid)
        rv.layoutManager = GridLayoutManager(this, 3)
        rv.adapter = gridAdapter
        rv.addOnScrollListener(RecyclerScrollHandler(0, this))
        ActivityCompat.requireViewById<View>(this, R.id.sortButton).setOnClickListener {
            AlertDialog.Builder(this).setTitle(R.string.sort_title)
                .setSingleChoiceItems(R.array.sort_options, sortIndex, DialogClickHandler(1, this)).show()
        }
        loadPage(gridAdapter)
    }

    fun loadPage(adapter: MovieGridAdapter) {
        isLoading = true
        lifecycleScope.launch { loadCategoryPage(this@CategoryActivity, adapter) }
    }

    fun updateEmptyState() {
        emptyText.visibility = if (results.isEmpty()) View.VISIBLE else View.GONE
    }

    /** Shows [items] in the order [sortIndex] picks: as listed, by rating, newest first, or by title. */
    fun refresh() {
        val sorted = when (sortIndex) {
            1 -> items.sortedByDescending { it.voteAverage }
            2 -> items.sortedByDescending { it.releaseDate }
            3 -> items.sortedBy { it.title.lowercase() }
            else -> items
        }
        loadMode = if (sortIndex == 0) 0 else 1
        results.clear()
        results.addAll(sorted)
        gridAdapter.notifyDataSetChanged()
        updateEmptyState()
    }
}
