/*
 * Shows suggestions while the user types and a three-column grid of results once a search runs.
 * Typing calls showSuggestions, which cancels any load still running and starts a
 * SearchSuggestionsLoader for the trimmed text. A picked suggestion or the keyboard's search
 * action goes to SearchSuggestionHandler, and startSearch shows the blocking overlay and launches
 * loadSearchResults. ActivityLauncher.searchDone holds back suggestions while a picked search puts
 * its text into the field.
 */
package org.selvania.player.ui

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.selvania.player.R
import unnamed.ActivityLauncher
import unnamed.AppSettings
import unnamed.BaseActivity
import unnamed.DialogClickHandler
import unnamed.Dispatcher
import unnamed.MovieGridAdapter
import unnamed.SearchSuggestion
import unnamed.SearchSuggestionHandler
import unnamed.SearchSuggestionsLoader
import unnamed.SuggestionAdapter
import unnamed.TmdbMovie
import unnamed.loadSearchResults

/** Search: suggestions while typing (past queries, then titles), then a grid of results. */
class SearchActivity : BaseActivity() {
    lateinit var searchInput: EditText
    lateinit var blockingOverlay: View
    lateinit var emptyText: TextView
    lateinit var suggestionsList: RecyclerView
    /**
     * The grid adapter is built over this list, so the grid shows what is put into it.
     */
    val results = ArrayList<TmdbMovie>()
    lateinit var resultsAdapter: MovieGridAdapter
    val suggestions = ArrayList<SearchSuggestion>()
    lateinit var suggestionsAdapter: RecyclerView.Adapter<*>
    /**
     * The suggestion load in flight; showSuggestions and hideSuggestions both cancel it first, so
     * at most one load started here is still running.
     */
    private var suggestionsJob: Job? = null

    /**
     * The chosen language must be applied here, before onCreate inflates any strings or layouts.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(AppSettings.wrapLocale(base))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        searchInput = ActivityCompat.requireViewById(this, R.id.searchInput)
        blockingOverlay = ActivityCompat.requireViewById(this, R.id.blockingOverlay)
        emptyText = ActivityCompat.requireViewById(this, R.id.emptyText)
        suggestionsList = ActivityCompat.requireViewById(this, R.id.suggestionsList)
        suggestionsAdapter = SuggestionAdapter(this)
        suggestionsList.layoutManager = LinearLayoutManager(this)
        suggestionsList.adapter = suggestionsAdapter
        val resultsGrid: RecyclerView = ActivityCompat.requireViewById(this, R.id.resultsGrid)
        // Tapping a grid item goes through SearchSuggestionHandler in mode 0; the keyboard's
        // search action uses mode 1.
        resultsAdapter = MovieGridAdapter(results, Dispatcher { SearchSuggestionHandler(this, 0).invoke(it) })
        resultsGrid.layoutManager = GridLayoutManager(this, 3)
        resultsGrid.adapter = resultsAdapter
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // Without this check, text set by a picked search would reopen the suggestions
                // over its results.
                if (!ActivityLauncher.searchDone) showSuggestions(s.toString().trim())
            }
        })
        searchInput.setOnEditorActionListener { view, actionId, _ ->
            val query = view.text.toString().trim()
            if (actionId == EditorInfo.IME_ACTION_SEARCH && query.isNotEmpty()) {
                SearchSuggestionHandler(this, 1).invoke(SearchSuggestion(query, false))
            }
            // Returns true for every search action, even a blank query, so the keyboard never
            // handles it itself; other actions return false.
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
        ActivityCompat.requireViewById<View>(this, R.id.clearHistory).setOnClickListener {
            AlertDialog.Builder(this).setMessage(R.string.search_clear_history_confirm)
                .setPositiveButton(R.string.ok, DialogClickHandler(6, this))
                .setNegativeButton(R.string.cancel, null).show()
        }
        // An empty query fills the list before anything is typed.
        showSuggestions("")
    }

    /** Fills the suggestions for [query] after the loader's pause; a newer call replaces it. */
    fun showSuggestions(query: String) {
        suggestionsJob?.cancel()
        suggestionsList.visibility = View.VISIBLE
        suggestionsJob = lifecycleScope.launch { SearchSuggestionsLoader(this@SearchActivity, query).load() }
    }

    fun hideSuggestions() {
        suggestionsJob?.cancel()
        suggestionsList.visibility = View.GONE
    }

    /** Runs [query]; an empty one does not search. */
    fun startSearch(query: String) {
        // Both "" and "   " return here, so the overlay never appears for a search that does not
        // run.
        if (query.isBlank()) return
        blockingOverlay.visibility = View.VISIBLE
        emptyText.visibility = View.GONE
        lifecycleScope.launch { loadSearchResults(this@SearchActivity, query) }
    }
}
