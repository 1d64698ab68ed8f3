/*
 * Runs the TV search endpoint for the URL-encoded query and page, passing "tv" to parseList.
 */
package unnamed

suspend fun searchTvCoroutine(query: String, page: Int): List<TmdbMovie> {
    val encodedQuery = java.net.URLEncoder.encode(query, "UTF-8")
    val path = "&query=$encodedQuery&page=$page"
    val root = TmdbRepository.fetchJson("/search/tv", path)
    return TmdbRepository.parseList(root, "tv")
}
