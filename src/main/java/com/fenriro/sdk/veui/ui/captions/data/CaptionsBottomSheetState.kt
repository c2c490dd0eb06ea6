/*
 * Lists the modes the captions bottom sheet can be in; only Progress carries a value, an integer
 * progress.
 */
package com.fenriro.sdk.veui.ui.captions.data

internal sealed class CaptionsBottomSheetState {
    object Default : CaptionsBottomSheetState()
    object ChangeStyle : CaptionsBottomSheetState()
    object ChangeLanguage : CaptionsBottomSheetState()
    data class Progress(val progress: Int) : CaptionsBottomSheetState()
    object NoSpeechRecognized : CaptionsBottomSheetState()
    object NoInternetConnection : CaptionsBottomSheetState()
}
