/*
 * Serves as one layout-change listener whose kind picks the reaction. Kind 0 asks a carousel to
 * lay out again when the view's bounds change. Kind 1 moves a showing popup when the view's size
 * changes. Other kinds work out whether the controls fit inside the root view, switch compact mode
 * on or off, and post follow-up LayoutRunnable work. Follow-up work is posted to the view, so it
 * runs after the current layout callback returns.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class LayoutChangeHandler implements View.OnLayoutChangeListener {
    public final int kind;
    public final Object target;

    public LayoutChangeHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (this.kind) {
            case 0:
                CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager) this.target;
                carouselLayoutManager.getClass();
                // The callback also fires when bounds stay the same; returning here means a layout
                // request is made only after an actual change.
                if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) {
                    return;
                }
                // The request is posted rather than made directly, so it is not issued from inside
                // the layout pass that triggered this callback.
                view.post(carouselLayoutManager::requestLayout);
                return;
            case 1:
                PopupAnchor popupAnchor = (PopupAnchor) this.target;
                popupAnchor.getClass();
                // Only width and height are compared, so a move without a resize is ignored, as is
                // any change while the popup is hidden.
                if ((right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop) || !popupAnchor.popupWindow.isShowing()) {
                    return;
                }
                popupAnchor.measurePopup();
                PopupWindow popupWindow = popupAnchor.popupWindow;
                // The offsets are relative to view and right-align the popup above it. For
                // example, anchor width 400, popup 300x200 and margin 16 give x = 84 and y = -216.
                // The two -1 values keep the popup's current size.
                popupWindow.update(view, (popupAnchor.getWidth() - popupWindow.getWidth()) - popupAnchor.popupMargin, (-popupWindow.getHeight()) - popupAnchor.popupMargin, -1, -1);
                return;
            default:
                ControlsLayout controlsLayout = (ControlsLayout) this.target;
                View view2 = controlsLayout.rootView;
                // paddingRight ends up as the root's inner width and paddingTop as its inner
                // height. For example, width 1080 with left and right padding 24 each gives 1032.
                int width = view2.getWidth() - view2.getPaddingLeft();
                int paddingRight = width - view2.getPaddingRight();
                int height = view2.getHeight() - view2.getPaddingBottom();
                int paddingTop = height - view2.getPaddingTop();
                View view3 = controlsLayout.centerControls;
                int centerWidth = ControlsLayout.widthWithMargins(view3);
                int horizontalPadding;
                // When there are no center controls, their padding, height and content size all
                // count as zero.
                if (view3 != null) {
                    horizontalPadding = view3.getPaddingLeft() + view3.getPaddingRight();
                } else {
                    horizontalPadding = 0;
                }
                int contentWidth = centerWidth - horizontalPadding;
                int centerHeight = view3 == null ? 0 : view3.getHeight();
                if (view3 != null) {
                    ViewGroup.LayoutParams layoutParams = view3.getLayoutParams();
                    // Margins are added only when the layout params carry them; otherwise the bare
                    // height is used.
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        centerHeight += marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
                    }
                }
                int verticalPadding;
                if (view3 != null) {
                    verticalPadding = view3.getPaddingTop() + view3.getPaddingBottom();
                } else {
                    verticalPadding = 0;
                }
                int contentHeight = centerHeight - verticalPadding;
                int sideWidth = ControlsLayout.widthWithMargins(controlsLayout.leftControls);
                // max is the width the controls need: the larger of the center content width and
                // the left and right groups side by side.
                int max = Math.max(contentWidth, ControlsLayout.widthWithMargins(controlsLayout.rightControls) + sideWidth);
                View view4 = controlsLayout.bottomBar;
                int barHeight = view4 == null ? 0 : view4.getHeight();
                if (view4 != null) {
                    ViewGroup.LayoutParams layoutParams2 = view4.getLayoutParams();
                    if (layoutParams2 instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams2 = (ViewGroup.MarginLayoutParams) layoutParams2;
                        barHeight += marginLayoutParams2.topMargin + marginLayoutParams2.bottomMargin;
                    }
                }
                // Compact mode when the controls do not fit into the available space
                boolean z = !(paddingRight > max && paddingTop > barHeight * 2 + contentHeight);
                // Work is posted only when the mode flips, so repeated layouts in the same mode
                // post nothing here.
                if (controlsLayout.compactMode != z) {
                    controlsLayout.compactMode = z;
                    view.post(new LayoutRunnable(controlsLayout, 1));
                }
                // In full mode a width change posts kind 2 work even when the mode did not flip.
                if (!controlsLayout.compactMode && right - left != oldRight - oldLeft) {
                    view.post(new LayoutRunnable(controlsLayout, 2));
                }
                return;
        }
    }
}
