/*
 * Adds spacing and horizontal dividers to a RecyclerView list. getItemOffsets reserves
 * headerSpacing above rows whose view type passes canDrawDivider and lastItemSpacing below the
 * final row. onDrawOver then paints the divider across the full width above each visible
 * qualifying row. The layout manager must be NoPredictiveAnimationsLinearLayoutManager, or the
 * cast in onDrawOver throws.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ItemDecoration
import androidx.recyclerview.widget.RecyclerView.State
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.NoPredictiveAnimationsLinearLayoutManager

class AudioBrowserV2MainPageItemDecorator(
    context: Context,
    private val categoriesOnTop: Boolean,
) : ItemDecoration() {

    private val divider: Drawable = context.resources.getDrawable(
        R.drawable.music_library_home_divider_drawable,
        context.theme
    )
    private val headerSpacing = context.resources.getDimensionPixelSize(R.dimen.soundstripe_headers_spacing)
    private val headerDividerSpacing = context.resources.getDimensionPixelSize(R.dimen.soundstripe_headers_divider_spacing)
    private val lastItemSpacing = context.resources.getDimensionPixelSize(R.dimen.soundstripe_main_page_last_item_spacing)

    // Item view types that get a divider drawn above them
    private fun canDrawDivider(type: Int): Boolean{
        // Type 16 always qualifies; the second type is 17 when categoriesOnTop is true, otherwise
        // 15, so with categoriesOnTop set, type 15 gets no divider.
        return type == 16 ||
                type == if (categoriesOnTop) 17 else 15
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: State) {
        super.getItemOffsets(outRect, view, parent, state)

        val position = parent.getChildAdapterPosition(view)
        // Without an adapter the type falls back to -1, which matches no divider type, so no top
        // offset is added.
        val viewType = parent.adapter?.getItemViewType(position) ?: -1
        if (canDrawDivider(viewType)) {
            outRect.top = headerSpacing
        }
        // Only the final adapter row gets bottom spacing, e.g. position 9 when itemCount is 10.
        if(position == state.itemCount - 1){
            outRect.bottom = lastItemSpacing
        }
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: State) {
        super.onDraw(canvas, parent, state)

        canvas.save()

        val layoutManager = parent.layoutManager as NoPredictiveAnimationsLinearLayoutManager
        val startPosition = layoutManager.findFirstVisibleItemPosition()
        val endPosition = layoutManager.findLastVisibleItemPosition()
        for (i in startPosition..endPosition) {
            val viewType = parent.adapter?.getItemViewType(i) ?: -1
            if (canDrawDivider(viewType)) {
                // A position with no laid-out view returns null and is skipped.
                val child = layoutManager.findViewByPosition(i)
                if (child != null) {
                    // With child.top 200, headerDividerSpacing 8 and an intrinsic height of 2, the
                    // divider spans y 192 to 194.
                    val top = child.top - headerDividerSpacing
                    val bottom = top + divider.intrinsicHeight
                    divider.setBounds(0, top, parent.width, bottom)
                    divider.draw(canvas)
                }
            }
        }
        canvas.restore()
    }
}
