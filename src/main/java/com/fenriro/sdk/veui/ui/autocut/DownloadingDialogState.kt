/*
 * Models the downloading dialog as closed, just started, or showing progress.
 */
package com.fenriro.sdk.veui.ui.autocut

sealed class DownloadingDialogState {
    object Close : DownloadingDialogState()
    object Started : DownloadingDialogState()
    data class Progress(val progress: Int) : DownloadingDialogState()
}
