/*
 * Handles RecyclerView scroll events. Paging starts the next page load when a downward scroll
 * nears the end of the results. The FastScroller branch recomputes from the view's scroll offset
 * and range which scrollbars are needed, sizes and places their thumbs, and moves the scroller's
 * state to match.
 */
package unnamed

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.selvania.player.ui.CategoryActivity
import org.selvania.player.ui.HistoryActivity

/**
 * kind 0 pages a CategoryActivity, 1 updates the FastScroller indicator, and any other value notifies a
 * HistoryActivity.
 */
internal class RecyclerScrollHandler(private val kind: Int, private val target: Any) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        when (kind) {
            0 -> {
                // Only downward scrolls page. The isLoading check keeps loads from overlapping.
                // The 36-item margin matches the one CategoryPageLoader uses to chain pages.
                if (dy <= 0) return
                val activity = target as CategoryActivity
                if (activity.isLoading) return
                val layoutManager = recyclerView.layoutManager as GridLayoutManager
                // For example, with 100 results, any last visible position from 64 up starts the
                // next page.
                if (layoutManager.findLastVisibleItemPosition() >= activity.results.size - 36) {
                    activity.page++
                    activity.loadPage(activity.gridAdapter)
                }
            }
            1 -> {
                val offset = recyclerView.computeHorizontalScrollOffset()
                val offset2 = recyclerView.computeVerticalScrollOffset()
                val indicator = target as FastScroller
                val verticalScrollRange = indicator.recyclerView.computeVerticalScrollRange()
                val verticalExtent = indicator.recyclerViewHeight
                val minThumbSize = indicator.scrollbarMinimumRange
                // A bar is needed only when the content is longer than the view and the view is at
                // least scrollbarMinimumRange long. For example, range 2000, height 800 and
                // minimum 48 give a vertical bar.
                indicator.needVerticalScrollbar = verticalScrollRange - verticalExtent > 0 && verticalExtent >= minThumbSize
                val horizontalScrollRange = indicator.recyclerView.computeHorizontalScrollRange()
                val horizontalExtent = indicator.recyclerViewWidth
                indicator.needHorizontalScrollbar = horizontalScrollRange - horizontalExtent > 0 && horizontalExtent >= minThumbSize
                val isVerticalVisible = indicator.needVerticalScrollbar
                val isHorizontalVisible = indicator.needHorizontalScrollbar
                if (isVerticalVisible || isHorizontalVisible) {
                    val i = horizontalScrollRange
                    if (isVerticalVisible) {
                        // The thumb centre is the centre of the visible window scaled by extent
                        // over range. With extent 800, offset 600 and range 2000, that is (400 +
                        // 600) * 800 / 2000 = 400.
                        indicator.verticalThumbCenterY = ((((verticalExtent / 2.0f) + offset2) * verticalExtent) / verticalScrollRange).toInt()
                        // The thumb length is proportional to the visible share of the content,
                        // capped at the view length; 800 * 800 / 2000 = 320 px for the example
                        // above.
                        indicator.verticalThumbHeight = Math.min(verticalExtent, (verticalExtent * verticalExtent) / verticalScrollRange)
                    }
                    if (indicator.needHorizontalScrollbar) {
                        indicator.horizontalThumbCenterX = ((((horizontalExtent / 2.0f) + offset) * horizontalExtent) / i).toInt()
                        indicator.horizontalThumbWidth = Math.min(horizontalExtent, (horizontalExtent * horizontalExtent) / i)
                    }
                    // States 0 and 1 become 1, and every other state is left unchanged while a bar
                    // is needed.
                    val stateValue = indicator.state
                    if (stateValue == 0 || stateValue == 1) {
                        indicator.setState(1)
                        return
                    }
                    return
                }
                // With no bar needed, the scroller goes back to state 0 unless it is already
                // there.
                if (indicator.state != 0) {
                    indicator.setState(0)
                }
            }
            else -> { (target as HistoryActivity).onListScrolled() }
        }
    }
}
