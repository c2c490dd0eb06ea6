/*
 * A leading-margin span that reserves no margin but, when drawn for the layout's final line and
 * isTrailingLine holds for it, shifts the canvas horizontally by that line's leading plus trailing
 * widths. All other lines draw unshifted.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.style.LeadingMarginSpan

class TrailingLineOffsetSpan: LeadingMarginSpan {
  /**
   * With zero margin, text layout is unchanged; the offset exists only at draw time.
   */
  override fun getLeadingMargin(firstLine: Boolean): Int {
    return 0
  }

  override fun drawLeadingMargin(
           canvas: Canvas?,
           paint: Paint?,
           left: Int,
           dir: Int,
           top: Int,
           baseline: Int,
           bottom: Int,
           text: CharSequence?,
           start: Int,
           end: Int,
           first: Boolean,
           layout: Layout?,
         ) {
    val nonNullLayout = layout ?: return
    val nonNullPaint = paint ?: return
    val line = nonNullLayout.getLineForOffset(start)
    val lastLine = line == nonNullLayout.lineCount - 1
    if (!lastLine || !nonNullLayout.isTrailingLine(line)) {
      return
    }
    // Shift the last line by its combined leading and trailing widths
    val width = measureLeadingWidth(nonNullLayout, line, nonNullPaint) +
      measureTrailingWidth(nonNullLayout, line, nonNullPaint)
    // A zero width means nothing to shift; canvas must be non-null here or the assertion throws.
    if (width != 0f) {
      canvas!!.translate(width, 0f)
    }
  }
}
