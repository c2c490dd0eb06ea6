package com.fenriro.sdk.veui.ui.editor

/**
 * A class that calls the updateDraft method with a false parameter
 */
internal class OnNextUpdateDraftFalse(
    private val updateDraft: (Boolean) -> Unit
) : () -> Unit {
    override operator fun invoke() {
        // Always passes false, unlike OnNextUpdateDraft, which depends on the draft config.
        updateDraft.invoke(false)
    }
}
