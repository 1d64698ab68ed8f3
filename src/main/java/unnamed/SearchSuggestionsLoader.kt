/*
 * After a 250 ms delay, this merges matching history entries with repository search results,
 * history first, and replaces the activity's suggestion list.
 */
package unnamed

import org.selvania.player.ui.SearchActivity

class SearchSuggestionsLoader(private val activity: SearchActivity, private val query: String) {
    suspend fun load() {
        kotlinx.coroutines.delay(250L)

        // A failed search becomes an empty list, so history suggestions still show.
        val results = runCatching {
            TmdbRepository.search(8, query)
        }.getOrDefault(emptyList())

        val historySuggestions = SearchUtils.loadHistory(activity)
            .filter { q -> q.contains(query, ignoreCase = true) && !q.equals(query, ignoreCase = true) }
            .take(3)
            .map { q -> SearchSuggestion(q, true) }

        val moviesAndTv = results.map { t -> SearchSuggestion(t, false) }
        // Case-insensitive dedupe keeps the first occurrence, so history beats an identical title;
        // the result is capped at ten.
        val combined = (historySuggestions + moviesAndTv)
            .distinctBy { it.text.lowercase() }
            .take(10)

        activity.suggestions.clear()
        activity.suggestions.addAll(combined)
        activity.suggestionsAdapter.notifyDataSetChanged()
    }
}
