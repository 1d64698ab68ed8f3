/*
 * Builds a DetailResult for a TMDB movie or TV item and memoises it in TmdbRepository.cache. One
 * JSON fetch appends credits and either content ratings for TV or release dates for anything else.
 * Genres, up to ten cast members and a certification are then read from that JSON. A failed fetch
 * or parse returns null and caches nothing.
 */
package unnamed

import java.util.HashMap

suspend fun DetailsFetchJob(tmdbId: Int, type: String): DetailResult? {
    // For id 550 and type "movie" the key is "550_movie".
    val cacheKey = "${tmdbId}_$type"
    TmdbRepository.cache[cacheKey]?.let { return it }
    val appendParam = if (type == "tv") "&append_to_response=credits,content_ratings"
    else "&append_to_response=credits,release_dates"
    val path = if (type == "tv") "/tv/$tmdbId" else "/movie/$tmdbId"
    val json = TmdbRepository.fetchJson(path, appendParam) ?: return null
    val item = TmdbRepository.parseItem(json, type) ?: return null

    val genreArr = json.optJSONArray("genres")
    // A missing genres array gives an empty range, so the !! never runs on null.
    val genres = (0 until (genreArr?.length() ?: 0)).map { genreArr!!.getJSONObject(it).getString("name") }

    val castArr = json.optJSONObject("credits")?.optJSONArray("cast")
    // Only the first ten cast entries are kept, and missing fields become empty strings.
    val cast = (0 until minOf(castArr?.length() ?: 0, 10)).map { i ->
        val c = castArr!!.getJSONObject(i)
        CastMember(c.optString("name", ""), c.optString("character", ""), c.optString("profile_path", ""))
    }

    // The certification of the first of these countries that has one is used
    val countries = listOf("US", "GB", "NL")
    // Any JSON error while reading certifications yields null instead of failing the whole result.
    val certification = try {
        if (type == "tv") {
            val results = json.optJSONObject("content_ratings")?.optJSONArray("results")
            if (results == null) null else {
                val map = HashMap<String, String>()
                for (k in 0 until results.length()) {
                    val r = results.getJSONObject(k)
                    val cert = r.optString("rating", "")
                    // Blank ratings are skipped, and a later entry for the same country overwrites
                    // an earlier one.
                    if (cert.isNotBlank()) map[r.optString("iso_3166_1", "")] = cert
                }
                countries.firstNotNullOfOrNull { map[it] }
            }
        } else {
            val results = json.optJSONObject("release_dates")?.optJSONArray("results")
            if (results == null) null else {
                val map = HashMap<String, String>()
                for (k in 0 until results.length()) {
                    val r = results.getJSONObject(k)
                    val releases = r.optJSONArray("release_dates") ?: continue
                    for (j in 0 until releases.length()) {
                        val cert = releases.getJSONObject(j).optString("certification", "")
                        // Only the first non-blank certification within each country's entry is
                        // taken.
                        if (cert.isNotBlank()) { map[r.optString("iso_3166_1", "")] = cert; break }
                    }
                }
                countries.firstNotNullOfOrNull { map[it] }
            }
        }
    } catch (e: Throwable) { null }

    val result = DetailResult(
        item,
        json.optString("tagline", ""),
        json.optInt("runtime", 0),
        genres,
        json.optString("imdb_id", null),
        json.optInt("number_of_seasons", 0).takeIf { type == "tv" && it > 0 },
        cast,
        certification
    )
    TmdbRepository.cache[cacheKey] = result
    return result
}
