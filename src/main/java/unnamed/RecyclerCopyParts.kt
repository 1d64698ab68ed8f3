package unnamed

import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerViewCopyBridge as Bridge

// The names RecyclerViewUpdateDispatcher (a copy of RecyclerView's adapter-update, child and animation
// callbacks) reads, each a view of the real RecyclerView's internals through RecyclerViewCopyBridge.

/** A RecyclerView that shows its internals under the copy's names; its default animator is the copy's. */
open class RecyclerView(context: Context) : androidx.recyclerview.widget.RecyclerView(context) {
    /** The layout manager's item callbacks. */
    @JvmField val layoutCallbacks = LayoutCallbacks(this)
    /** The children, hidden (animating) ones included. */
    @JvmField val childHelper = ChildViews(this)
    @JvmField val recycler = Recycler(this)
    @JvmField var itemAnimatorRef: ItemAnimator? = null

    init {
        setItemAnimator(DefaultItemAnimator())
    }

    override fun setItemAnimator(animator: ItemAnimator?) {
        super.setItemAnimator(animator)
        itemAnimatorRef = animator
    }

    /** Runs the item animator's pending animations on the next frame. */
    fun postItemAnimatorRunner() = Bridge.postAnimationRunner(this)

    /** Keeps the holder's view as an animating (hidden) child. */
    fun addAnimatingView(holder: ItemHolder) = Bridge.addAnimatingView(this, holder.holder)

    /** Tells the child's holder, the adapter and the listeners that the child is detached. */
    fun notifyChildDetached(child: View) = Bridge.dispatchChildDetached(this, child)

    companion object {
        @JvmStatic
        fun getChildItemHolder(child: View): ItemHolder? = Bridge.childViewHolder(child)?.let(::ItemHolder)
    }
}

class LayoutCallbacks(private val recyclerView: androidx.recyclerview.widget.RecyclerView) {
    fun onItemsAdded(positionStart: Int, itemCount: Int) =
        recyclerView.layoutManager!!.onItemsAdded(recyclerView, positionStart, itemCount)

    fun onItemsRemoved(positionStart: Int, itemCount: Int) =
        recyclerView.layoutManager!!.onItemsRemoved(recyclerView, positionStart, itemCount)

    fun onItemsUpdated(positionStart: Int, itemCount: Int) =
        recyclerView.layoutManager!!.onItemsUpdated(recyclerView, positionStart, itemCount)

    fun onItemsMoved(from: Int, to: Int) = recyclerView.layoutManager!!.onItemsMoved(recyclerView, from, to, 1)
}

class ChildViews(private val recyclerView: androidx.recyclerview.widget.RecyclerView) {
    fun getUnfilteredChildCount() = Bridge.unfilteredChildCount(recyclerView)
    fun getUnfilteredChildAt(index: Int): View = Bridge.unfilteredChildAt(recyclerView, index)
    fun isHidden(child: View) = Bridge.isHidden(recyclerView, child)
}

/** The real [holder] with its adapter position as it was when wrapped, kept up by [offsetPosition]. */
class ItemHolder(@JvmField val holder: androidx.recyclerview.widget.RecyclerView.ViewHolder) {
    @JvmField val itemView: View = holder.itemView
    @JvmField var position = Bridge.position(holder)

    fun isRemoved() = Bridge.isRemoved(holder)
    fun shouldIgnore() = Bridge.shouldIgnore(holder)
    fun addFlags(flags: Int) = Bridge.addFlags(holder, flags)
    fun setIsRecyclable(recyclable: Boolean) = holder.setIsRecyclable(recyclable)

    fun offsetPosition(offset: Int, applyToPreLayout: Boolean) {
        Bridge.offsetPosition(holder, offset, applyToPreLayout)
        position = Bridge.position(holder)
    }
}

class UpdateOp(@JvmField val cmd: Int, @JvmField val positionStart: Int, @JvmField val itemCount: Int)

open class ItemHolderInfo : androidx.recyclerview.widget.RecyclerView.ItemAnimator.ItemHolderInfo()

class Recycler(private val recyclerView: androidx.recyclerview.widget.RecyclerView) {
    /** The real recycler's cache as it is at each read (size and get only). */
    @JvmField val mCachedViews: ArrayList<ItemHolder> = object : ArrayList<ItemHolder>() {
        override val size get() = Bridge.cachedViews(recyclerView).size
        override fun get(index: Int) = ItemHolder(Bridge.cachedViews(recyclerView)[index])
    }

    fun recycleCachedViewAt(index: Int) = Bridge.recycleCachedViewAt(recyclerView, index)
    fun unscrapView(holder: ItemHolder) = Bridge.unscrapView(recyclerView, holder.holder)
}

/** The default animator; what the copy adds to its pending lists goes to the real animator's. */
class DefaultItemAnimator : androidx.recyclerview.widget.DefaultItemAnimator() {
    @JvmField val mPendingAdditions: ArrayList<ItemHolder> = object : ArrayList<ItemHolder>() {
        override fun add(element: ItemHolder) = animateAdd(element.holder)
    }
    @JvmField val mPendingRemovals: ArrayList<ItemHolder> = object : ArrayList<ItemHolder>() {
        override fun add(element: ItemHolder) = animateRemove(element.holder)
    }

    /** Ends the holder's animations and gives its view the default interpolator back. */
    fun resetAnimation(holder: ItemHolder) {
        holder.itemView.animate().interpolator = defaultInterpolator
        endAnimation(holder.holder)
    }

    fun animateMove(holder: ItemHolder, fromX: Int, fromY: Int, toX: Int, toY: Int) =
        animateMove(holder.holder, fromX, fromY, toX, toY)

    private companion object {
        val defaultInterpolator = ValueAnimator().interpolator
    }
}
