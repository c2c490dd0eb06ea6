package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.ve.domain.VideoRangeList

internal class UpdateDraftAndNext(
    private val model: EditorViewModel,
    private val videoRanges: VideoRangeList,
    private val onActionNext: (Boolean, Draft) -> Unit,
    private val skipExport: Boolean
) : () -> Unit {

    override fun invoke() {

        // Either updates the current draft or saves a new one; the resulting draft is what gets
        // passed on.
        val updatedDraft = if (model.shouldUpdateCurrentDraft()) {
            model.updateCurrentDraft(model.emptyBundle)
        } else {
            model.saveCurrentDraft(model.emptyBundle)
        }

        // Export params are set from the ranges before the callback runs.
        model.setExportParams(videoRanges)
        onActionNext.invoke(skipExport, updatedDraft)
    }
}
