/*
 * Decodes the hero backdrop for a key on the IO dispatcher. The view's tag must still mark that
 * key as loading; if it does, the bitmap is stored in the activity's map by key and handed to the
 * adapter to apply.
 */
package unnamed

import android.widget.ImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.selvania.player.R
import org.selvania.player.ui.BrowseActivity

internal class HeroBackdropLoader(private val view: ImageView, private val key: String, private val activity: BrowseActivity, private val binder: BrowseAdapter) {
    suspend fun load() {
        val bmp = withContext(Dispatchers.IO) { decodeHeroBackdrop(key) }
        if (bmp != null) {
            val img = view
            // Only apply if the view still waits for this key
            if (img.getTag(R.id.heroBackdrop) == "${key}_loading") {
                activity.tvByKey[key] = bmp
                binder.applyBackdrop(img, bmp, key)
            }
        }
    }
}
