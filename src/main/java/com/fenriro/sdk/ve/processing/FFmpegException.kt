package com.fenriro.sdk.ve.processing

/**
 * ffmpeg could not be started or failed.
 */
class FFmpegException(message: String, cause: Throwable? = null) : Exception(message, cause)
