/*
 * Decodes the launcher's backdrop drawable on the IO dispatcher, then shows it in the backdrop
 * image and makes the card visible. If decoding yields null, nothing in the views changes. The
 * views are updated back on the caller's dispatcher after withContext returns.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.selvania.player.R
import org.selvania.player.ui.LauncherActivity

internal class LauncherBackdropLoader(private val activity: LauncherActivity) {
    suspend fun load() {
        val bitmap = withContext(Dispatchers.IO) {
            loadBackdropBitmap(activity)
        }
        if (bitmap != null) {
            activity.binding.backdropImage.setImageBitmap(bitmap)
            activity.binding.backdropCard.visibility = View.VISIBLE
        }
    }
}

/** The launcher's backdrop art. */
internal fun loadBackdropBitmap(activity: LauncherActivity): Bitmap? =
    BitmapFactory.decodeResource(activity.resources, R.drawable.launcher_backdrop)
