package unnamed

import kotlinx.coroutines.withContext

/**
 * Loads the bitmap for [key] off the main thread, caches it and shows it
 * if the image view still expects that key.
 */
internal suspend fun loadBitmap(holder: MediaGridHolder, key: String) {
        val bitmap = withContext(BitmapCache.executor) {
            downloadBitmap(key)
        }

        val image = holder.posterView

        // The view may have been rebound to another key while loading. A stale bitmap is then
        // neither cached nor shown.
        if (image.tag == key) {
            if (bitmap != null) {
                BitmapCache.cacheBitmap(key, bitmap)
                image.setImageBitmap(bitmap)

                val animator = image.animate()
                        .alpha(1f)
                Animations.applyDuration(animator, image, 250L)
                        .start()
            } else {
                // With no bitmap, the view is made visible at once without the fade.
                image.alpha = 1f
            }
        }
    }

/** The grid's poster load, started from MovieListAdapter. */
class ImageLoadJob(private val holder: MediaGridHolder, private val key: String, completion: Any?) : SuspendBody {
    override suspend fun run() = loadBitmap(holder, key)
}
