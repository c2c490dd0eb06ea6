package com.fenriro.sdk.ve.processing

import java.io.File

/**
 * Extracts audio from videos, and makes silent audio, as AAC files.
 */
class FFmpegAudioProcessor(private val ffmpeg: FFmpeg) {

    /**
     * @param bitrateKbps AAC bit rate
     */
    data class Params(val bitrateKbps: Int)

    /**
     * Start and duration in ffmpeg time syntax, e.g. "1500ms".
     */
    data class Range(val start: String, val duration: String)

    /**
     * Returns false when ffmpeg fails, e.g. when the video has no audio.
     */
    fun extract(dstFile: File, srcPath: String, range: Range, params: Params): Boolean = runCatching {
        ffmpeg.run(
            arrayOf(
                "-y", "-v", "error", "-ss", range.start, "-t", range.duration, "-i", srcPath,
                "-vn", "-c:a", "aac", "-b:a", "${params.bitrateKbps}k", dstFile.absolutePath
            )
        )
    }.isSuccess

    /**
     * Joins the audio files, one after another, into dstFile.
     */
    fun combine(dstFile: File, srcPaths: List<String>, params: Params): Boolean = runCatching {
        val inputs = srcPaths.flatMap { listOf("-i", it) }
        val streams = srcPaths.indices.joinToString("") { "[$it:a]" }
        ffmpeg.run(
            (listOf("-y", "-v", "error") + inputs + listOf(
                "-filter_complex", "${streams}concat=n=${srcPaths.size}:v=0:a=1",
                "-c:a", "aac", "-b:a", "${params.bitrateKbps}k", dstFile.absolutePath
            )).toTypedArray()
        )
    }.isSuccess

    fun createSilentAudio(dstFile: File, range: Range, params: Params): Boolean = runCatching {
        ffmpeg.run(
            arrayOf(
                "-y", "-v", "error", "-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono", "-t", range.duration,
                "-c:a", "aac", "-b:a", "${params.bitrateKbps}k", dstFile.absolutePath
            )
        )
    }.isSuccess
}
