package com.fenriro.sdk.veui.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.ext.SdkLogger

/**
 * Sets content offsets in horizontal or vertical lists.
 * For example, the leftmost/top element will have the set left/top offset,
 * and all elements will have the other set offsets.
 */
class RecyclerViewLinearOffsetDecoration(
    private val offset: Offset,
    private val orientation: Int = RecyclerView.HORIZONTAL
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // This can be RecyclerView.NO_POSITION (-1) for a detached view, and such a view gets no
        // leading offset.
        val index = parent.getChildAdapterPosition(view)
        when (orientation) {
            RecyclerView.HORIZONTAL -> {
                // Only the first item gets the leading offset, so the gap between items comes from
                // the trailing offset alone. With left=16 and right=8, that is 16 before the first
                // item and 8 between each pair.
                if (index == 0) {
                    outRect.left = offset.left
                }
                outRect.top = offset.top
                outRect.right = offset.right
                outRect.bottom = offset.bottom
            }
            RecyclerView.VERTICAL -> {
                if (index == 0) {
                    outRect.top = offset.top
                }
                outRect.left = offset.left
                outRect.right = offset.right
                outRect.bottom = offset.bottom
            }
            else -> {
                // For an unknown orientation outRect is left unchanged, which means no offsets.
                SdkLogger.warning("OffsetDecoration", "Unknown orientation = $orientation")
            }
        }
    }
}
