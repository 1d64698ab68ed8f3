/*
 * URL-encodes the query into TMDB multi-search parameters and keeps only results whose mediaType
 * is movie or tv.
 */
package unnamed

suspend fun searchMultiCoroutine(query: String, page: Int): List<TmdbMovie> {
    val encodedQuery = java.net.URLEncoder.encode(query, "UTF-8")
    val path = "&query=$encodedQuery&page=$page"
    val root = TmdbRepository.fetchJson("/search/multi", path)
    return TmdbRepository.parseList(root, null).filter { it.mediaType in listOf("movie", "tv") }
}
