package unnamed

import android.view.animation.DecelerateInterpolator
import kotlinx.coroutines.withContext

suspend fun FadeInImageLoadJob(url: String, holder: ImageViewHolder) {
    val b = withContext(BitmapCache.loadDispatcher) { loadBitmap(url) } ?: return
    BitmapCache.put(url, b)
    val iv = holder.imageView
    // Skip if the holder was rebound to another URL meanwhile.
    if (iv.tag == url) {
        iv.setImageBitmap(b)
        // Starting from zero makes every fade begin fully transparent.
        iv.alpha = 0f
        iv.animate().alpha(1f).withDuration(250L).setInterpolator(DecelerateInterpolator()).start()
    }
}
