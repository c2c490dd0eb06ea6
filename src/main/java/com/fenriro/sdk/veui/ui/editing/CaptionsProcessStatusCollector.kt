/*
 * Reacts to caption-processing status updates by storing the latest status on the view model and
 * turning it into bottom-sheet state and caption previews. Error statuses show an error sheet.
 * Success publishes an unchecked preview list, resets the sheet to Default and adds the caption
 * effects. Progress and cancel only log. Sheet changes are skipped while the ChangeLanguage sheet
 * is shown, so a status that arrives during a language change does not replace that sheet.
 */
package com.fenriro.sdk.veui.ui.editing

import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.veui.captions.CaptionsProcessStatus
import com.fenriro.sdk.veui.ui.captions.data.CaptionsBottomSheetState
import kotlinx.coroutines.flow.FlowCollector

internal class CaptionsProcessStatusCollector(private val viewModel: CaptionsViewModel) : FlowCollector<CaptionsProcessStatus?> {

    override suspend fun emit(value: CaptionsProcessStatus?) {
        SdkLogger.debug(TAG, "Received new status = $value")
        // The status is stored before branching, so the view model keeps every status, including
        // ones that fall through to the warning branch.
        viewModel.lastCaptionProcessStatus = value
        when (value) {
            CaptionsProcessStatus.Failure,
            CaptionsProcessStatus.NoSpeechRecognized,
            CaptionsProcessStatus.NoInternetConnection,
            -> {
                if (viewModel._captionsBottomSheetState.value != CaptionsBottomSheetState.ChangeLanguage) {
                    if (value is CaptionsProcessStatus.NoInternetConnection) {
                        viewModel._captionsBottomSheetState.postValue(CaptionsBottomSheetState.NoInternetConnection)
                    } else {
                        // Failure and NoSpeechRecognized both show the NoSpeechRecognized sheet.
                        viewModel._captionsBottomSheetState.postValue(CaptionsBottomSheetState.NoSpeechRecognized)
                    }
                }
            }
            is CaptionsProcessStatus.InProgress -> {
                SdkLogger.debug("CaptionsViewModel", "Captions processing is in progress")
            }
            CaptionsProcessStatus.Canceled -> {
                SdkLogger.debug("CaptionsViewModel", "Caption processing canceled")
            }
            is CaptionsProcessStatus.Success -> {
                viewModel.enableCaptionPreviewScroller(enable = true)
                // Every caption starts unchecked in the preview list.
                viewModel._listOfCaptionsPreview.postValue(value.captions.map { CheckableData(it, false) })

                if (viewModel._captionsBottomSheetState.value != CaptionsBottomSheetState.ChangeLanguage) {
                    viewModel._captionsBottomSheetState.postValue(CaptionsBottomSheetState.Default)
                }
                viewModel.addCaptionsEffects(value.captions)
            }
            else -> SdkLogger.warning("CaptionsViewModel", "Unhandled state - $value")
        }
    }

    private companion object {
        private val TAG = "CaptionsProcessor"
    }
}
