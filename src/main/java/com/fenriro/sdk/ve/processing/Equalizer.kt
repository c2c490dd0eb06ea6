package com.fenriro.sdk.ve.processing

import java.io.File

/**
 * Applies an equalizer filter graph (ffmpeg audio filters) to an audio file. The graphs assume
 * 44.1 kHz audio, so the file is resampled to that rate first.
 */
class Equalizer(private val ffmpeg: FFmpeg) {

    @Throws(FFmpegException::class)
    fun apply(inputFile: File, outputFile: File, filterGraph: String): Boolean {
        ffmpeg.run(arrayOf("-y", "-v", "error", "-i", inputFile.absolutePath, "-af", "aresample=$GRAPH_SAMPLE_RATE,$filterGraph", outputFile.absolutePath))
        return outputFile.length() > 0
    }

    private companion object {
        const val GRAPH_SAMPLE_RATE = 44100
    }
}
