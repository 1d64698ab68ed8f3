/*
 * Applies a loaded set of rows for one browse section to BrowseActivity. It sets the featured item
 * and its backdrop, then replaces the activity's rows or, if none arrived, starts a reload of that
 * section. It then scrolls to the top and fades the rows in. The tab-switch flag is reset in
 * finally, so it is cleared even when a step throws.
 */
package unnamed

import android.view.animation.DecelerateInterpolator
import org.selvania.player.ui.BrowseActivity

class BrowseRowsUpdater(
    private val activity: BrowseActivity,
    private val sectionId: String,
    private val rows: List<ResultsHolder>,
    completion: Any?
) : SuspendBody {
    override suspend fun run() {
        try {
            val featured = activity.moviesByKey[sectionId]
            activity.featuredItem = featured

            // Backdrop wins over poster; with no featured item both are null and no load starts.
            val posterForApi = featured?.getBackdropUrl() ?: featured?.getPosterUrl()
            if (posterForApi != null && !activity.tvByKey.containsKey(posterForApi)) {
                activity.loadBackdrop(posterForApi)
            }

            activity.isFirstLoad = false
            featured?.let { activity.browseAdapter?.showFeatured(it) }

            activity.rows.clear()
            // The rows were cleared first, so an empty result leaves the list empty until the
            // reload fills it.
            if (rows.isNotEmpty()) {
                activity.rows.addAll(rows)
                activity.rowAdapter.notifyDataSetChanged()
                if (sectionId == "home") activity.refreshMyListRow()
            } else {
                when (sectionId) {
                    "movies" -> activity.loadMovieRows(false, true)
                    "tv" -> activity.loadTvRows(false, true)
                    "home" -> activity.invokeLoadHome(true)
                }
            }

            activity.binding.rowsRecycler.scrollToPosition(0)
            activity.binding.rowsRecycler
                .animate()
                .alpha(1f)
                .withDuration(activity.binding.rowsRecycler, 150L)
                .setInterpolator(DecelerateInterpolator())
                .withEndAction {
                    activity.onRowsShown()
                }
                .start()
        } finally {
            activity.isSwitchingTab = false
        }
    }
}
