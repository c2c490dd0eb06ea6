/*
 * Handles a color pick: clears the text style, applies the color, then refreshes the current
 * caption's effect.
 */
package com.fenriro.sdk.veui.ui.editor.v2

internal class ColorSelectionHandler(private val sheet: VideoCaptionsV2BottomSheet) : Function1<Int, Unit> {
    override fun invoke(color: Int) = sheet.run {
        viewModel.clearTextStyle()
        selectColor(color)
        updateCurrentCaptionEffect()
    }
}
