/*
 * Fetches an item's details, then downloads its backdrop image, or its poster if there is no
 * backdrop URL, into BitmapCache; a cached URL, no URL, or a failed or undecodable download ends
 * it without caching.
 */
package unnamed

import android.graphics.BitmapFactory
import java.net.URL

internal suspend fun loadPoster(item: TmdbMovie) {
    TmdbRepository.fetchItem(item.movieId, item.mediaType)
    val url = item.getBackdropUrl() ?: item.getPosterUrl() ?: return
    if (BitmapCache.isCached(url)) return
    val bmp = try {
        val conn = URL(url).openConnection().apply {
            connectTimeout = 5_000; readTimeout = 5_000
        }
        conn.getInputStream().use { BitmapFactory.decodeStream(it) }
    } catch (e: Throwable) { null } ?: return
    BitmapCache.cacheBitmap(url, bmp)
}
