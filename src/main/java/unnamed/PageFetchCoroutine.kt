/*
 * Fetches page 1 and turns any thrown Throwable into an empty list.
 */
package unnamed

suspend fun ResultsHolder.pageFetchCoroutine(): List<TmdbMovie> {
    return try {
        fetcher(1)
    } catch (e: Throwable) {
        emptyList()
    }
}
