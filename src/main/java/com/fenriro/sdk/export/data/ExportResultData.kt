package com.fenriro.sdk.export.data

import com.fenriro.sdk.ve.data.VideoInfo

/**
 * Result is typed Any, so callers must cast its success value themselves.
 */
data class ExportResultData(val result: Result<Any>, val info: VideoInfo)
