/*
 * Reacts to a pick in the search screen's list, casting the picked value to the type its mode
 * expects. Opening a result saves the typed query, starts a cover load on the IO dispatcher and
 * launches DetailActivity with the item's id, type, title and image URL. Running a suggestion
 * fills the input, saves and runs the search, dismisses through ActivityLauncher and hides the
 * keyboard. Deleting rewrites the stored history without the entry and redraws the suggestions.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.lifecycleScope
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.selvania.player.ui.DetailActivity
import org.selvania.player.ui.SearchActivity

/**
 * Mode 0 opens the picked search result, mode 1 runs the picked suggestion,
 * any other mode removes the picked entry from the search history.
 */
class SearchSuggestionHandler(
    val activity: SearchActivity,
    val mode: Int
) : Lambda<Unit>(1),
    (Any?) -> Unit {

    override fun invoke(p1: Any?) {

    when (mode) {
        0 -> {
            val item = p1 as TmdbMovie
            val activity = activity
            val query = activity.searchInput.text.toString().trim()
            // Blank input is not saved to history.
            if (query.isBlank().not()) {
                SearchUtils.saveQuery(activity, query)
            }

            activity.lifecycleScope
                .launch(Dispatchers.IO) {
                    CoverImageLoader(item)()
                }

            val intent = Intent(activity, DetailActivity::class.java).apply {
                putExtra("id", item.movieId)
                putExtra("type", item.mediaType)
                putExtra("title", item.title)
                // The backdrop wins; with neither URL the extra is null.
                putExtra("backdrop", item.backdropUrl ?: item.posterUrl)
            }

            ActivityLauncher.start(activity, intent)
        }

        1 -> {
            val item = p1 as SearchSuggestion
            val activity = activity
            val query = item.text
            activity.searchInput.setText(query)
            activity.searchInput.setSelection(query.length)
            SearchUtils.saveQuery(activity, query)
            activity.startSearch(query)
            ActivityLauncher.searchDone = true
            ActivityLauncher.dismiss(activity)
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(activity.searchInput.windowToken, 0)
            // SearchDelay(5) runs on the input's thread half a second later.
            activity.searchInput.postDelayed(SearchDelay(5), 500)
        }

        else -> {
            val item = p1 as SearchSuggestion
            // Only history entries are removed; other picks do nothing.
            if (item.fromHistory) {
                val activity = activity
                val query = item.text
                val filtered = SearchUtils.loadHistory(activity).filter { !it.equals(query, ignoreCase = true) }
                activity.getSharedPreferences("selvania_search_history", 0)
                    .edit()
                    .putString("queries", filtered.joinToString("\u0001"))
                    .apply()
                activity.showSuggestions("")
            }
        }
        }
    }
}
