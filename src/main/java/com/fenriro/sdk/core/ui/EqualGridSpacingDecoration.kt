package com.fenriro.sdk.core.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Equal gaps of [edgeSpacing] px around and between the items of a grid, so all cells keep the
 * same width.
 */
class EqualGridSpacingDecoration(private val edgeSpacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view).takeIf { it != RecyclerView.NO_POSITION } ?: return
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val column = position % spanCount
        outRect.left = edgeSpacing - column * edgeSpacing / spanCount
        outRect.right = (column + 1) * edgeSpacing / spanCount
        outRect.top = if (position < spanCount) edgeSpacing else 0
        outRect.bottom = edgeSpacing
    }
}
