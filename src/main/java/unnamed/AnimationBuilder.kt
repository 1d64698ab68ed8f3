package unnamed

import android.view.View
import android.view.ViewPropertyAnimator

/** View helpers the poster cards and overlays share. */
object AnimationBuilder {
    @JvmStatic
    fun withDuration(animator: ViewPropertyAnimator, millis: Long): ViewPropertyAnimator = animator.setDuration(millis)

    /** A card's long-press action. */
    @JvmStatic
    fun attach(view: View, listener: View.OnLongClickListener) = view.setOnLongClickListener(listener)
}

fun withDuration(animator: ViewPropertyAnimator, millis: Long) = AnimationBuilder.withDuration(animator, millis)

open class Assertions {
    companion object {
        @JvmStatic
        fun clamp(value: Int, min: Int, max: Int) = value.coerceIn(min, max)

        @JvmStatic
        fun coerceIn(value: Int, min: Int, max: Int) = value.coerceIn(min, max)

        @JvmStatic
        fun coerceAtLeast(value: Long, min: Long) = value.coerceAtLeast(min)

        @JvmStatic
        fun coerceAtMost(value: Long, max: Long) = value.coerceAtMost(max)

        @JvmStatic
        fun until(from: Int, to: Int) = from until to
    }
}
