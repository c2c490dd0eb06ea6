/*
 * Models a track download as one of three singleton states.
 */
package com.fenriro.sdk.veui.ui.autocut

sealed class AutoCutDownloadState {
    object Default : AutoCutDownloadState()
    object InProgress : AutoCutDownloadState()
    object Done : AutoCutDownloadState()
}
