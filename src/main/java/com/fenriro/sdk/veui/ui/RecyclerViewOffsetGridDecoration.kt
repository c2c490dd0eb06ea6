package com.fenriro.sdk.veui.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Sets the same offsets around every element of a grid.
 */
class RecyclerViewOffsetGridDecoration(private val offset: Offset) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(offset.left, offset.top, offset.right, offset.bottom)
    }
}
