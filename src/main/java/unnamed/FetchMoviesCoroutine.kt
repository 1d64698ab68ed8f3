/*
 * Runs a movie search and a multi search for one query concurrently, then adds to the caller's set
 * the titles of results that have a poster path and pass isAllowed. Movie results are added first.
 * Since titles is a LinkedHashSet, insertion order is kept and a repeated title is stored once.
 */
package unnamed

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun fetchMovies(
    query: String,
    titles: LinkedHashSet<String>
) {
    coroutineScope {

        val movies = async {
            MovieSearchRequest(query).execute()
        }

        val tv = async {
            MultiSearchRequest(query).execute()
        }

        (TmdbRepository.parseList(movies.await(), "movie")
            .filter { it.posterPath != null && TmdbRepository.isAllowed(it, true) })
            .forEach { item ->

                if (item.title.isBlank().not()) {
                    synchronized(titles) {
                        titles.add(item.title)
                    }
                }
            }

        (TmdbRepository.parseList(tv.await(), null)
            .filter {
                // The multi search may return other media types; only movie and tv entries go on.
                it.mediaType == "movie" ||
                        it.mediaType == "tv"
            }
            .filter {
                it.posterPath != null &&
                        TmdbRepository.isAllowed(it, true)
            })
                .forEach { item ->

                if (item.title.isBlank().not()) {
                    synchronized(titles) {
                        titles.add(item.title)
                    }
                }
            }
    }
}
