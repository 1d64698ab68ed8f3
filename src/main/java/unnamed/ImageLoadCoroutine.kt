/*
 * Warms the caches for one title: it fetches the title's details through the repository, then
 * downloads and decodes its backdrop, or its poster if there is no backdrop, into the bitmap
 * cache, unless that URL is already cached.
 */
package unnamed

import android.graphics.BitmapFactory
import java.net.URL

class ImageLoadCoroutine (private val source: TmdbMovie){
    suspend fun load(){
        TmdbRepository.fetchItem(source.movieId,source.mediaType)
        val url = source.backdropUrl ?: source.posterUrl
        if (url != null && !BitmapCache.isCached(url)) {
            val bitmap = try {
                val connection = URL(url).openConnection()
                connection.connectTimeout = 5000
                connection.readTimeout = 5000
                connection.getInputStream().use { stream ->
                    BitmapFactory.decodeStream(stream)
                }
            } catch (e: Throwable) {
                // Preload failures are ignored
                null
            }
            // decodeStream returns null for data it cannot decode, so such images are not cached
            // either.
            if (bitmap != null) {
                BitmapCache.cacheBitmap(url, bitmap)
            }
        }
    }
}
