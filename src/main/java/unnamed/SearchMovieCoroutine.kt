/*
 * Searches movies by text for one result page, URL-encoding the query first.
 */
package unnamed

suspend fun searchMovies(query: String, page: Int): List<TmdbMovie> {
    val encoded = java.net.URLEncoder.encode(query, "UTF-8")
    return TmdbRepository.parseList(TmdbRepository.fetchJson("/search/movie", "&query=$encoded&page=$page"), "movie")
}
