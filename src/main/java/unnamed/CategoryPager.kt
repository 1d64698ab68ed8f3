/*
 * Pages through one of several movie or show listings, picked by listType, until a batch is big
 * enough. Items are keyed by id and media type, and the keys are added to seenKeys, so later calls
 * skip anything already returned.
 */
package unnamed

import java.util.HashSet
import org.selvania.player.ui.BrowseActivity

class CategoryPager(private val activity: BrowseActivity, private val listType: String, private val genreId: Int, private val seenKeys: MutableSet<String>?) {
    suspend fun loadPage(pageOffset: Int): List<TmdbMovie> {
        var attempts = 0
        // The first request is one page before the activity's current page, shifted by pageOffset:
        // with currentPage 3 and offset 0 it asks for page 2.
        var page = activity.currentPage + pageOffset - 1
        val accumulated = ArrayList<TmdbMovie>()
        // Stops after 12 items or 4 non-empty pages, so a batch can go over 12 or fall short.
        while (accumulated.size < 12 && attempts < 4) {
            val pageItems = when (listType) {
                "movies" -> TmdbRepository.getPopularMovies(page)
                "tv" -> TmdbRepository.getPopularShows(page)
                "box_office" -> TmdbRepository.getTopGrossingMovies(page)
                "on_the_air" -> TmdbRepository.getOnTheAirShows(page)
                "genre" -> TmdbRepository.getMoviesByGenre(genreId, page)
                "tv_genre" -> TmdbRepository.getShowsByGenre(genreId, page)
                "company" -> TmdbRepository.getMoviesByCompany(genreId, page)
                "network" -> TmdbRepository.getShowsByNetwork(genreId, page)
                "now_playing" -> TmdbRepository.getNowPlayingMovies(page)
                else -> TmdbRepository.getTrendingWeek(page)
            }
            // An empty first page above 1 restarts once from page 1; any other empty page ends the
            // loop.
            if (pageItems.isNotEmpty()) {
                val keys = HashSet<String>(); val unique = ArrayList<TmdbMovie>(); for (movie in pageItems) { if (keys.add("${movie.movieId}_${movie.mediaType}")) unique.add(movie) }
                val fresh = seenKeys?.let { seen -> val out = ArrayList<TmdbMovie>(); for (movie in unique) { if (seen.add("${movie.movieId}_${movie.mediaType}")) out.add(movie) }; out } ?: unique
                accumulated.addAll(fresh); page++; attempts++
            } else { if (page <= 1 || attempts != 0) break; page = 1 }
        }
        return accumulated
    }
}
