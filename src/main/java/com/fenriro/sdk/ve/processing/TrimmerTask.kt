/*
 * Re-encodes video ranges one by one, blocking the caller, with one ffmpeg run per range. Each run
 * cuts the played span, fits it into the draw size, pads it to even dimensions and writes H.264 or
 * H.265 with AAC audio. The returned ranges point at the new files and play them whole. cancel may
 * be called from another thread: it sets a flag checked before and after each run and kills the
 * current process.
 */
package com.fenriro.sdk.ve.processing

import android.content.Context
import android.net.Uri
import android.util.Size
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.ve.VETaskException
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import java.io.File

/**
 * Re-encodes the played part of videos into new files of the draw size, with ffmpeg. The result
 * ranges play the whole new files.
 */
class TrimmerTask internal constructor(
    private val context: Context,
    private val videoDecoderFactory: VideoDecoderFactory,
    private val videoDurationExtractor: DurationExtractor
) {
    /**
     * The ranges, played one after another, go at size into destFile, or with several ranges into
     * one file each beside destFile, named after it with the range index.
     */
    class Params(
        val ranges: List<VideoRecordRange>,
        val destFile: File,
        val useHevcIfPossible: Boolean,
        val size: Size,
        val debugEnabled: Boolean
    )

    /**
     * The ffmpeg run for the current range, kept so that cancel can kill it.
     */
    @Volatile
    private var process: Process? = null

    /**
     * Never cleared, so after cancel each later execute throws at its first range.
     */
    @Volatile
    private var canceled = false

    @Throws(VETaskException::class)
    fun execute(params: List<Params>): List<VideoRecordRange> = params.flatMap { task ->
        task.ranges.mapIndexed { index, range ->
            if (canceled) throw VETaskException("Trimming canceled")
            val outFile = rangeFile(task.destFile, index, task.ranges.size)
            // Scaling keeps the aspect ratio and padding rounds up to even sizes: a 1920x1080
            // source into 720x1280 scales to 720x405, then pads to 720x406.
            val args = arrayOf(
                "-y", "-v", "error", "-ss", "${range.playFromMs}ms", "-t", "${range.providePlaybackDurationMs()}ms",
                "-i", FFmpeg.inputPath(context, range.sourceUri),
                "-vf", "scale=${task.size.width}:${task.size.height}:force_original_aspect_ratio=decrease,pad=ceil(iw/2)*2:ceil(ih/2)*2",
                "-c:v", if (task.useHevcIfPossible) "libx265" else "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac",
                outFile.absolutePath
            )
            val started = FFmpeg(context).execute(args).also { process = it }
            // The encoded video goes to outFile, so ffmpeg's standard output is not needed.
            started.inputStream.close()
            // Reading stderr to its end blocks until ffmpeg closes it, which keeps the pipe from
            // filling during a long encode.
            val log = started.errorStream.bufferedReader().readText()
            // The canceled check also covers a process killed by cancel, whose exit code alone
            // might not show the cancellation.
            if (started.waitFor() != 0 || canceled) throw VETaskException("Cannot trim ${range.sourceUri}: $log")
            // A nonpositive measured duration falls back to the requested playback duration.
            val durationMs = videoDurationExtractor.extractDurationMilliSec(outFile.absolutePath)
                .takeIf { it > 0 } ?: range.providePlaybackDurationMs()
            // The new range starts at 0 and ends at the measured length of the new file.
            range.copy(
                sourceUri = Uri.fromFile(outFile),
                durationMs = durationMs,
                playFromMs = 0L,
                playToMs = durationMs
            )
        }
    }

    fun cancel() {
        canceled = true
        process?.destroy()
    }

    /**
     * With one range the file is dest itself; with three ranges, out.mp4 becomes out_0.mp4,
     * out_1.mp4 and out_2.mp4, and a name without an extension gets just the suffix.
     */
    private fun rangeFile(dest: File, index: Int, count: Int): File =
        if (count == 1) dest
        else File(
            dest.parentFile,
            "${dest.nameWithoutExtension}_$index" + if (dest.extension.isEmpty()) "" else ".${dest.extension}"
        )
}
