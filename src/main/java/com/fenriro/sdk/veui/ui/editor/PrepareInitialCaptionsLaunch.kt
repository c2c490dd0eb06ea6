package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.ve.domain.VideoRecordRange

internal suspend fun EditorViewModel.prepareInitialCaptionsLaunch(listOfVideoRecords: List<VideoRecordRange>) {
    // Waits for the previous captions audio to clear before uploading new captions.
    clearPreviousCaptionsAudioAsync().await()
    SdkLogger.debug("EditorViewModel", "Prepare initial captions")
    captionsProcess.upload(viewModelScope, sessionHelper.deserializeCaptionsLanguage(), listOfVideoRecords)
}
