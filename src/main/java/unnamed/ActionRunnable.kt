package unnamed

import android.app.Activity
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import org.selvania.player.R

/**
 * Kind 4 turns the player's subtitles off; kind 19, run on its own thread, decodes the Easter-egg
 * dialog's header art and shows it in [target]; kind 20 hides a view once its fade has ended.
 */
class ActionRunnable(private val activity: Activity?, private val kind: Int, private val target: Any) : Runnable, () -> Unit {
    constructor(kind: Int, target: Any) : this(null, kind, target)

    override fun run() = invoke()

    override fun invoke() {
        when (kind) {
            4 -> {
                val player = target as ExoPlayer
                player.trackSelectionParameters = player.trackSelectionParameters.buildUpon().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true).build()
            }
            19 -> {
                val bitmap = BitmapFactory.decodeResource(activity!!.resources, R.drawable.easter_egg_hero)
                activity.runOnUiThread { (target as ImageView).setImageBitmap(bitmap) }
            }
            else -> (target as View).visibility = View.GONE
        }
    }
}
