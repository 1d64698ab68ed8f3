/*
 * Fetches featured titles for the current page, keeping only those with backdrops.
 */
package unnamed

import org.selvania.player.ui.BrowseActivity

suspend fun loadFeaturedList(activity: BrowseActivity): List<TmdbMovie> {
    val page = activity.currentPage
    return TmdbRepository
        .getFeatured(page)
        .filter { it.backdropPath != null }
}
