package com.fenriro.sdk.veui.ui.`object`

import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.veui.ui.captions.data.CaptionsBottomSheetState
import unnamed.gv2

/**
 * Processor to update progress and state in [ObjectEffectEditorViewModel].
 */
internal class ProgressCollector(private val model: ObjectEffectEditorViewModel) :
    gv2<Int> {
    override suspend fun emit(value: Int) {
        SdkLogger.debug("EffectEditorViewModel", "New state received progress = $value")
        // While the sheet is in ChangeLanguage, progress values are dropped so they never replace
        // that state.
        if (model._captionsBottomSheetState.value != CaptionsBottomSheetState.ChangeLanguage) {
            model._captionsBottomSheetState.postValue(
                CaptionsBottomSheetState.Progress(value)
            )
        }
    }
}
