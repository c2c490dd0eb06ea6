/*
 * Paints a laid-out text block onto a draw context, with an optional background shape drawn first.
 * Style values missing from the source style fall back to defaults. The text is then drawn with
 * the brush when one is set, or with a color otherwise.
 */
package unnamed

/**
 * A utility for painting text.
 */
object TextLayoutPainter {
    fun drawTextLayout(canvas: DrawContext, textLayoutResult: TextLayoutInfo) {
        // The background is drawn only when the layout reports one and its paragraph font weight
        // differs from the normal weight.
        val hasBackground =
            textLayoutResult.hasBackground() && !TextStyleUtils.isSameFontWeight(
                textLayoutResult.paragraphStyle().fontWeight(),
                TextStyleUtils.normalWeight,
            )

        if (hasBackground) {
            val textWidth = textLayoutResult.size().width()
            val textHeight = textLayoutResult.size().height()
            // The shape spans the layout's full width and height.
            val path = RectUtils.rectFrom(ColorPalette.backgroundBrush, OffsetUtils.create(textWidth, textHeight))

            canvas.save()
            canvas.drawShape(path)
        }

        val sourceStyle = textLayoutResult.paragraphStyle().sourceStyle().toParams()

        val decoration = sourceStyle.decoration() ?: TextDecorationSpec.default
        val fontWeight = sourceStyle.fontWeight() ?: FontWeightSpec.default
        val shadow = sourceStyle.shadow() ?: DefaultShadow

        try {
            val brush = sourceStyle.brush()
            if (brush != null) {
                // With an unspecified font size the brush call gets 1.0f; otherwise the font
                // size's value goes in that slot.
                val alpha = if (sourceStyle.fontSize() === TextUnitSpec.unspecified) {
                    1.0f
                } else {
                    sourceStyle.fontSize().value()
                }
                textLayoutResult.layout().drawTextWithBrush(
                    canvas,
                    brush,
                    alpha,
                    fontWeight,
                    decoration,
                    shadow,
                )
            } else {
                // Likewise, an unspecified size gives the default color, and otherwise the packed
                // font-size value is used.
                val color = if (sourceStyle.fontSize() === TextUnitSpec.unspecified) {
                    ColorDefaults.defaultColor
                } else {
                    sourceStyle.fontSize().packed()
                }
                textLayoutResult.layout().drawTextWithColor(canvas, color, fontWeight, decoration, shadow)
            }
        } finally {
            // Once text drawing has started, this undoes the background save even if drawing
            // throws.
            if (hasBackground) {
                canvas.restore()
            }
        }
    }
}
