/*
 * When the observed range becomes null, resets the actions LiveData to the model's action list
 * built with a false flag; non-null ranges change nothing.
 */
package com.fenriro.sdk.veui.ui.trimmer

import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.domain.TrimmerAction
import androidx.lifecycle.MediatorLiveData

internal class TrimmerActionsRangeCallback(
    private val actionsData: MediatorLiveData<List<CheckableData<TrimmerAction>>>,
    private val model: VideoTrimmerViewModel
) : Function1<VideoRecordRange?, Unit> {

    override fun invoke(range: VideoRecordRange?) {
        if (range == null) {
            actionsData.value = model.getActionList(false)
        }
    }
}
