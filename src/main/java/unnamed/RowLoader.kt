/*
 * Loads the first page of a row off the main thread and prefetches its posters. It then asks the
 * activity's list to redraw that row. Rows that already have items only get their posters
 * prefetched, and rows still loading are left alone.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.selvania.player.ui.BrowseActivity

class RowLoader(private val row: ResultsHolder,private val activity: BrowseActivity) {
    suspend fun load(){
            if (row.isLoading || row.items.isNotEmpty()) {
                if (row.items.isNotEmpty()) {
                    activity.prefetchPosters(row.items)
                }
                return
            }
            row.isLoading = true

            val items = withContext(Dispatchers.IO) {
                val movie = row.fetcher(1)
                movie
            }

            // An empty result resets isLoading, so a later call can retry the row.
            if (items.isNotEmpty()) {
                row.items.addAll(items)
                activity.prefetchPosters(items)
                // The row is looked up again after the fetch, and the list is notified only if the
                // row is still present; post runs the update on the view's thread.
                val idx = activity.rows.indexOf(row)
                if (idx >= 0) {
                    activity.binding.rowsRecycler.post(
                        NotifyRowRunnable(
                            idx,
                            1,
                            activity
                        )
                    )
                }
            } else {
                row.isLoading = false
            }

    }
}
