/*
 * Loads one page for a CategoryActivity's category, drops entries already loaded, and appends the
 * rest to the grid without a full refresh. If the grid is still too short to fill the screen, it
 * starts the next page, so pages keep loading until the screen is full or a page brings nothing
 * new.
 */
package unnamed

import androidx.recyclerview.widget.GridLayoutManager
import org.selvania.player.ui.CategoryActivity

internal suspend fun loadCategoryPage(activity: CategoryActivity, adapter: MovieGridAdapter) {
    // The category string selects the repository query, and activity.page picks the page. The
    // filter-based categories also pass filterId. An unknown category falls back to the weekly
    // trending list.
    val items = when (activity.category) {
        "movies"      -> TmdbRepository.getPopularMovies(activity.page)
        "on_the_air"  -> TmdbRepository.getOnTheAirShows(activity.page)
        "box_office"  -> TmdbRepository.getTopGrossingMovies(activity.page)
        "tv"          -> TmdbRepository.getPopularShows(activity.page)
        "genre"       -> TmdbRepository.getMoviesByGenre(activity.filterId, activity.page)
        "tv_genre"    -> TmdbRepository.getShowsByGenre(activity.filterId, activity.page)
        "company"     -> TmdbRepository.getMoviesByCompany(activity.filterId, activity.page)
        "now_playing" -> TmdbRepository.getNowPlayingMovies(activity.page)
        "network"     -> TmdbRepository.getShowsByNetwork(activity.filterId, activity.page)
        else          -> TmdbRepository.getTrendingWeek(activity.page)
    }
    // Items are keyed by movieId and mediaType together. Because seen starts with every loaded
    // item, an id repeated in a new page is skipped, and so is a repeat inside the page itself.
    // For example, with 12_movie already loaded, a page holding 12_movie and 12_tv adds only
    // 12_tv.
    val seen = HashSet<String>(activity.items.size * 2)
    activity.items.forEach { seen.add("${it.movieId}_${it.mediaType}") }
    val fresh = ArrayList<TmdbMovie>()
    items.forEach { if (seen.add("${it.movieId}_${it.mediaType}")) fresh.add(it) }
    // activity.items gets the new entries in every mode, but the visible results list grows only
    // when loadMode is 0; any other mode just refreshes the empty state.
    activity.items.addAll(fresh)
    // Append to the live list, then notify only the inserted range.
    val list = activity.results
    if (activity.loadMode == 0) {
        val start = list.size
        list.addAll(fresh)
        adapter.notifyItemRangeInserted(start, fresh.size)
    } else {
        activity.updateEmptyState()
    }
    // isLoading is cleared before the chained load so that scroll-driven paging can start again.
    activity.isLoading = false
    val rv = activity.rv
    val lm = rv.layoutManager as? GridLayoutManager
    // Chain the next page while the last visible item is within 36 of the list end; a page that
    // added nothing stops the chain.
    if (fresh.isNotEmpty() && lm != null && lm.findLastVisibleItemPosition() >= list.size - 36) { activity.page++; activity.loadPage(adapter) }
}
