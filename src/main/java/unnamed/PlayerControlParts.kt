package unnamed

import com.google.android.material.slider.Slider
import org.selvania.player.ui.PlayerActivity

/** The player's seek slider (0 to 1 of the duration): dragging it seeks the local player. */
class SeekSliderListener(private val activity: PlayerActivity) : Slider.OnSliderTouchListener {
    override fun onStartTrackingTouch(slider: Slider) {
        activity.isSeeking = true
    }

    override fun onStopTrackingTouch(slider: Slider) {
        activity.isSeeking = false
        val duration = activity.player?.duration ?: return
        if (duration > 0) activity.seekTo((slider.value * duration).toLong())
    }
}
