/*
 * Calls TmdbRepository.fetchItem first, then takes the backdrop URL, falling back to the poster
 * URL, and downloads it only when BitmapCache does not already hold that URL.
 */
package unnamed

import android.graphics.BitmapFactory
import java.net.URL

/**
 * Fetches the item's details and pre-downloads its backdrop or poster into the cache.
 */
internal suspend fun downloadPoster(item: TmdbMovie) {
        TmdbRepository.fetchItem(item.movieId, item.mediaType)
        val poster = item.backdropUrl ?: item.posterUrl

        if (poster != null && !BitmapCache.isCached(poster)) {
            // Connection, timeout or decode failures give null, so nothing is cached.
            val bitmap = kotlin.runCatching {
                URL(poster).openConnection().apply {
                    connectTimeout = 5000
                    readTimeout = 5000
                }.getInputStream().use(BitmapFactory::decodeStream)
            }.getOrNull()

            bitmap?.let { BitmapCache.cacheBitmap(poster, it) }
        }
    }
