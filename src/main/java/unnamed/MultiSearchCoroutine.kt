/*
 * Searches up to three spellings of a query in parallel, plus separate movie and TV searches for
 * the cleaned text, and merges the results in that order, keeping the first hit per movieId. A
 * known alias may be put first, and isAllowed filters the final list.
 */
package unnamed

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun multiSearchCoroutine(query: String, page: Int): List<TmdbMovie> = coroutineScope {
        // Turns punctuation into spaces and squeezes whitespace, so "Spider-Man: Home" becomes
        // "Spider Man Home".
        val clean = query.replace("[^\\p{L}\\p{N}\\s]".toRegex(), " ").replace("\\s+".toRegex(), " ").trim()
        val mainWord = clean.split(" ").firstOrNull { it.isNotBlank() } ?: ""

        val variants = mutableListOf<String>()
        variants.add(query)
        if (clean.isNotBlank() && !clean.equals(query, ignoreCase = true)) {
            variants.add(clean)
        }
        if (mainWord.length >= 3 && mainWord != clean && mainWord != query) {
            variants.add(mainWord)
        }

        val multiJobs = variants.map { variant ->
            async { searchMultiCoroutine(variant, page) }
        }

        val fallbackMovies = if (clean.isNotBlank()) async { searchMovies(clean, page) } else null
        val fallbackTv = if (clean.isNotBlank()) async { searchTvCoroutine(clean, page) } else null

        val seen = mutableSetOf<Int>()
        val out = mutableListOf<TmdbMovie>()
        fun pushAll(list: List<TmdbMovie>) {
            list.forEach { m ->
                if (seen.add(m.movieId)) {
                    out.add(m)
                }
            }
        }

        multiJobs.forEach { deferred ->
            pushAll(deferred.await())
        }
        fallbackMovies?.await()?.let { pushAll(it) }
        fallbackTv?.await()?.let { pushAll(it) }

        // The alias key is the lowercased clean text; its details go to index 0 only if no search
        // returned that id.
        val direct = TmdbRepository.titleAliases[clean.lowercase()]
        if (direct != null && direct.first !in seen) {
            val detailed = TmdbRepository.getDetails(direct.first, direct.second)
            if (detailed != null) {
                out.add(0, detailed)
                seen.add(direct.first)
            }
        }

        out.filter { TmdbRepository.isAllowed(it, true) }
    }
