package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerViewCopyBridge;

import java.util.ArrayList;

/**
 * Every method acts on the one recyclerView given at construction. Positions handled here are the
 * position field of each ItemHolder.
 */
public final class RecyclerViewUpdateDispatcher {

    public final RecyclerView recyclerView;

    public RecyclerViewUpdateDispatcher(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * cmd 1, 2, 4 and 8 map to the added, removed, updated and moved callbacks, and any other cmd
     * is ignored. For 8 the itemCount field is passed as the second argument of onItemsMoved.
     */
    public void dispatchUpdate(UpdateOp op) {
        int cmd = op.cmd;
        RecyclerView rv = this.recyclerView;

        switch (cmd) {
            case 1:
                rv.layoutCallbacks.onItemsAdded(op.positionStart, op.itemCount);
                return;

            case 2:
                rv.layoutCallbacks.onItemsRemoved(op.positionStart, op.itemCount);
                return;

            case 4:
                rv.layoutCallbacks.onItemsUpdated(op.positionStart, op.itemCount);
                return;

            case 8:
                rv.layoutCallbacks.onItemsMoved(op.positionStart, op.itemCount);
                return;

            default:
                return;
        }
    }

    /**
     * Scans all children, hidden ones included, for a holder at targetPos that is not removed. A
     * non-hidden match returns at once. A match seen only while hidden is checked again below and
     * yields null if it is still hidden. So the result is either null or a non-hidden holder.
     */
    public ItemHolder findViewHolderAtPosition(int targetPos) {
        RecyclerView rv = this.recyclerView;
        int childCount = rv.childHelper.getUnfilteredChildCount();
        ItemHolder result = null;
        for (int i = 0; i < childCount; i++) {
            View child = rv.childHelper.getUnfilteredChildAt(i);
            ItemHolder vh = RecyclerView.getChildItemHolder(child);
            if (vh != null && !vh.isRemoved() && vh.position == targetPos) {
                if (rv.childHelper.isHidden(vh.itemView)) {
                    // Hidden view: remember it, but keep looking for a visible match
                    result = vh;
                } else {
                    return vh;
                }
            }
        }

        if (result == null) return null;
        if (rv.childHelper.isHidden(result.itemView)) return null;
        return result;
    }

    /**
     * Marks holders in the half-open range [positionStart, positionStart + itemCount). For
     * example, 3 and 2 cover positions 3 and 4. Positions after the range are not shifted here. An
     * itemCount of 0 marks nothing but still sets mItemsChanged.
     */
    public void markPositionsRemoved(int positionStart, int itemCount) {
        RecyclerView rv = this.recyclerView;
        int childCount = rv.childHelper.getUnfilteredChildCount();
        int positionEnd = positionStart + itemCount;

        for (int i = 0; i < childCount; i++) {
            View child = rv.childHelper.getUnfilteredChildAt(i);
            ItemHolder vh = RecyclerView.getChildItemHolder(child);
            // Holders for which shouldIgnore is true keep their flags and layout params untouched.
            if (vh == null || vh.shouldIgnore()) continue;

            if (vh.position >= positionStart && vh.position < positionEnd) {
                vh.addFlags(2);
                vh.addFlags(1024);
                RecyclerViewCopyBridge.markInsetsDirty(child);
            }
        }

        Recycler recycler = rv.recycler;
        ArrayList<ItemHolder> cache = recycler.mCachedViews;
        // Walks the cache from the end so earlier indices stay valid if recycleCachedViewAt
        // removes entry i. Cached holders are not filtered by shouldIgnore.
        for (int i = cache.size() - 1; i >= 0; i--) {
            ItemHolder vh = cache.get(i);
            if (vh != null && vh.position >= positionStart && vh.position < positionEnd) {
                vh.addFlags(2);
                recycler.recycleCachedViewAt(i);
            }
        }

        RecyclerViewCopyBridge.markItemsChanged(rv);
    }

    /**
     * Shifts every holder at or after insertedAt by offset, including one exactly at insertedAt.
     * For example, inserting 2 at 5 moves a holder at 5 to 7 and leaves one at 4 alone.
     */
    public void offsetPositionsForInsert(int insertedAt, int offset) {
        RecyclerView rv = this.recyclerView;
        int childCount = rv.childHelper.getUnfilteredChildCount();

        for (int i = 0; i < childCount; i++) {
            ItemHolder vh = RecyclerView.getChildItemHolder(rv.childHelper.getUnfilteredChildAt(i));
            if (vh != null && !vh.shouldIgnore() && vh.position >= insertedAt) {
                vh.offsetPosition(offset, false);
                // Set only when an attached child shifted. Shifting cached holders alone leaves
                // structureChanged untouched.
                RecyclerViewCopyBridge.markStructureChanged(rv);
            }
        }

        ArrayList<ItemHolder> cache = rv.recycler.mCachedViews;
        int cacheSize = cache.size();
        for (int i = 0; i < cacheSize; i++) {
            ItemHolder vh = cache.get(i);
            if (vh != null && vh.position >= insertedAt) {
                vh.offsetPosition(offset, false);
            }
        }

        rv.requestLayout();
        RecyclerViewCopyBridge.markItemsAddedOrRemoved(rv);
    }

    /**
     * Example: moving 2 to 5 puts the holder at 2 on 5 and shifts holders at 3 to 5 down to 2 to
     * 4. Moving 5 to 2 puts the holder at 5 on 2 and shifts holders at 2 to 4 up to 3 to 5. Equal
     * positions leave everything unchanged.
     */
    public void offsetPositionsForMove(int fromPosition, int toPosition) {
        RecyclerView rv = this.recyclerView;
        int childCount = rv.childHelper.getUnfilteredChildCount();

        int start, end, delta;
        if (fromPosition < toPosition) {
            start = fromPosition;
            end = toPosition;
            delta = -1;
        } else {
            start = toPosition;
            end = fromPosition;
            delta = 1;
        }

        // Unlike offsetPositionsForInsert, children here are not filtered by shouldIgnore.
        for (int i = 0; i < childCount; i++) {
            ItemHolder vh = RecyclerView.getChildItemHolder(rv.childHelper.getUnfilteredChildAt(i));
            if (vh == null) {
                continue;
            }
            if (vh.position < start || vh.position > end) {
                continue;
            }

            // fromPosition must be tested before applying delta. The moved holder lies inside
            // [start, end] and would otherwise shift by only one.
            if (vh.position == fromPosition) {
                vh.offsetPosition(toPosition - fromPosition, false);
            } else {
                vh.offsetPosition(delta, false);
            }
            RecyclerViewCopyBridge.markStructureChanged(rv);
        }

        Recycler recycler = rv.recycler;
        {
            // Same bounds and deltas as the child loop, so cached holders end up numbered exactly
            // like attached ones.
            int boundStart, boundEnd, boundDelta;
            if (fromPosition < toPosition) {
                boundStart = fromPosition;
                boundEnd = toPosition;
                boundDelta = -1;
            } else {
                boundStart = toPosition;
                boundEnd = fromPosition;
                boundDelta = 1;
            }

            ArrayList<ItemHolder> cache = recycler.mCachedViews;
            int cacheSize = cache.size();
            for (int i = 0; i < cacheSize; i++) {
                ItemHolder vh = cache.get(i);
                if (vh != null && vh.position >= boundStart && vh.position <= boundEnd) {
                    if (vh.position == fromPosition) {
                        vh.offsetPosition(toPosition - fromPosition, false);
                    } else {
                        vh.offsetPosition(boundDelta, false);
                    }
                }
            }
        }

        rv.requestLayout();
        RecyclerViewCopyBridge.markItemsAddedOrRemoved(rv);
    }

    /**
     * Animates the holder as a move when its position changed; otherwise it is made
     * transparent and queued as a pending addition.
     */
    public void animateDisappearance(ItemHolder itemHolder, ItemHolderInfo preInfo, ItemHolderInfo postInfo) {
        RecyclerView rv = this.recyclerView;
        rv.getClass();
        itemHolder.setIsRecyclable(false);

        boolean startedAnimation;
        DefaultItemAnimator itemAnimator = (DefaultItemAnimator) rv.itemAnimatorRef;

        // postInfo is read only when preInfo is non-null, so a null postInfo is allowed only
        // together with a null preInfo. Equal left and top count as no movement even if the size
        // changed.
        if (preInfo == null || (preInfo.left == postInfo.left && preInfo.top == postInfo.top)) {
            // No movement: start transparent and queue as an addition
            itemAnimator.resetAnimation(itemHolder);
            itemHolder.itemView.setAlpha(0f);
            itemAnimator.mPendingAdditions.add(itemHolder);
            startedAnimation = true;
        } else {
            startedAnimation = itemAnimator.animateMove(itemHolder, preInfo.left, preInfo.top, postInfo.left, postInfo.top);
        }

        // After the no-movement branch startedAnimation is always true, so rv.postItemAnimatorRunner() runs. After
        // animateMove it runs only if that call returned true.
        if (startedAnimation) {
            rv.postItemAnimatorRunner();
        }
    }

    /**
     * Unscraps the holder and animates it as a move when it has a new position;
     * otherwise it is queued as a pending removal.
     */
    public void animateAppearance(ItemHolder itemHolder, ItemHolderInfo preInfo, ItemHolderInfo postInfo) {
        RecyclerView rv = this.recyclerView;
        Recycler recycler = rv.recycler;

        // The holder is unscrapped and passed to rv.addAnimatingView before it is made non-recyclable and handed
        // to the animator.
        recycler.unscrapView(itemHolder);
        rv.addAnimatingView(itemHolder);
        itemHolder.setIsRecyclable(false);

        boolean startedAnimation;
        DefaultItemAnimator itemAnimator = (DefaultItemAnimator) rv.itemAnimatorRef;
        itemAnimator.getClass();

        // preInfo must be non-null. A null postInfo falls back to the view's current left and top
        // as the end point.
        int preLeft = preInfo.left;
        int preTop = preInfo.top;
        View view = itemHolder.itemView;
        int postLeft = postInfo == null ? view.getLeft() : postInfo.left;
        int postTop = postInfo == null ? view.getTop() : postInfo.top;

        // A removed holder is always queued as a removal, even when its coordinates changed.
        if (itemHolder.isRemoved() || (preLeft == postLeft && preTop == postTop)) {
            // Not moving: queue as a removal
            itemAnimator.resetAnimation(itemHolder);
            itemAnimator.mPendingRemovals.add(itemHolder);
            startedAnimation = true;
        } else {
            // Lay the view out at its final position and animate the move there
            view.layout(postLeft, postTop, view.getWidth() + postLeft, view.getHeight() + postTop);
            startedAnimation = itemAnimator.animateMove(itemHolder, preLeft, preTop, postLeft, postTop);
        }

        if (startedAnimation) {
            rv.postItemAnimatorRunner();
        }
    }

    /**
     * Removes the child view at the given index, first notifying the RecyclerView
     * and clearing any running animation on it.
     */
    public void removeChildAt(int position) {
        // If getChildAt yields null, rv.notifyChildDetached and clearAnimation are skipped, but removeViewAt still
        // runs with the same index.
        RecyclerView rv = this.recyclerView;
        View child = rv.getChildAt(position);
        if (child != null) {
            // rv.notifyChildDetached sees the child while it is still attached, because removal comes last.
            rv.notifyChildDetached(child);
            child.clearAnimation();
        }
        rv.removeViewAt(position);
    }
}
