package com.fenriro.sdk.veui.ui.editor.v2

import com.fenriro.sdk.veui.data.VideoData
import unnamed.CheckableColorsHolder

private class TimelineVideoDataCallback(
    private val holder: CheckableColorsHolder<VideoData>,
    private val viewModel: VideoEditorV2ViewModel,
) : (VideoData) -> Unit {

    override fun invoke(data: VideoData) {
        // Playback starts with the new data before the holder receives it.
        viewModel.playVideoWithTransitions(data)
        holder.setValue(data)
    }
}
