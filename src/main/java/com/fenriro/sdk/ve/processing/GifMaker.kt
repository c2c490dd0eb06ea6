package com.fenriro.sdk.ve.processing

import java.io.File

/**
 * Makes an animated GIF of the start of a video.
 */
class GifMaker(private val ffmpeg: FFmpeg) {

    /**
     * @param duration length of the GIF in milliseconds
     */
    data class Params(
        val dstFile: File,
        val duration: Long,
        val width: Int = 240,
        val fps: Int = 10
    )

    /**
     * Returns false when the GIF exists and may not be overwritten.
     */
    @Throws(FFmpegException::class)
    fun make(inputFilePath: String, params: Params, overwrite: Boolean): Boolean {
        if (params.dstFile.exists() && !overwrite) return false
        ffmpeg.run(
            arrayOf(
                "-y", "-v", "error",
                "-t", "${params.duration}ms",
                "-i", inputFilePath,
                "-vf", "fps=${params.fps},scale=${params.width}:-2:flags=lanczos",
                "-loop", "0",
                params.dstFile.absolutePath
            )
        )
        return params.dstFile.exists()
    }
}
