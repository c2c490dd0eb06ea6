/*
 * getInstance runs ffprobe on the first video or audio stream and parses its compact output.
 * Stream lines fill a field map, and packet lines give each sample's time and key flag. From these
 * it builds a MediaFormat and a time-sorted sample list. After that, the instance only moves an
 * index over that list: seekTo, advance and release change it, and sampleTime and isKeyFrame read
 * it. Any parse or probe failure makes getInstance return null.
 */
package com.fenriro.sdk.ve.media

import android.content.Context
import android.media.MediaFormat
import android.net.Uri
import com.fenriro.sdk.ve.processing.FFprobe
import kotlin.math.roundToLong

/**
 * Reads the first video (or audio) track of a media file with ffprobe: its format and the time
 * and key flag of every sample, walked like [android.media.MediaExtractor].
 */
class FFmpegMediaExtractor private constructor(
    val trackFormat: MediaFormat,
    private val samples: List<Pair<Long, Boolean>>
) {
    /**
     * An index equal to samples.size means past the end, where sampleTime is -1 and isKeyFrame is
     * false.
     */
    private var index = 0

    /**
     * Time of the current sample in microseconds, -1 past the last one.
     */
    val sampleTime: Long
        get() = samples.getOrNull(index)?.first ?: -1L

    val isKeyFrame: Boolean
        get() = samples.getOrNull(index)?.second ?: false

    /**
     * Moves to the last sample at or before timeUs, or to the first sample.
     */
    fun seekTo(timeUs: Long) {
        // With samples at 0, 33333 and 66667 µs, seekTo(50000) selects index 1. A time before the
        // first sample gives indexOfLast -1, which is clamped to 0. Key flags are not considered.
        index = samples.indexOfLast { it.first <= timeUs }.coerceAtLeast(0)
    }

    fun advance(): Boolean {
        // The index stops at samples.size, so advance returns false from there on.
        if (index < samples.size) index++
        return index < samples.size
    }

    fun release() {
        // Only moves past the end; no native resource is held.
        index = samples.size
    }

    companion object {
        private fun codecMime(codec: String, isVideo: Boolean): String = when {
            isVideo -> VideoFormatParser.parseMime(codec)
            codec == "aac" -> MediaFormat.MIMETYPE_AUDIO_AAC
            codec == "mp3" -> MediaFormat.MIMETYPE_AUDIO_MPEG
            codec == "opus" -> MediaFormat.MIMETYPE_AUDIO_OPUS
            codec == "vorbis" -> MediaFormat.MIMETYPE_AUDIO_VORBIS
            codec == "flac" -> MediaFormat.MIMETYPE_AUDIO_FLAC
            codec.startsWith("pcm") -> MediaFormat.MIMETYPE_AUDIO_RAW
            else -> "audio/$codec"
        }

        /**
         * Null when the file cannot be read or has no such track.
         */
        @JvmStatic
        fun getInstance(context: Context, uri: Uri, isVideo: Boolean): FFmpegMediaExtractor? = runCatching {
            // compact=p=0 prints one line per stream and per packet as key=value pairs joined by
            // '|'.
            val output = FFprobe(context).probe(
                uri,
                "-select_streams", if (isVideo) "v:0" else "a:0",
                "-show_entries",
                "stream=codec_name,width,height,sample_rate,channels,duration,r_frame_rate:stream_side_data=rotation:packet=pts_time,flags",
                "-of", "compact=p=0"
            )
            val fields = mutableMapOf<String, String>()
            val samples = mutableListOf<Pair<Long, Boolean>>()
            output.lineSequence().filter { it.isNotBlank() }.forEach { line ->
                val values = line.split('|').associate { it.substringBefore('=') to it.substringAfter('=') }
                val pts = values["pts_time"]
                if (pts != null) {
                    // Seconds are converted to rounded microseconds, and flags starting with K
                    // mark key frames; a pts that does not parse as a number drops that packet.
                    pts.toDoubleOrNull()?.let { samples.add((it * 1_000_000).roundToLong() to (values["flags"]?.startsWith("K") == true)) }
                } else {
                    // Non-packet lines, including side-data rotation, are merged into one map, so
                    // a later key overwrites an earlier one.
                    fields.putAll(values)
                }
            }
            // No codec_name means ffprobe found no such stream.
            val codec = fields["codec_name"] ?: return null
            // Packets are listed in decode order, which can differ from presentation order, so
            // they are sorted by time.
            samples.sortBy { it.first }
            val format = MediaFormat().apply {
                setString(MediaFormat.KEY_MIME, codecMime(codec, isVideo))
                fields["duration"]?.toDoubleOrNull()?.let { setLong(MediaFormat.KEY_DURATION, (it * 1_000_000).roundToLong()) }
                if (isVideo) {
                    setInteger(MediaFormat.KEY_WIDTH, fields["width"]?.toInt() ?: 0)
                    setInteger(MediaFormat.KEY_HEIGHT, fields["height"]?.toInt() ?: 0)
                    // ffprobe reports the display matrix counter-clockwise
                    setInteger(MediaFormat.KEY_ROTATION, ((360 - (fields["rotation"]?.toIntOrNull() ?: 0)) % 360 + 360) % 360)
                    // Integer division truncates: 30000/1001 gives 29. A zero denominator is
                    // clamped to 1. A value without '/' fails the destructuring, which makes
                    // getInstance return null.
                    fields["r_frame_rate"]?.split('/')?.let { (n, d) ->
                        setInteger(MediaFormat.KEY_FRAME_RATE, (n.toInt() / d.toInt().coerceAtLeast(1)))
                    }
                } else {
                    // A missing sample rate or channel count is stored as 0 rather than left out.
                    setInteger(MediaFormat.KEY_SAMPLE_RATE, fields["sample_rate"]?.toInt() ?: 0)
                    setInteger(MediaFormat.KEY_CHANNEL_COUNT, fields["channels"]?.toInt() ?: 0)
                }
            }
            FFmpegMediaExtractor(format, samples)
        }.getOrNull()
    }
}
