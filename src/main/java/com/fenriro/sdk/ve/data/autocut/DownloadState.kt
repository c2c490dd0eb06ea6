/*
 * Models a track download as started, per-track progress, success carrying the file, or failure
 * with an optional message.
 */
package com.fenriro.sdk.ve.data.autocut

import java.io.File

sealed class DownloadState {
    object Started : DownloadState()
    data class Progress(val trackId: String, val progress: Int) : DownloadState()
    data class Success(val trackId: String, val file: File) : DownloadState()
    data class Error(val message: String?) : DownloadState()
}
