package unnamed

import java.net.URL

/**
 * Fetches the details of [movie], then downloads its backdrop (or the
 * poster as a fallback) into [BitmapCache] unless it is already cached.
 */
internal class CoverImageLoader(
    private val movie: TmdbMovie,
) {
    suspend operator fun invoke() {
        TmdbRepository.fetchItem(movie.movieId, movie.mediaType)

        val url = movie.getBackdropUrl() ?: movie.getPosterUrl()
        if (url != null && !BitmapCache.isCached(url)) {
            // A failed download leaves the cache untouched
            val bitmap = runCatching {
                val connection = URL(url).openConnection()
                connection.connectTimeout = 5000
                connection.readTimeout = 5000
                connection.inputStream.use { BitmapCache.decodeBitmap(it) }
            }.getOrNull()
            if (bitmap != null) {
                BitmapCache.cacheBitmap(url, bitmap)
            }
        }
    }
}
