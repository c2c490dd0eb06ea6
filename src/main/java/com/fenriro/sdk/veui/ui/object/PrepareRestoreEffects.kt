package com.fenriro.sdk.veui.ui.`object`

/**
 *  Restores the saved effects of the editor
 */
private suspend fun ObjectEffectEditorViewModel.prepareRestoreEffects() {
    // All restoring work is delegated to restoreEffects; this only wraps it.
    restoreEffects()
}
