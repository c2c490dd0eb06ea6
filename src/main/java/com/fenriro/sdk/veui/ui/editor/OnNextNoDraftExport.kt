package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.ve.domain.VideoRangeList

/**
 * A class that sets export parameters and calls the onActionNext method
 */
internal class OnNextNoDraftExport(
    private val viewModel: EditorViewModel,
    private val videoRanges: VideoRangeList,
    private val onActionNext: (Boolean, Draft?) -> Unit,
    private val skipExport: Boolean
) : () -> Unit {

    override operator fun invoke() {
        // Export params are set from the ranges before onActionNext runs, so the next step sees
        // them.
        viewModel.setExportParams(videoRanges)
        // No draft is passed along with the skip flag.
        onActionNext(skipExport, null)
    }
}
