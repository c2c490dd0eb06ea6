package com.fenriro.sdk.veui.ui.trimmer

/**
 * Suspends while the flow is collected; every emission reads the binding, so the fragment's view
 * must exist for as long as collection runs.
 */
private class TimelineThumbsCollector(
    private val viewModel: VideoTrimmerViewModel,
    private val fragment: VideoTrimmerFragment
) {

    suspend fun collect() {
        viewModel.timelineThumbBitmapData.collect { data ->
            fragment.binding.trimmerTimelineView.setThumbs(data)
        }
    }

}
