/*
 * Fetches page one of multi search results for the URL-encoded query.
 */
package unnamed

import java.net.URLEncoder

internal class MultiSearchRequest(private val query: String) {
    suspend fun execute(): Any? {
        return TmdbRepository.fetchJson("/search/multi", "&query=${URLEncoder.encode(query, "UTF-8")}&page=1")
    }
}
