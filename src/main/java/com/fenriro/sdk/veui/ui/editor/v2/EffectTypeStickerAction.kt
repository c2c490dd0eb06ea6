/*
 * Callback bound to one effect type: it hands that type to the view model first, then opens the
 * sticker picker.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import com.fenriro.sdk.veui.ui.editing.EffectType

/**
 * @see VideoEditorV2Fragment.effectTypesAdapter
 */
private class EffectTypeStickerAction(
    private val fragment: VideoEditorV2Fragment,
    private val type: EffectType,
) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.handleEffectType(type)
        fragment.openStickerPicker()
    }
}
