package com.fenriro.sdk.veui.ui.trimmer

import com.fenriro.sdk.veui.data.VideoData
import androidx.lifecycle.MediatorLiveData

internal class TimelineVideoDataLambda(
    private val thisApply: MediatorLiveData<VideoData>,
    private val model: VideoTrimmerViewModel
) : Function1<VideoData, Unit> {

    override fun invoke(it: VideoData) {
        // Playback starts with the new data before observers of thisApply see it.
        model.playVideoWithTransitions(it)
        thisApply.value = it
    }
}
