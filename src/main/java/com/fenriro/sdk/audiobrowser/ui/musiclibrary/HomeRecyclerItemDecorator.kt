/*
 * Spaces and divides the sections of the music library home list. getItemOffsets pads two-column
 * cells (type 22 and genre cells) on alternating sides and adds top spacing to types 12 and 13.
 * onDrawOver draws the divider drawable across the full width at the top of each visible item of
 * those two types. Drawing casts the layout manager to StaggeredGridLayoutManager, so the list
 * must use one.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.fenriro.sdk.audiobrowser.R

class HomeRecyclerItemDecorator(
  context: Context
) : RecyclerView.ItemDecoration() {

  private val divider: Drawable = context.resources.getDrawable(
    R.drawable.music_library_home_divider_drawable,
    context.theme
  )

  private val extraSpacing = context.resources
    .getDimensionPixelSize(R.dimen.music_library_featured_recycler_margin)

  private val headerSpacing = context.resources
    .getDimensionPixelSize(R.dimen.music_library_featured_recycler_divider_margin)

  override fun getItemOffsets(
    outRect: Rect,
    view: View,
    parent: RecyclerView,
    state: RecyclerView.State
  ) {
    super.getItemOffsets(outRect, view, parent, state)
    val position = parent.getChildAdapterPosition(view)
    val viewType = parent.adapter?.getItemViewType(position) ?: -1
    // Two-column cells alternate their side spacing
    if (viewType == 22 || viewType == GenresAdapter.VIEW_TYPE_GENRE) {
      // Parity is counted from the first item of the same type, so the first cell of each pair
      // gets left spacing: if genres start at 5, positions 5 and 7 go left and 6 and 8 go right.
      if (position % 2 == getFirstViewTypePosition(parent, viewType) % 2) {
        outRect.left = extraSpacing
      }
      else {
        outRect.right = extraSpacing
      }
    }
    if (viewType == 12 || viewType == 13) {
      outRect.top = headerSpacing
    }
  }

  override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
    super.onDraw(canvas, parent, state)
    canvas.save()
    val manager = parent.layoutManager as StaggeredGridLayoutManager
    // Only the first span's entry is used, and with no entries the range falls back to 0..0.
    val start = manager.findFirstVisibleItemPositions(null).firstOrNull() ?: 0
    val end = manager.findLastVisibleItemPositions(null).firstOrNull() ?: 0
    for (i in start..end) {
      val viewType = parent.adapter?.getItemViewType(i) ?: -1
      if (viewType == 12 || viewType == 13) {
        val child = manager.findViewByPosition(i)
        if (child != null) {
          val top = child.top
          val bottom = top + divider.intrinsicHeight
          divider.setBounds(0, top, parent.width, bottom)
          divider.draw(canvas)
        }
      }
    }
    canvas.restore()
  }

  private fun getFirstViewTypePosition(parent: RecyclerView, viewType: Int): Int {
    // Scans from position 0 on every call. The result stays -1 when there is no adapter or no item
    // has the type.
    var result = -1
    parent.adapter?.run {
      for (i in 0 until itemCount) {
        if (getItemViewType(i) == viewType) {
          result = i
          break
        }
      }
    }
    return result
  }
}
