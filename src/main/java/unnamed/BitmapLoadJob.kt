/*
 * Downloads the bitmap on the IO dispatcher and caches it under its URL; a failed download does
 * nothing.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun BitmapLoadJob(url: String, holder: MediaGridHolder) {
    val b = withContext(Dispatchers.IO) { downloadBitmap(url) } ?: return
    BitmapCache.bitmapCache.put(url, b)
    // The tag check keeps a view that now carries another URL from getting this bitmap.
    if (holder.posterView.tag == url) holder.posterView.setImageBitmap(b)
}
