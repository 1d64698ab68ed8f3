/*
 * Public static wrappers that each forward to one package-private member of RecyclerView, its
 * ViewHolder, ChildHelper or Recycler. They let code in another package read a child's holder,
 * walk every child including hidden ones, change holder flags and positions, trim the view cache
 * and raise the change flags. Living in androidx.recyclerview.widget is what lets the direct field
 * and method access compile. The class holds no state and acts on the live objects passed in.
 */
package androidx.recyclerview.widget;

import android.view.View;

import java.lang.reflect.Method;
import java.util.List;

/**
 * The library copies' bridge to RecyclerView's package-private members (unnamed.RecyclerView and
 * RecyclerViewUpdateDispatcher, a copy of RecyclerView's own adapter-update, child and animation
 * callbacks). The app's classes and the library's load in one class loader, so these calls reach the
 * real internals; the one private member, addAnimatingView, is reached by reflection.
 */
public final class RecyclerViewCopyBridge {
    private RecyclerViewCopyBridge() {
    }

    public static RecyclerView.ViewHolder childViewHolder(View child) {
        return RecyclerView.getChildViewHolderInt(child);
    }

    /**
     * Counts hidden children too, which the ChildHelper's filtered count leaves out; indexes for
     * unfilteredChildAt run from 0 to this count minus one.
     */
    public static int unfilteredChildCount(RecyclerView recyclerView) {
        return recyclerView.mChildHelper.getUnfilteredChildCount();
    }

    public static View unfilteredChildAt(RecyclerView recyclerView, int index) {
        return recyclerView.mChildHelper.getUnfilteredChildAt(index);
    }

    public static boolean isHidden(RecyclerView recyclerView, View child) {
        return recyclerView.mChildHelper.isHidden(child);
    }

    /**
     * Returns the raw mPosition field, with no adjustment for adapter updates still pending.
     */
    public static int position(RecyclerView.ViewHolder holder) {
        return holder.mPosition;
    }

    public static boolean isRemoved(RecyclerView.ViewHolder holder) {
        return holder.isRemoved();
    }

    public static boolean shouldIgnore(RecyclerView.ViewHolder holder) {
        return holder.shouldIgnore();
    }

    public static void addFlags(RecyclerView.ViewHolder holder, int flags) {
        holder.addFlags(flags);
    }

    /**
     * Adds offset to the holder's position, and with applyToPreLayout true moves the pre-layout
     * position as well; position 5 with offset -2 becomes 3.
     */
    public static void offsetPosition(RecyclerView.ViewHolder holder, int offset, boolean applyToPreLayout) {
        holder.offsetPosition(offset, applyToPreLayout);
    }

    /**
     * Returns the recycler's own cache list, not a copy, so changing it changes the cache.
     */
    public static List<RecyclerView.ViewHolder> cachedViews(RecyclerView recyclerView) {
        return recyclerView.mRecycler.mCachedViews;
    }

    public static void recycleCachedViewAt(RecyclerView recyclerView, int index) {
        recyclerView.mRecycler.recycleCachedViewAt(index);
    }

    public static void unscrapView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        recyclerView.mRecycler.unscrapView(holder);
    }

    public static void postAnimationRunner(RecyclerView recyclerView) {
        recyclerView.postAnimationRunner();
    }

    public static void dispatchChildDetached(RecyclerView recyclerView, View child) {
        recyclerView.dispatchChildDetached(child);
    }

    /**
     * The method is looked up and made accessible on every call. Any failure comes out as
     * IllegalStateException, including an exception thrown inside addAnimatingView and wrapped by
     * invoke.
     */
    public static void addAnimatingView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        try {
            Method method = RecyclerView.class.getDeclaredMethod("addAnimatingView", RecyclerView.ViewHolder.class);
            method.setAccessible(true);
            method.invoke(recyclerView, holder);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only sets the flag; nothing here requests a layout.
     */
    public static void markItemsChanged(RecyclerView recyclerView) {
        recyclerView.mItemsChanged = true;
    }

    public static void markItemsAddedOrRemoved(RecyclerView recyclerView) {
        recyclerView.mItemsAddedOrRemoved = true;
    }

    public static void markStructureChanged(RecyclerView recyclerView) {
        recyclerView.mState.mStructureChanged = true;
    }

    /**
     * Throws ClassCastException when the child's layout params are not RecyclerView.LayoutParams.
     */
    public static void markInsetsDirty(View child) {
        ((RecyclerView.LayoutParams) child.getLayoutParams()).mInsetsDirty = true;
    }
}
