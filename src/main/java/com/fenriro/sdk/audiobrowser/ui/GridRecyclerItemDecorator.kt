/*
 * Adds grid spacing to each item: a side margin chosen by the item's column, plus top and bottom
 * gaps taken from resources.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.R

internal class GridRecyclerItemDecorator(
        private val margin: Int,
        private val columns: Int
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildLayoutPosition(view)
        // With columns = 2, positions 0 and 2 get a left margin and positions 1 and 3 get a right
        // one. A columns value of zero would throw here.
        if (position % columns == 0) {
            outRect.left = margin
        } else {
            outRect.right = margin
        }
        outRect.top = parent.resources.getDimensionPixelSize(R.dimen.soundstripe_playlist_grid_top_margin)
        outRect.bottom = parent.resources.getDimensionPixelSize(R.dimen.soundstripe_playlist_grid_bottom_margin)
    }

}
