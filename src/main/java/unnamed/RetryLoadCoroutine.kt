/*
 * Fetches page 1 of a row and turns any failure into an empty list.
 */
package unnamed

class RetryLoadCoroutine(private val holder: ResultsHolder) {
    suspend fun run(): List<TmdbMovie> {
        return try{
            holder.fetcher(1)
        }catch (e:Throwable){
            emptyList()
        }
    }
}
