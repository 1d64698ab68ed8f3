/*
 * Places a hint card above or below a highlighted rectangle, then fades the overlay in. It reads
 * laid-out heights, so it must run after layout has happened.
 */
package unnamed

import android.graphics.RectF
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import org.selvania.player.ui.SpotlightView

class SpotlightPositioner(val parent: ViewGroup, val card: LinearLayout, val rect: RectF, val density: Float, val overlay: SpotlightView) : Runnable {
    override fun run() {
        val parentHeight = parent.height
        val cardHeight = card.height.toFloat()
        val params = card.layoutParams as FrameLayout.LayoutParams
        params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        val margin = 24 * density
        val belowTop = rect.bottom + cardHeight + margin
        // Place the card below the highlighted area if it fits, otherwise above it
        val topMargin = if (belowTop < parentHeight) (rect.bottom + margin).toInt() else maxOf((rect.top - cardHeight - margin).toInt(), 0)
        params.topMargin = topMargin
        card.layoutParams = params
        overlay.alpha = 0f
        AnimationBuilder.withDuration(overlay.animate().alpha(1f), 260).start()
    }
}
