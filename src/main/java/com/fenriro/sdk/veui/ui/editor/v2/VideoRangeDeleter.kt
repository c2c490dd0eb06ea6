/*
 * Callback that passes a video range index straight to deleteVideo.
 */
package com.fenriro.sdk.veui.ui.editor.v2

private class VideoRangeDeleter(
    private val viewModel: VideoEditorV2ViewModel
) : (Int) -> Unit {

    override fun invoke(index: Int) {
        viewModel.deleteVideo(index)
    }
}
