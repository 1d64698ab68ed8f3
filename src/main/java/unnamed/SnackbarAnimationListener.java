/*
 * Animator listener that drives the content of a Material snackbar during its show and hide
 * animations, with behaviour chosen by type. On start, type 1 fades the message and any visible
 * action in, type 2 fades them out, and other types do nothing. On end, types 0 and 2 call
 * onHidden on the record and any other type calls onShown. So type 0 is a plain hide, 1 a show
 * with fade-in, and 2 a hide with fade-out.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.view.ViewPropertyAnimator;

import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.motion.MotionUtils;
import com.google.android.material.snackbar.ContentViewCallback;
import com.google.android.material.snackbar.SnackbarContentLayout;

import org.selvania.player.R;

public final class SnackbarAnimationListener extends AnimatorListenerAdapter {
    public final int type;
    public final SnackbarRecord record;

    public SnackbarAnimationListener(SnackbarRecord snackbarRecord, int type) {
        super();
        this.type = type;
        this.record = snackbarRecord;
    }

    public SnackbarAnimationListener(SnackbarRecord snackbarRecord, int i, int type) {
        super();
        this.type = type;
        this.record = snackbarRecord;
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        switch (this.type) {
            case 0:
            case 2:
                this.record.onHidden();
                return;
            default:
                this.record.onShown();
                return;
        }
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationStart(Animator animator) {
        int i = this.type;
        SnackbarRecord snackbarRecord = this.record;
        switch (i) {
            case 1:
                // contentView must be a SnackbarContentLayout, or the cast throws
                // ClassCastException.
                ContentViewCallback contentView = snackbarRecord.contentView;
                int totalDuration = snackbarRecord.totalDuration;
                int fadeInDuration = snackbarRecord.fadeInDuration;
                SnackbarContentLayout snackbarContentLayout = (SnackbarContentLayout) contentView;
                snackbarContentLayout.getMessageView().setAlpha(0.0f);
                long duration = fadeInDuration;
                // Uses the theme's emphasized easing interpolator if one is defined, otherwise
                // fast-out-slow-in.
                TimeInterpolator timeInterpolator = MotionUtils.resolveThemeInterpolator(snackbarContentLayout.getContext(), R.attr.motionEasingEmphasizedInterpolator, AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR);
                // Delaying by totalDuration minus fadeInDuration makes the fade finish together
                // with the surrounding animation; for example, total 250 and fade 180 start the
                // fade at 70 ms and end it at 250 ms.
                snackbarContentLayout.getMessageView().animate().alpha(1.0f).setDuration(duration).setInterpolator(timeInterpolator).setStartDelay((long) (totalDuration - fadeInDuration)).start();
                // The action view is animated only when visible (0 is View.VISIBLE), so a hidden
                // action never has its alpha changed.
                if (snackbarContentLayout.getActionView().getVisibility() == 0) {
                    snackbarContentLayout.getActionView().setAlpha(0.0f);
                    snackbarContentLayout.getActionView().animate().alpha(1.0f).setDuration(duration).setInterpolator(timeInterpolator).setStartDelay((long) (totalDuration - fadeInDuration)).start();
                    return;
                }
                return;
            case 2:
                ContentViewCallback outContentView = snackbarRecord.contentView;
                int fadeOutDuration = snackbarRecord.fadeOutDuration;
                SnackbarContentLayout snackbarContentLayout2 = (SnackbarContentLayout) outContentView;
                // Alpha is reset to fully opaque first, so the fade-out starts from a known value
                // whatever the view's current alpha.
                snackbarContentLayout2.getMessageView().setAlpha(1.0f);
                long outDuration = (long) fadeOutDuration;
                TimeInterpolator timeInterpolator2 = MotionUtils.resolveThemeInterpolator(snackbarContentLayout2.getContext(), R.attr.motionEasingEmphasizedInterpolator, AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR);
                // The fade-out starts at once, with no delay, and runs for fadeOutDuration.
                snackbarContentLayout2.getMessageView().animate().alpha(0.0f).setDuration(outDuration).setInterpolator(timeInterpolator2).setStartDelay(0L).start();
                if (snackbarContentLayout2.getActionView().getVisibility() == 0) {
                    snackbarContentLayout2.getActionView().setAlpha(1.0f);
                    snackbarContentLayout2.getActionView().animate().alpha(0.0f).setDuration(outDuration).setInterpolator(timeInterpolator2).setStartDelay(0L).start();
                    return;
                }
                return;
            default:
                // Falls back to the adapter's default start handling, which does nothing.
                super.onAnimationStart(animator);
                return;
        }
    }
}
