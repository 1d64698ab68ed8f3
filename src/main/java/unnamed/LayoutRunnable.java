/*
 * Runs one of seven actions against a ControlsLayout, with the action chosen by the kind code. It
 * reads the layout's fields when run, not when constructed, so it always sees their current
 * values. The larger actions either match the visibility of the controls, the progress bar and the
 * hideable views to the layout's visible flag, or move buttons between a primary row and an
 * overflow row to fit the available width. The remaining actions start animators, schedule a hide
 * or change the layout's state.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

import org.selvania.player.R;

public final class LayoutRunnable implements Runnable {
    /**
     * 0 hides the bars, 1 syncs visibility, 2 re-fits the button rows, 3 to 5 start animators, and
     * any other value sets state 2.
     */
    public final int kind;

    public final ControlsLayout owner;

    public LayoutRunnable(ControlsLayout controlsLayout, int i) {
        this.kind = i;
        this.owner = controlsLayout;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.owner.hideBars();
                return;
            case 1:
                ControlsLayout controlsLayout = this.owner;
                View view = controlsLayout.controls;
                if (view != null) {
                    // Uses VISIBLE when the visible flag is set and INVISIBLE otherwise, so the
                    // controls view keeps its space in the layout either way.
                    view.setVisibility(controlsLayout.visible ? 0 : 4);
                }
                View view2 = controlsLayout.progressBar;
                if (view2 != null) {
                    int dimensionPixelSize = controlsLayout.rootView.getResources().getDimensionPixelSize(R.dimen.exo_styled_progress_margin_bottom);
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view2.getLayoutParams();
                    if (marginLayoutParams != null) {
                        // The progress bar sits flush, with a margin of 0, while controls are
                        // shown, and is raised by the styled margin dimension while they are
                        // hidden.
                        marginLayoutParams.bottomMargin = controlsLayout.visible ? 0 : dimensionPixelSize;
                        view2.setLayoutParams(marginLayoutParams);
                    }
                    if (view2 instanceof ProgressBarView) {
                        ProgressBarView progressBarView = (ProgressBarView) view2;
                        boolean z = controlsLayout.visible;
                        Rect rect = progressBarView.bounds;
                        // Any running animation is cancelled before each direct assignment so it
                        // cannot overwrite showing and alpha afterwards. Shown controls give
                        // showing=true with alpha 0. Hidden controls give showing=false with alpha
                        // 0 in state 1, leave the bar untouched in state 3, and give showing=false
                        // with alpha 1 in every other state.
                        if (z) {
                            ValueAnimator valueAnimator = progressBarView.animator;
                            if (valueAnimator.isStarted()) {
                                valueAnimator.cancel();
                            }
                            progressBarView.showing = true;
                            progressBarView.alpha = 0.0f;
                            progressBarView.invalidate(rect);
                        } else {
                            int i = controlsLayout.state;
                            if (i == 1) {
                                ValueAnimator valueAnimator2 = progressBarView.animator;
                                if (valueAnimator2.isStarted()) {
                                    valueAnimator2.cancel();
                                }
                                progressBarView.showing = false;
                                progressBarView.alpha = 0.0f;
                                progressBarView.invalidate(rect);
                            } else if (i != 3) {
                                ValueAnimator valueAnimator3 = progressBarView.animator;
                                if (valueAnimator3.isStarted()) {
                                    valueAnimator3.cancel();
                                }
                                progressBarView.showing = false;
                                progressBarView.alpha = 1.0f;
                                progressBarView.invalidate(rect);
                            }
                        }
                    }
                }
                Iterator it = controlsLayout.hideableViews.iterator();
                while (it.hasNext()) {
                    View view3 = (View) it.next();
                    // Hideable views become INVISIBLE while controls are visible and VISIBLE
                    // otherwise, the reverse of the controls view.
                    view3.setVisibility((controlsLayout.visible && controlsLayout.isHideable(view3)) ? 4 : 0);
                }
                return;
            case 2:
                ControlsLayout controlsLayout2 = this.owner;
                ViewGroup viewGroup = controlsLayout2.primaryRow;
                if (viewGroup != null) {
                    ViewGroup viewGroup2 = controlsLayout2.overflowRow;
                    if (viewGroup2 != null) {
                        View view4 = controlsLayout2.rootView;
                        // Available width is the root's width minus its left and right padding.
                        // Both rows must exist, or the action does nothing.
                        int width = (view4.getWidth() - view4.getPaddingLeft()) - view4.getPaddingRight();
                        // Moves every overflow child except the last back to the front of the
                        // primary row. Children are taken from the end so their order is kept: an
                        // overflow row [A, B, X] gives a primary row starting [A, B, ...] and
                        // leaves only X behind.
                        while (viewGroup2.getChildCount() > 1) {
                            int childCount = viewGroup2.getChildCount() - 2;
                            View childAt = viewGroup2.getChildAt(childCount);
                            viewGroup2.removeViewAt(childCount);
                            viewGroup.addView(childAt, 0);
                        }
                        View moreButton = controlsLayout2.moreButton;
                        if (moreButton != null) {
                            // The more button starts GONE and becomes VISIBLE below only when the
                            // row overflows.
                            moreButton.setVisibility(8);
                        }
                        // The needed width is the extra view plus every primary child except the
                        // last, each measured with its margins.
                        int measureWidth = ControlsLayout.widthWithMargins(controlsLayout2.extraView);
                        int childCount2 = viewGroup.getChildCount() - 1;
                        for (int i2 = 0; i2 < childCount2; i2++) {
                            measureWidth += ControlsLayout.widthWithMargins(viewGroup.getChildAt(i2));
                        }
                        // Children are peeled from the front until the total fits or every counted
                        // child is taken. Example: width 300, an extra view of 50 and three
                        // counted children of 100 give 350. The more button adds 40 for 390, and
                        // removing the first child brings the total to 290, which fits, so one
                        // child moves.
                        if (measureWidth > width) {
                            if (moreButton != null) {
                                moreButton.setVisibility(0);
                                measureWidth += ControlsLayout.widthWithMargins(moreButton);
                            }
                            ArrayList arrayList = new ArrayList();
                            int i3 = 0;
                            while (true) {
                                if (i3 >= childCount2) {
                                    break;
                                }
                                View childAt2 = viewGroup.getChildAt(i3);
                                measureWidth -= ControlsLayout.widthWithMargins(childAt2);
                                arrayList.add(childAt2);
                                if (measureWidth <= width) {
                                    break;
                                } else {
                                    i3++;
                                }
                            }
                            if (!arrayList.isEmpty()) {
                                viewGroup.removeViews(0, arrayList.size());
                                int size = arrayList.size();
                                for (int i4 = 0; i4 < size; i4++) {
                                    // Each moved view is inserted just before the overflow row's
                                    // last child, which stays at the end, and the moved views keep
                                    // their order.
                                    viewGroup2.addView((View) arrayList.get(i4), viewGroup2.getChildCount() - 1);
                                }
                                return;
                            }
                            return;
                        }
                        // Reached only when everything fits. If the hide target is showing and the
                        // fade is not already running, the pending hide timer is cancelled and the
                        // fade starts at once.
                        View view5 = controlsLayout2.hideTarget;
                        if (view5 != null && view5.getVisibility() == 0) {
                            ValueAnimator valueAnimator4 = controlsLayout2.fadeAnimator;
                            if (!valueAnimator4.isStarted()) {
                                controlsLayout2.hideTimer.cancel();
                                valueAnimator4.start();
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 3:
                this.owner.showAnimator.start();
                return;
            case 4:
                this.owner.hideAnimator.start();
                return;
            case 5:
                ControlsLayout controlsLayout3 = this.owner;
                controlsLayout3.timerAnimator.start();
                // Starts the timer animation and queues a hide of the auto-hide view after 2000
                // ms.
                controlsLayout3.scheduleHide(controlsLayout3.autoHideView, 2000L);
                return;
            default:
                this.owner.setState(2);
                return;
        }
    }
}
