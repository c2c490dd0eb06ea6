/*
 * Compares two media files with ffmpeg's ssim filter, which writes per-frame scores to a temporary
 * cache file; isMediaTheSame averages each line's All value, checks the mean against a threshold
 * and deletes the file on both return paths.
 */
package com.fenriro.sdk.ve.util

import android.content.Context
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.ve.processing.FFmpeg
import java.io.File
import kotlin.text.Regex

/**
 * Using ffmpeg to get the difference between video files
 */
class MediaComparator(private val ffmpeg: FFmpeg, private val context: Context) {
    companion object {
        private const val TAG = "MediaComparator"
        /**
         * Takes the number after "All:", e.g. "All:0.951" yields 0.951; it needs one digit, a
         * point, then more digits.
         */
        private val SSIM_ALL_VALUE_REGEX = Regex("(?<=All:)[0-9]\\.[0-9]+")
        private const val MAX_DIFF_COEFFICIENT = 0.89
    }

    private fun createTmpResultFile(context: Context): File {
        val file = File(context.cacheDir, "${System.currentTimeMillis()}.txt")
        if (file.exists()) {
            file.delete()
        }
        file.createNewFile()
        return file
    }

    private fun getSsimAllValue(line: String) = SSIM_ALL_VALUE_REGEX
        .find(line)?.value?.toDoubleOrNull() ?: 0.0

    /**
     * Lines without a match count as 0.0, and an empty file averages to NaN, which fails the
     * threshold check.
     */
    private fun getResult(data: File): Double = data.bufferedReader().useLines { lines ->
        lines.map { getSsimAllValue(it) }.toList()
    }.average()

    /**
     * @return
     *   true  - video files looks the same
     *   false - video files looks different
     *   null  - result could not be obtained
     */
    fun isMediaTheSame(main: File, ref: File): Boolean? {
        val result = createTmpResultFile(context)
        val cmd = arrayOf(
            "-hide_banner",
            "-i",
            main.absolutePath,
            "-i",
            ref.absolutePath,
            "-filter_complex",
            "ssim=f=${result.absolutePath}",
            "-f",
            "null",
            "-"
        )

        val process = ffmpeg.execute(cmd)
        // Error output is read fully before waitFor so the process cannot stall on a full pipe.
        val errorOutput = process.errorStream.reader().readText()
        val resultCode = process.waitFor()
        if (resultCode != 0) {
            SdkLogger.warning(TAG, "isMediaTheSame = $errorOutput")
            result.delete()
            return null
        }
        val diff = getResult(result)
        SdkLogger.debug(TAG, "Diff for ${main.absolutePath} && ${ref.absolutePath}: $diff")
        result.delete()
        // E.g. a mean of 0.93 returns true, 0.85 returns false.
        return diff >= MAX_DIFF_COEFFICIENT
    }
}
