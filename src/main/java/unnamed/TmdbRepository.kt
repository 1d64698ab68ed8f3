package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/** The TMDB API v3: the catalogue lists the screens show. */
object TmdbRepository {
    private const val BASE = "https://api.themoviedb.org/3"
    private const val API_KEY = "YOUR_TMDB_API_KEY"

    /** GET BASE + path with the key and [extra] ("&name=value..."); null on any failure. */
    suspend fun fetchJson(path: String, extra: String): JSONObject? = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder().url("$BASE$path?api_key=$API_KEY$extra").build()
            ApiClient.client.newCall(request).execute().use { response ->
                if (response.isSuccessful) JSONObject(response.body!!.string()) else null
            }
        } catch (e: Exception) {
            null
        }
    }

    /** The `results` of a list answer; a null [mediaType] keeps each item's own movie or tv type. */
    fun parseList(json: Any?, mediaType: String?): List<TmdbMovie> {
        val results = (json as? JSONObject)?.optJSONArray("results") ?: return emptyList()
        return (0 until results.length()).mapNotNull { parseItem(results.optJSONObject(it), mediaType) }
    }

    fun parseItem(json: JSONObject?, mediaType: String?): TmdbMovie? {
        if (json == null) return null
        val type = mediaType ?: json.optString("media_type").takeIf { it == "movie" || it == "tv" } ?: return null
        val title = json.optString("title").ifBlank { json.optString("name") }
        if (title.isBlank()) return null
        val genres = json.optJSONArray("genre_ids") ?: JSONArray()
        return TmdbMovie(
            json.optInt("id"), title, path(json, "poster_path"), path(json, "backdrop_path"),
            json.optString("overview"), json.optString("release_date").ifBlank { json.optString("first_air_date") },
            json.optDouble("vote_average", 0.0), type, List(genres.length()) { genres.optInt(it) },
            json.optInt("vote_count"), json.optBoolean("adult"), json.optString("original_language")
        )
    }

    // A blank or literal "null" path counts as none.
    private fun path(json: JSONObject, key: String): String? =
        json.optString(key).takeIf { it.isNotBlank() && it != "null" && !json.isNull(key) }

    private suspend fun list(path: String, page: Int, mediaType: String?, extra: String = "") =
        parseList(fetchJson(path, "$extra&page=$page"), mediaType)

    suspend fun getTrendingWeek(page: Int) = list("/trending/all/week", page, null)
    suspend fun getPopularMovies(page: Int) = list("/movie/popular", page, "movie")
    suspend fun getPopularShows(page: Int) = list("/tv/popular", page, "tv")
    suspend fun getNowPlayingMovies(page: Int) = list("/movie/now_playing", page, "movie")
    suspend fun getOnTheAirShows(page: Int) = list("/tv/on_the_air", page, "tv")
    suspend fun getTopGrossingMovies(page: Int) = list("/discover/movie", page, "movie", "&sort_by=revenue.desc")
    suspend fun getMoviesByGenre(id: Int, page: Int) = list("/discover/movie", page, "movie", "&with_genres=$id")
    suspend fun getShowsByGenre(id: Int, page: Int) = list("/discover/tv", page, "tv", "&with_genres=$id")
    suspend fun getMoviesByCompany(id: Int, page: Int) = list("/discover/movie", page, "movie", "&with_companies=$id")
    suspend fun getShowsByNetwork(id: Int, page: Int) = list("/discover/tv", page, "tv", "&with_networks=$id")

    /** Details by "<id>_<type>", filled by DetailsFetchJob. */
    @JvmField val cache = HashMap<String, DetailResult>()
    suspend fun fetchItem(id: Int, type: String) = DetailsFetchJob(id, type)
    suspend fun getDetails(id: Int, type: String) = fetchItem(id, type)?.item

    /** The episodes of a season as (episode_number, name). */
    suspend fun getSeasonEpisodes(showId: Int, season: Int): List<Pair<Int, String>> {
        val episodes = fetchJson("/tv/$showId/season/$season", "")?.optJSONArray("episodes") ?: return emptyList()
        return List(episodes.length()) { episodes.getJSONObject(it).let { e -> Pair(e.optInt("episode_number"), e.optString("name")) } }
    }

    /** Up to [limit] titles matching [query], for suggestions. */
    suspend fun search(limit: Int, query: String): List<String> {
        val titles = LinkedHashSet<String>()
        fetchMovies(query, titles)
        return titles.take(limit)
    }

    /**
     * [search] entered from its continuation frame (ResumeWrapper), with the arguments in the order
     * the frame passes them; answers the titles, or COROUTINE_SUSPENDED while the request runs.
     */
    fun fetch(limit: Int, continuation: Continuation<Any?>, query: String?): Any? =
        suspend { search(limit, query ?: "") }.startCoroutineUninterceptedOrReturn(continuation)

    // Search: no alias is known to the code, and the filter drops adult titles.
    val titleAliases = emptyMap<String, Pair<Int, String>>()
    fun isAllowed(item: TmdbMovie, strict: Boolean) = !item.adult

    // The home screen's refresh: trending for Home, popular movies for Movies, popular TV for TV.
    suspend fun getShows(page: Int) = getTrendingWeek(page)
    suspend fun getMovies(page: Int) = getPopularMovies(page)
    suspend fun getFeatured(page: Int) = getPopularShows(page)
}
