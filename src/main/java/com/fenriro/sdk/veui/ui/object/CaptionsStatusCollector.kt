package com.fenriro.sdk.veui.ui.`object`

import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.veui.captions.CaptionsProcessStatus
import com.fenriro.sdk.veui.ui.captions.data.CaptionsBottomSheetState
import unnamed.gv2

/**
 * Processor for captions process status results in [ObjectEffectEditorViewModel].
 */
internal class CaptionsStatusCollector(private val model: ObjectEffectEditorViewModel) :
    gv2<CaptionsProcessStatus?> {
    override suspend fun emit(status: CaptionsProcessStatus?) {
        SdkLogger.debug("CaptionsProcessor", "Received new status = $status")
        // The status is stored before any branch, including null and unhandled ones, so the model
        // always holds the latest value.
        model.lastCaptionProcessStatus = status
        // A null status reaches the else branch and is only logged as a warning.
        when (status) {
            // handle failure state, lack of speech data and lack of connection
            CaptionsProcessStatus.Failure,
            CaptionsProcessStatus.NoSpeechRecognized,
            CaptionsProcessStatus.NoInternetConnection -> {

                // Failure and NoSpeechRecognized both show the NoSpeechRecognized sheet, and no
                // error replaces a ChangeLanguage sheet.
                if (model._captionsBottomSheetState.value != CaptionsBottomSheetState.ChangeLanguage) {
                    if (status is CaptionsProcessStatus.NoInternetConnection) {
                        model._captionsBottomSheetState.postValue(CaptionsBottomSheetState.NoInternetConnection)
                    } else {
                        model._captionsBottomSheetState.postValue(CaptionsBottomSheetState.NoSpeechRecognized)
                    }
                }
            }

            is CaptionsProcessStatus.InProgress -> {
                SdkLogger.debug("EffectEditorViewModel", "Captions processing is in progress")
            }

            CaptionsProcessStatus.Canceled -> {
                SdkLogger.debug("EffectEditorViewModel", "Caption processing canceled")
            }

            is CaptionsProcessStatus.Success -> {
                model.enableCaptionPreviewScroller(true)

                // reassign captions list
                val listOfCaptions = status.captions.map { CheckableData(it, false) }
                model._listOfCaptionsPreview.postValue(listOfCaptions)

                // On success the sheet goes back to Default unless ChangeLanguage is showing.
                if (model._captionsBottomSheetState.value != CaptionsBottomSheetState.ChangeLanguage) {
                    model._captionsBottomSheetState.postValue(CaptionsBottomSheetState.Default)
                }

                model.addCaptionsEffects(status.captions)
            }
            else -> SdkLogger.warning("EffectEditorViewModel", "Unhandled state - $status")
        }
    }
}
