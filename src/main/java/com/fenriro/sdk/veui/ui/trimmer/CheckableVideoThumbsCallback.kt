/*
 * Republishes a VideoData's ranges as checkable items for the thumbnail LiveData, checking the one
 * at the model's current window.
 */
package com.fenriro.sdk.veui.ui.trimmer

import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.data.VideoData
import androidx.lifecycle.MediatorLiveData

internal class CheckableVideoThumbsCallback(
    private val checkableVideoThumbs: MediatorLiveData<List<CheckableData<VideoRecordRange>>>,
    private val model: VideoTrimmerViewModel
) : Function1<VideoData, Unit> {

    override fun invoke(videoData: VideoData) {
        // With currentWindow 1, only the second range is checked; an index matching no range
        // leaves none checked.
        videoData.ranges.mapIndexed { i, range -> CheckableData(range, i == model.currentWindow) }
            .let { checkableVideoThumbs.value = it }
    }
}
