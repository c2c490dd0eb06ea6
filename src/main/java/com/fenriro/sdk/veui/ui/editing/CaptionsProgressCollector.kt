/*
 * Turns each processing progress value into a Progress bottom-sheet state, for example 40 becomes
 * Progress(40). While the ChangeLanguage sheet is showing, the value is only logged and the sheet
 * stays as it is.
 */
package com.fenriro.sdk.veui.ui.editing

import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.veui.ui.captions.data.CaptionsBottomSheetState
import kotlinx.coroutines.flow.FlowCollector

internal class CaptionsProgressCollector(private val viewModel: CaptionsViewModel) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        SdkLogger.debug(TAG, "New state received progress = $value")
        if (viewModel._captionsBottomSheetState.value != CaptionsBottomSheetState.ChangeLanguage) {
            viewModel._captionsBottomSheetState.postValue(CaptionsBottomSheetState.Progress(value))
        }
    }

    private companion object {
        private val TAG = "CaptionsViewModel"
    }
}
