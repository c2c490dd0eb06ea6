package com.fenriro.sdk.veui.ui.trimmer

import com.fenriro.sdk.veui.data.VideoData
import androidx.lifecycle.MediatorLiveData

internal class TimelineVideoDataCallback(
    private val timelineVideoData: MediatorLiveData<VideoData>,
    private val model: VideoTrimmerViewModel
) : Function1<VideoData, Unit> {

    override fun invoke(videoData: VideoData) {
        // Playback starts with the new data before observers of timelineVideoData see it.
        model.playVideoWithTransitions(videoData)
        timelineVideoData.value = videoData
    }
}
