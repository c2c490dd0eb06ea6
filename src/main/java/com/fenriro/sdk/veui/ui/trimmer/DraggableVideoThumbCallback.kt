/*
 * Lets the thumbnail list be reordered by long-press drag and passes each event to ActionCallback.
 * Swiping is off. isDraggingAllowed is checked when a drag begins. changeSelection(true) fires
 * when an item is picked up, and changeSelection(false) fires when its view is cleared. Each swap
 * is reported through onItemMoved.
 */
package com.fenriro.sdk.veui.ui.trimmer

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

internal class DraggableVideoThumbCallback(
    private val actionCallback: ActionCallback
) : ItemTouchHelper.Callback() {

    override fun clearView(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ) {
        actionCallback.changeSelection(viewHolder.absoluteAdapterPosition, false)
        super.clearView(recyclerView, viewHolder)
    }

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
    ): Int {
        // Allows horizontal dragging only and never swipes; returning 0 blocks the drag entirely.
        return if (actionCallback.isDraggingAllowed()) {
            makeMovementFlags(
                ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
                0
            )
        } else 0
    }

    override fun interpolateOutOfBoundsScroll(
        recyclerView: RecyclerView,
        viewSize: Int,
        viewSizeOutOfBounds: Int,
        totalSize: Int,
        msSinceStartScroll: Long
    ): Int {
        // Returns a fixed pixel step that does not depend on elapsed time: +10 when the item is
        // dragged past the end edge, otherwise -20. Scrolling back toward the start is therefore
        // twice as fast.
        return if (viewSizeOutOfBounds > 0) SCROLL_SPEED else SCROLL_SPEED.unaryMinus().times(2)
    }

    override fun isItemViewSwipeEnabled() = false

    override fun isLongPressDragEnabled() = true

    override fun onMove(
        recyclerView: RecyclerView,
        source: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder,
    ): Boolean {
        val sourcePosition = source.absoluteAdapterPosition
        val targetPosition = target.absoluteAdapterPosition
        // Returning true tells ItemTouchHelper the swap happened, so the adapter must already
        // reflect it through onItemMoved; rows of different view types never swap.
        return when {
            // can move only between items of same type
            source.itemViewType != target.itemViewType -> false
            sourcePosition != targetPosition -> {
                actionCallback.onItemMoved(sourcePosition, targetPosition)
                true
            }

            else -> false
        }
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // When the drag ends, the state is IDLE and viewHolder can be null, so only the start of a
        // drag marks the item selected.
        if (viewHolder != null && actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            actionCallback.changeSelection(viewHolder.absoluteAdapterPosition, true)
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

    /**
     * Interface needed to communicate with ItemTouchHelper
     */
    interface ActionCallback {
        fun isDraggingAllowed(): Boolean
        fun onItemMoved(oldIndex: Int, newIndex: Int)
        fun changeSelection(index: Int, selected: Boolean)
    }

    companion object {
        private const val SCROLL_SPEED = 10
    }
}
