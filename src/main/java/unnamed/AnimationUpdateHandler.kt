/*
 * Applies each animation frame to a target chosen by kind: a progress value is copied into a
 * ProgressBarView or SpotlightView and the view is redrawn, a DrawerLayout scrim is recoloured, an
 * alpha is set, or a parent view is invalidated.
 */
package unnamed

import android.animation.ValueAnimator
import android.view.View
import androidx.core.graphics.ColorUtils
import androidx.drawerlayout.widget.DrawerLayout
import org.selvania.player.ui.SpotlightView

internal class AnimationUpdateHandler(private val kind: Int, private val target: Any) : ValueAnimator.AnimatorUpdateListener {
    /**
     * The view argument is ignored; kind 4 has no branch of its own, so it always takes the else
     * branch.
     */
    constructor(type: ZN, view: View) : this(4, type)
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            0 -> {
                val view = target as ProgressBarView
                view.progress = animation.animatedValue as Float
                view.invalidate(view.bounds)
            }
            // Only the alpha of the constant colour changes; it comes from n2.c given the default
            // scrim alpha and the animated fraction.
            1 -> (target as DrawerLayout).setScrimColor(ColorUtils.setAlphaComponent(-1728053248, n2.c(DrawerScrim.DEFAULT_SCRIM_ALPHA, animation.animatedFraction, 0)))
            2 -> (target as mj).d.alpha = animation.animatedValue as Float
            3 -> {
                val view2 = target as SpotlightView
                view2.progress = animation.animatedValue as Float
                view2.invalidate()
            }
            else -> ((((target as ZN).n as pV).A.parent) as View).invalidate()
        }
    }
}
