package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun posterLoadCoroutine(imageUrl: String, target: ImageHolder) {
    val bitmap = withContext(Dispatchers.IO) {
        BitmapRequest(imageUrl)
    }
    if (bitmap != null) {
        BitmapCache.f.put(imageUrl, bitmap)
        // The view may be rebound meanwhile, so draw only while its tag still matches.
        if (target.u.tag == imageUrl) {
            target.u.setImageBitmap(bitmap)
        }
    }
}
