package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun BitmapLoadJob(url: String, holder: ImageHolder) {
    val b = withContext(Dispatchers.IO) { loadBitmap(url) } ?: return
    ThumbnailCache.bitmaps.put(url, b)
    // The view may have been rebound while loading; set only if unchanged.
    if (holder.imageView.tag == url) holder.imageView.setImageBitmap(b)
}
