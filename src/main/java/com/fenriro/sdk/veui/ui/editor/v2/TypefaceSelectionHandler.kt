/*
 * Handles a font pick by storing it in the view model, then refreshing the current caption's
 * effect.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface

internal class TypefaceSelectionHandler(private val sheet: VideoCaptionsV2BottomSheet) :
    Function1<TextOnVideoTypeface, Unit> {

    override fun invoke(typeface: TextOnVideoTypeface) = sheet.run {
        viewModel.selectTextFont(typeface)
        updateCurrentCaptionEffect()
    }
}
