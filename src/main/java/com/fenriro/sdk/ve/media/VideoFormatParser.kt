/*
 * Derives MediaCodec input settings: splits codec-specific data into initialization buffers, maps
 * a codec name to a video MIME type, and estimates the largest input buffer for one frame.
 */
package com.fenriro.sdk.ve.media

import android.media.MediaFormat
import com.google.android.exoplayer2.util.ParsableByteArray
import com.google.android.exoplayer2.video.HevcConfig
import com.google.android.exoplayer2.video.AvcConfig

object VideoFormatParser {

    fun parseCsd(mime: String, csd: ByteArray): List<ByteArray> {
        // Any parse failure falls back to the whole csd as a single buffer, as other MIME types
        // do.
        return runCatching {
            val byteArrayInput = ParsableByteArray(csd)
            when (mime) {
                MediaFormat.MIMETYPE_VIDEO_AVC -> {
                    val record: AvcConfig = AvcConfig.parse(byteArrayInput)
                    record.initializationData
                }
                MediaFormat.MIMETYPE_VIDEO_HEVC -> {
                    val record: HevcConfig = HevcConfig.parse(byteArrayInput)
                    record.initializationData
                }
                else -> listOf(csd)
            }
        }.getOrElse { listOf(csd) }
    }

    fun parseMime(codecName: String): String {
        // Every "h264" becomes "avc", so "h264" gives "video/avc"; other names pass through
        // unchanged.
        return "video/${codecName.replace("h264", "avc")}"
    }

    // YUV 4:2:0 frame size divided by the minimum compression ratio of the codec
    fun parseMaxInputSize(mime: String, width: Int, height: Int): Int {
        val (maxPixels, minCompressionRatio) = when (mime) {
            // AVC rounds each side up to 16-pixel macroblocks: 1920x1080 gives 120*68*256 =
            // 2,088,960 pixels.
            MediaFormat.MIMETYPE_VIDEO_AVC -> ((width + 15) / 16) * ((height + 15) / 16) * 16 * 16 to 2
            MediaFormat.MIMETYPE_VIDEO_HEVC -> width * height to 4
            else -> width * height to 1
        }
        // 1.5 bytes per pixel over the ratio: the AVC example gives 2,088,960*3/4 = 1,566,720.
        return (maxPixels * 3) / (minCompressionRatio * 2)
    }
}
