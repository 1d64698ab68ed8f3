package unnamed;

import android.view.View;

/**
 * Callbacks for taking part in nested scrolling started by descendant views.
 */
public interface NestedScrollCallbacks {
    /**
     * Called when a descendant starts a nested scroll.
     *
     * @param child the descendant view that manages the scrolling
     * @param target the descendant view that initiates the nested scroll
     * @param axes the axes of the nested scroll
     * @param type the type of input which caused this scroll event
     * @return whether this view takes part in the nested scroll
     */
    boolean onStartNestedScroll(View child, View target, int axes, int type);

    /**
     * Called when the ongoing nested scroll has ended.
     *
     * @param target the descendant view initiating this nested scroll
     * @param type the type of input which caused this event
     */
    void onStopNestedScroll(View target, int type);

    /**
     * Called with the scroll distances consumed and not consumed by the target.
     *
     * @param target the descendant view initiating this nested scroll
     * @param dxConsumed horizontal scroll distance in pixels that has been consumed
     * @param dyConsumed vertical scroll distance in pixels that has been consumed
     * @param dxUnconsumed horizontal scroll distance in pixels that has not been consumed
     * @param dyUnconsumed vertical scroll distance in pixels that has not been consumed
     * @param type the type of input which caused this event
     */
    void onNestedScroll(
            View target,
            int dxConsumed,
            int dyConsumed,
            int dxUnconsumed,
            int dyUnconsumed,
            int type);

    /**
     * Called before the target scrolls, so this view can consume part of the distance.
     *
     * @param target the descendant view initiating this nested scroll
     * @param dx horizontal scroll distance in pixels that will be traveled
     * @param dy vertical scroll distance in pixels that will be traveled
     * @param consumed two-element array to fill with the consumed horizontal and vertical distance
     * @param type the type of input which caused this event
     */
    void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type);

    /**
     * Called after this view has accepted a nested scroll.
     *
     * @param child the descendant view that manages the scrolling
     * @param target the descendant view that initiates the nested scroll
     * @param axes the axes of the nested scroll
     * @param type the type of input which caused this scroll event
     */
    void onNestedScrollAccepted(View child, View target, int axes, int type);
}
