/*
 * Runs a first-page multi search and shows it. Any failure counts as an empty result, the list is
 * replaced and fully refreshed, and the no-results message, formatted with the query, is visible
 * only when nothing came back.
 */
package unnamed

import android.view.View
import org.selvania.player.R
import org.selvania.player.ui.SearchActivity

internal suspend fun loadSearchResults(activity: SearchActivity, query: String) {
    val items = runCatching { multiSearchCoroutine(query, 1) }.getOrDefault(emptyList())
    activity.blockingOverlay.visibility = View.GONE
    activity.results.clear(); activity.results.addAll(items)
    activity.resultsAdapter.notifyDataSetChanged()
    activity.emptyText.visibility = if (activity.results.isEmpty()) View.VISIBLE else View.GONE
    activity.emptyText.text = activity.getString(R.string.search_no_results_fmt, query)
}
