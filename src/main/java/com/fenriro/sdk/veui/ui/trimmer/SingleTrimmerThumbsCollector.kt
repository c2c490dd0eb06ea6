package com.fenriro.sdk.veui.ui.trimmer

private class SingleTrimmerThumbsCollector(
    private val viewModel: VideoTrimmerViewModel,
    private val fragment: VideoTrimmerFragment
) {

    /**
     * Suspends while the flow is collected; the binding is read on every emission, so the view
     * must outlive collection.
     */
    suspend fun collect() {
        viewModel.singleTrimmerThumbBitmapData.collect {
            fragment.binding.singleTrimmerView.setThumbs(it)
        }
    }

}
