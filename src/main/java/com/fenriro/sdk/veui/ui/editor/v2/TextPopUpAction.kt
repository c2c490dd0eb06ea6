/*
 * Callback that first sets text as the active effect type in the view model, then asks the view
 * model to add text.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import com.fenriro.sdk.veui.ui.editing.EffectType

/**
 * @see VideoEditorV2Fragment.showTextPopUpDialog
 */
private class TextPopUpAction(
    private val fragment: VideoEditorV2Fragment
) : () -> Unit {
    override fun invoke() {
        with(fragment.viewModel) {
            handleEffectType(EffectType.TEXT)
            onAddText()
        }
    }


}
