package unnamed

import android.graphics.Paint
import android.text.Layout

/**
 * Whether [line] ends with blank space (a trailing line, see TrailingLineOffsetSpan).
 */
fun Layout.isTrailingLine(line: Int): Boolean =
    getLineEnd(line) > getLineStart(line) && text[getLineEnd(line) - 1].isWhitespace()

/**
 * The width of the blank space at the start of [line].
 */
fun measureLeadingWidth(layout: Layout, line: Int, paint: Paint): Float {
    val start = layout.getLineStart(line)
    val end = layout.getLineEnd(line)
    var blankEnd = start
    while (blankEnd < end && layout.text[blankEnd].isWhitespace()) blankEnd++
    return paint.measureText(layout.text, start, blankEnd)
}

/**
 * The width of the blank space at the end of [line].
 */
fun measureTrailingWidth(layout: Layout, line: Int, paint: Paint): Float {
    val start = layout.getLineStart(line)
    val end = layout.getLineEnd(line)
    var blankStart = end
    while (blankStart > start && layout.text[blankStart - 1].isWhitespace()) blankStart--
    return paint.measureText(layout.text, blankStart, end)
}
