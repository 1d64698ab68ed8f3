/*
 * Loads the first page of a row once, off the main thread, and skips rows already loading or
 * filled.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RowFetcher(private val holder: ResultsHolder) {
    suspend fun fetch(){
            if (holder.isLoading || holder.items.isNotEmpty()) return
            holder.isLoading = true
            val movies = withContext(Dispatchers.IO) {
                RetryLoadCoroutine(holder).run()
            }
            if (movies.isNotEmpty()) {
                holder.items.addAll(movies)
            } else {
                // isLoading is reset only on an empty result, so such a row can be fetched again.
                holder.isLoading = false
            }
        }
}
