/*
 * Pre-caches one title's artwork: after the detail fetch, it takes the backdrop URL or else the
 * poster, downloads it with 5-second timeouts and stores the decoded bitmap unless that URL is
 * already cached.
 */
package unnamed

import android.graphics.Bitmap
import java.net.URL

class PosterImageLoader(private val movie: TmdbMovie) {
    suspend fun load() {
        TmdbRepository.fetchItem(movie.movieId, movie.mediaType)
        val url = movie.getBackdropUrl() ?: movie.getPosterUrl()

        // Only pre-cache images that are not cached yet
        if (url == null || BitmapCache.isCached(url)) return

        // Any connection or decode failure becomes null, so nothing is cached.
        val bitmap: Bitmap? = runCatching {
            val conn = URL(url).openConnection()
            conn.connectTimeout = 5000
            conn.readTimeout = 5000
            conn.getInputStream().use { BitmapCache.decodeBitmap(it) }
        }.getOrNull()

        bitmap?.let { BitmapCache.cacheBitmap(url, it) }
    }

}
