package unnamed

import android.app.Activity
import android.graphics.BitmapFactory
import android.widget.ImageView
import org.selvania.player.R

/** Kind 19, run on its own thread: decodes the Easter-egg dialog's header art and shows it in [target]. */
class ActionRunnable(private val activity: Activity, private val kind: Int, private val target: Any) : Runnable {
    override fun run() {
        val bitmap = BitmapFactory.decodeResource(activity.resources, R.drawable.easter_egg_hero)
        activity.runOnUiThread { (target as ImageView).setImageBitmap(bitmap) }
    }
}
