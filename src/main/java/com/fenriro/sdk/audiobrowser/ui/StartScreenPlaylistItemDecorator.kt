package com.fenriro.sdk.audiobrowser.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Horizontal strip spacing: the side padding before the first item and after every item.
 */
internal class StartScreenPlaylistItemDecorator(
    private val sidePadding: Int
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildLayoutPosition(view) == 0) outRect.left = sidePadding
        outRect.right = sidePadding
    }
}
