/*
 * Callback that passes a video range index straight to splitVideo.
 */
package com.fenriro.sdk.veui.ui.editor.v2

private class VideoRangeSplitter(
    private val viewModel: VideoEditorV2ViewModel
) : (Int) -> Unit {

    override fun invoke(index: Int) {
        viewModel.splitVideo(index)
    }
}
