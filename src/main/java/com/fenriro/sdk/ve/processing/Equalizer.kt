package com.fenriro.sdk.ve.processing

import java.io.File

/**
 * Applies an equalizer filter graph (ffmpeg audio filters) to an audio file.
 */
class Equalizer(private val ffmpeg: FFmpeg) {

    @Throws(FFmpegException::class)
    fun apply(inputFile: File, outputFile: File, filterGraph: String): Boolean {
        ffmpeg.run(arrayOf("-y", "-v", "error", "-i", inputFile.absolutePath, "-af", filterGraph, outputFile.absolutePath))
        return outputFile.length() > 0
    }
}
