package com.fenriro.sdk.audiobrowser.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Grid spacing: outer margin at the list's sides, half of the inner margin between columns and
 * the inner margin between rows.
 */
internal class CategoryRecyclerItemDecorator(
    private val outerMargin: Int,
    private val innerMargin: Int,
    private val columns: Int
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val column = parent.getChildLayoutPosition(view) % columns
        outRect.left = if (column == 0) outerMargin else innerMargin / 2
        outRect.right = if (column == columns - 1) outerMargin else innerMargin / 2
        outRect.bottom = innerMargin
    }
}
