package com.fenriro.sdk.veui.ui.trimmer

import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.veui.domain.TrimmerAction
import unnamed.CheckableColorsHolder

class TrimmerSplitAvailableListener(
    private val holder: CheckableColorsHolder<List<CheckableData<TrimmerAction>>>,
    private val viewModel: VideoTrimmerViewModel
) : (Boolean) -> Unit {
    override fun invoke(splitAvailable: Boolean) {
        // When holder.value is null, no toggling runs and null is written back, so the holder
        // stays empty.
        val newList = holder.value?.let {
            viewModel.toggleActionButtons(
                it,
                splitAvailable
            )
        }
        holder.value = newList
    }
}
