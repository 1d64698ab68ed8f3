/*
 * Downloads the detail poster on the IO dispatcher, caches it and fades the poster in over 220 ms.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.selvania.player.ui.DetailActivity

suspend fun DetailPosterLoadJob(url: String, activity: DetailActivity) {
    val b = withContext(Dispatchers.IO) { downloadBitmap(url) }
    if (b != null) {
        BitmapCache.cacheBitmap(url, b)
        activity.binding.poster.setImageBitmap(b)
        activity.binding.poster.animate()
            .alpha(1f)
            .setDuration(220L)
            .start()
    } else {
        // Without a bitmap the poster is still set fully opaque, so its alpha ends at 1 either
        // way.
        activity.binding.poster.alpha = 1f
    }
}
