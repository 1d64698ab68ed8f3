/*
 * Downloads a poster on the IO dispatcher, caches it by URL, and shows it only if the view's tag
 * still equals that URL.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun posterLoadCoroutine(imageUrl: String, target: MediaGridHolder) {
    val bitmap = withContext(Dispatchers.IO) {
        downloadBitmap(imageUrl)
    }
    if (bitmap != null) {
        BitmapCache.bitmapCache.put(imageUrl, bitmap)
        if (target.posterView.tag == imageUrl) {
            target.posterView.setImageBitmap(bitmap)
        }
    }
}
