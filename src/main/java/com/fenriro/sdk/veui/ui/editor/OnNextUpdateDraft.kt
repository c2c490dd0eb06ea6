package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.domain.DraftConfig

/**
 * A class that calls the updateDraft method with the apropiate boolean parameter
 */
internal class OnNextUpdateDraft(
    private val updateDraft: (Boolean) -> Unit,
    private val draftConf: DraftConfig
) : () -> Unit {

    override operator fun invoke() {
        // Only ENABLED_ASK_IF_SAVE_NOT_EXPORT passes true, and every other draft config passes
        // false.
        val saveDraft = draftConf == DraftConfig.ENABLED_ASK_IF_SAVE_NOT_EXPORT
        updateDraft.invoke(saveDraft)
    }
}
