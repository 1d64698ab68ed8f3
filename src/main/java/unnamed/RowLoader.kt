package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.selvania.player.ui.BrowseActivity

class RowLoader(private val row: ResultsHolder,private val activity: BrowseActivity) {
    suspend fun load(){
            // A row that is loading or already filled is not fetched again. A filled row only has
            // its logos requested.
            if (row.isLoading || row.results.isNotEmpty()) {
                if (row.results.isNotEmpty()) {
                    activity.loadLogos(row.results)
                }
                return
            }
            row.isLoading = true

            val items = withContext(Dispatchers.IO) {
                val movie = row.fetcher(1)
                movie
            }

            if (items.isNotEmpty()) {
                row.results.addAll(items)
                activity.loadLogos(items)
                val idx = activity.homeRows.indexOf(row)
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
                // Only an empty result clears isLoading, so a later call can retry. A filled row
                // stays marked as loading.
                row.isLoading = false
            }

    }
}
