package com.fenriro.sdk.veui.ui.trimmer

import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.data.VideoData
import androidx.lifecycle.MediatorLiveData

internal class CheckableVideoThumbsLambda(
    private val thisApply: MediatorLiveData<List<CheckableData<VideoRecordRange>>>,
    private val model: VideoTrimmerViewModel
) : Function1<VideoData, Unit> {

    override fun invoke(item: VideoData) {
        // Only the range at index currentWindow is checked; if no index matches, every item stays
        // unchecked.
        item.ranges.mapIndexed { i, range -> CheckableData(range, i == model.currentWindow) }
            .let { thisApply.value = it }
    }
}
