/*
 * Downloads a poster on BitmapCache.executor and caches it, showing it only while the view's tag
 * still equals the URL.
 */
package unnamed

import android.view.animation.DecelerateInterpolator
import kotlinx.coroutines.withContext

class FadeInImageLoadJob(private val url: String, private val holder: RowHolder, completion: Any?) : SuspendBody {
    override suspend fun run() {
        val b = withContext(BitmapCache.executor) { downloadBitmap(url) } ?: return
        BitmapCache.cacheBitmap(url, b)
        val iv = holder.posterView
        if (iv.tag == url) {
            iv.setImageBitmap(b)
            // Alpha is reset to zero so the 250 ms fade always starts from transparent.
            iv.alpha = 0f
            iv.animate().alpha(1f).withDuration(iv, 250L).setInterpolator(DecelerateInterpolator()).start()
        }
    }
}
