package com.fenriro.sdk.veui.ui.music

interface EditVolumeCallback {
    fun onVolumeChanged(value: Int, video: Boolean)
    /**
     * initialVolume is null when the sheet was opened with volume unavailable.
     */
    fun onVolumeDiscard(initialVolume: Int?, video: Boolean)
    fun onVolumeApply()

    /** Called when the user starts or stops changing the volume */
    fun onEditVolumeChangeInProgress(isInProgress: Boolean)
}
