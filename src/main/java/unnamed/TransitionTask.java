/*
 * Runs the start and end steps of a popup show or hide transition; kind selects the steps and the
 * type target must have. Kinds 0 and 1 show: start makes the view visible, and end restores full
 * opacity and detaches and drops the animator. Kind 0 reaches the layout through a
 * TransitionHolder, while kind 1 holds the PopupLayout directly. Any other kind hides: start does
 * nothing, and end sets the view to GONE, dismisses the popup or re-requests insets, and drops the
 * animator.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.core.view.ViewCompat;

public final class TransitionTask extends RunnableTask {
    public final int kind;
    public final Object target;

    public TransitionTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void runStartAction() {
        switch (kind) {
            case 0:
                PopupLayout popupLayout = ((TransitionHolder) target).popupLayout;
                popupLayout.view.setVisibility(0);
                return;
            case 1:
                PopupLayout popupLayout2 = (PopupLayout) target;
                popupLayout2.view.setVisibility(0);
                // Kind 1 also asks the parent, when it is a View, to reapply window insets once
                // the view is visible.
                if (popupLayout2.view.getParent() instanceof View) {
                    View parent = (View) popupLayout2.view.getParent();
                    ViewCompat.requestApplyInsets(parent);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void runEndAction() {
        switch (kind) {
            case 0:
                TransitionHolder holder = (TransitionHolder) target;
                holder.popupLayout.view.setAlpha(1.0f);
                PopupLayout popupLayout = holder.popupLayout;
                popupLayout.animator.setListener(null);
                popupLayout.animator = null;
                return;
            case 1:
                PopupLayout popupLayout2 = (PopupLayout) target;
                popupLayout2.view.setAlpha(1.0f);
                popupLayout2.animator.setListener(null);
                popupLayout2.animator = null;
                return;
            default:
                TransitionHolder holder2 = (TransitionHolder) target;
                ((PopupLayout) holder2.popupLayout).view.setVisibility(8);
                PopupLayout popupLayout3 = (PopupLayout) holder2.popupLayout;
                PopupWindow popupWindow = popupLayout3.popupWindow;
                // A popup window is dismissed; a view hosted inline instead asks its parent to
                // reapply insets now that it is gone.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                } else if (popupLayout3.view.getParent() instanceof View) {
                    View parent = (View) popupLayout3.view.getParent();
                    ViewCompat.requestApplyInsets(parent);
                }
                popupLayout3.view.killMode();
                popupLayout3.animator.setListener(null);
                popupLayout3.animator = null;
                ViewGroup container = popupLayout3.container;
                ViewCompat.requestApplyInsets(container);
                return;
        }
    }
}
