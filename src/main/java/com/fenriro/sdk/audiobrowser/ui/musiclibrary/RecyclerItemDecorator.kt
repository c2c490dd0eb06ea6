package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of a list or grid: the margin around the outer edges and half of it between columns.
 */
internal class RecyclerItemDecorator(
    private val margin: Int,
    private val columns: Int
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val column = parent.getChildLayoutPosition(view) % columns
        outRect.left = if (column == 0) margin else margin / 2
        outRect.right = if (column == columns - 1) margin else margin / 2
    }
}
