package unnamed

import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.selvania.player.ui.LauncherActivity

private class LauncherBackdropLoader(private val activity: LauncherActivity) {
    suspend fun load() {
        // Decoding runs on IO, and views are touched only after returning to the caller's context.
        val bitmap = withContext(Dispatchers.IO) {
            loadBackdropBitmap(activity)
        }
        // A null bitmap leaves the card's visibility unchanged.
        if (bitmap != null) {
            activity.binding.backdropImage.setImageBitmap(bitmap)
            activity.binding.backdropCard.visibility = View.VISIBLE
        }
    }
}
