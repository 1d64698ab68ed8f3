package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

public final class AnimatorUpdateAdapter implements ValueAnimator.AnimatorUpdateListener {
   public final SlidingTabIndicator owner;
   public final View fromView;
   public final View toView;

   public AnimatorUpdateAdapter(SlidingTabIndicator owner, View fromView, View toView) {
      this.owner = owner;
      this.fromView = fromView;
      this.toView = toView;
   }

   /**
    * The interpolated fraction can fall below 0 or rise above 1 with an overshooting interpolator;
    * it goes to owner.tweenIndicatorPosition with both views.
    */
   @Override
   public final void onAnimationUpdate(ValueAnimator animator) {
      float fraction = animator.getAnimatedFraction();
      this.owner.tweenIndicatorPosition(this.fromView, this.toView, fraction);
   }
}
