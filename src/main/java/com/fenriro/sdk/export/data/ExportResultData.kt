package com.fenriro.sdk.export.data

import com.fenriro.sdk.ve.data.VideoInfo

/**
 * The result holds the exported video or the failure, with the info of the export.
 */
data class ExportResultData(val result: Result<ExportedVideo>, val info: VideoInfo)
