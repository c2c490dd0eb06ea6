package com.fenriro.sdk.veui.ui

/**
 * A screen told by the host activity how the export it started goes.
 */
interface OnExportHandler {
    fun onExportStarted()
    fun onExportFinished()
    fun onExportStopped(deniedStoragePermissions: Boolean = false)
}
