/*
 * Fetches per-title extras, similar titles and a trailer video key. Both build a /movie/ or /tv/
 * path from the media type, run the TmdbRequest on the IO dispatcher and read its results array,
 * giving an empty list or null when the response or the array is missing.
 */
package unnamed

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

object TmdbDetailRepository {

    val httpClient: OkHttpClient =
            OkHttpClient.Builder().apply {
                connectTimeout(10L, TimeUnit.SECONDS)
                readTimeout(10L, TimeUnit.SECONDS)
            }.build()

    suspend fun fetchSimilar(id: Int, mediaType: String): List<TmdbMovie> {
        val path = Commands.buildPath(if (mediaType == "tv") "/tv/" else "/movie/", "/similar", id)
        val json = withContext(Dispatchers.IO, TmdbRequest(path, "", null)) ?: return emptyList()
        val results = json.jsonArray("results") ?: return emptyList()
        val list = ArrayList<TmdbMovie>()
        for (i in 0 until results.values.size) {
            val item = results.objectAt(i)
            // Movies carry title and release_date while shows carry name and first_air_date, so
            // each blank movie field falls back to the show field.
            val title = item.string("title", "").let { if (it.isBlank()) item.string("name", "") else it }
            val releaseDate = item.string("release_date", "").let { if (it.isBlank()) item.string("first_air_date", "") else it }
            val movieId = item.int("id")
            // A missing or blank path, or the literal text "null", is stored as null.
            val posterPath = item.string("poster_path", null)?.takeIf { it != "null" && !it.isBlank() }
            val backdropPath = item.string("backdrop_path", null)?.takeIf { it != "null" && !it.isBlank() }
            val overview = item.string("overview", "")
            val voteAverage = item.double("vote_average", 0.0)
            // Results with no title are dropped; each kept one takes the requested media type and
            // an empty id list.
            if (!title.isBlank()) list.add(TmdbMovie(movieId, title, posterPath, backdropPath, overview, releaseDate, voteAverage, mediaType, emptyList<Int>()))
        }
        return list
    }

    suspend fun fetchTrailerKey(movieId: Int, mediaType: String): String? {
        val path = Commands.buildPath(if (mediaType == "tv") "/tv/" else "/movie/", "/videos", movieId)
        val json = withContext(Dispatchers.IO, TmdbRequest(path, "", null)) ?: return null
        val results = json.jsonArray("results") ?: return null
        // Prefer official trailers, then any trailer, then any YouTube video
        for (i in 0 until results.values.size) { val item = results.objectAt(i); if (item.string("site","").equals("YouTube", ignoreCase = true) && item.string("type","").equals("Trailer", ignoreCase = true) && item.boolean("official")) return (item.string("key","").takeIf{!it.isBlank()}) }
        for (i in 0 until results.values.size) { val item = results.objectAt(i); if (item.string("site","").equals("YouTube", ignoreCase = true) && item.string("type","").equals("Trailer", ignoreCase = true)) return (item.string("key","").takeIf{!it.isBlank()}) }
        for (i in 0 until results.values.size) { val item = results.objectAt(i); if (item.string("site","").equals("YouTube", ignoreCase = true)) return (item.string("key","").takeIf{!it.isBlank()}) }
        return null
    }
}
