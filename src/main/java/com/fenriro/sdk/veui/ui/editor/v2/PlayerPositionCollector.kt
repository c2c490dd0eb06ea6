/*
 * For each emitted player position, it updates the view model first and then loads timeline
 * thumbnails for the video record ranges at that position.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import kotlinx.coroutines.flow.FlowCollector

internal class PlayerPositionCollector(
    private val viewModel: VideoEditorV2ViewModel
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        viewModel.handlePlayerPosition(value)
        viewModel.thumbsHelper.loadTimelineThumbnails(viewModel.timelineVideoRecordRanges, value)
    }
}
