/*
 * Rebuilds the browse screen after a refresh. It clears the row caches and ID sets and reinstalls
 * the three category entries and the featured item. Then it lets the current tab's loader
 * repopulate rows. It fetches the first two rows in parallel and waits for them, then refreshes
 * the adapter, fades the list in and loads the remaining rows.
 */
package unnamed

import android.view.animation.DecelerateInterpolator
import kotlinx.coroutines.async
import kotlinx.coroutines.CoroutineScope
import org.selvania.player.ui.BrowseActivity

class RefreshBrowseCoroutine(private val activity: BrowseActivity,
                             private val homeCategory: TmdbMovie,
                             private val moviesCategory: TmdbMovie,
                             private val tvCategory: TmdbMovie,
                             private val currentCategory: TmdbMovie?
) {
    suspend fun refresh(scope: CoroutineScope){
        // Clearing the caches first makes the tab loaders below rebuild rows instead of reusing
        // stale ones.
        activity.homeRowCache.clear()
        activity.movieRowCache.clear()
        activity.tvRowCache.clear()
        activity.homeRowIds.clear()
        activity.movieRowIds.clear()
        activity.tvRowIds.clear()
        activity.moviesByKey.put("home", homeCategory)
        activity.moviesByKey.put("movies", moviesCategory)
        activity.moviesByKey.put("tv", tvCategory)
        activity.featuredItem = currentCategory
        activity.isFirstLoad = false
        currentCategory?.let { activity.browseAdapter?.showFeatured(it) }
        activity.rows.clear()
        // Any tab other than "movies" or "tv" falls back to the home rows.
        when (activity.currentTab) {
            "movies" -> {
                activity.loadMovieRows(false, false)
            }

            "tv" -> {
                activity.loadTvRows(false, false)
            }

            else -> {
                activity.invokeLoadHome(false)
            }
        }
        // Only the first two rows are awaited before the list is shown, so the visible part fills
        // quickly; RowFetcher skips rows that are already loading or filled.
        val deferred = activity.rows.take(2).map {
            row ->
            scope.async { RowFetcher(row).fetch() }
        }
        deferred.forEach { it.await() }
        activity.rowAdapter.refresh()
        activity.binding.rowsRecycler.scrollToPosition(0)
        activity.binding.swipeRefresh.isRefreshing = false
        activity.binding.rowsRecycler.animate()
            .alpha(1f)
            .withDuration(activity.binding.rowsRecycler, 150L)
            .setInterpolator(DecelerateInterpolator())
            .withEndAction(RowsEndAction(activity, 2))
            .start()
        // The remaining rows load after the list is visible.
        activity.loadAllRows()
    }
}
