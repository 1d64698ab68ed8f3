/*
 * Downloads a poster on BitmapCache's executor and caches any success. It shows the bitmap only
 * while the poster's tag still equals the key.
 */
package unnamed

import kotlinx.coroutines.withContext

class PosterLoader(private val key: String, private val holder: AdapterItem, completion: Any?) : SuspendBody {
    override suspend fun run() {
        val bmp = withContext(BitmapCache.executor) { downloadBitmap(key) }
        if (bmp != null) {
            MovieGridAdapter.bitmapCache.put(key, bmp)
            if (holder.poster.tag == key) {
                holder.poster.setImageBitmap(bmp)
                holder.poster.alpha = 1f
            }
        }
    }
}
