/*
 * Downloads a poster on BitmapCache's executor. If the holder's view is still tagged with this
 * URL, a success is cached, shown and faded in from transparent over 250 ms.
 */
package unnamed

import android.view.animation.DecelerateInterpolator
import kotlinx.coroutines.withContext

internal class PosterFadeLoader(private val holder: RowHolder, private val url: String, private val fadeConfig: MovieListAdapter, completion: Any?) : SuspendBody {
    override suspend fun run() = load()

    suspend fun load() {
        val bmp = withContext(BitmapCache.executor) { downloadBitmap(url) }
        val img = holder.posterView
        // The view may have been rebound to another URL while loading
        if (img.tag != url) return
        if (bmp != null) {
            BitmapCache.cacheBitmap(url, bmp)
            img.setImageBitmap(bmp)
            // Cancel any running animation before resetting alpha for the new fade.
            img.animate().cancel()
            img.alpha = 0f
            img.animate().alpha(1f).setDuration(250L).setInterpolator(DecelerateInterpolator()).start()
        } else {
            // On failure, full opacity is restored so the view is not left faded.
            img.alpha = 1f
        }
    }
}
