/*
 * Runs one export end to end. It creates destDir, has ExportTask write destDir/fileName.mp4,
 * builds a GIF preview from that file and gathers the results into an ExportedVideo. Everything in
 * export runs inside runCatching, so a failure comes back as a failed Result rather than a thrown
 * exception. stopExport reaches the same single ExportTask that export uses.
 */
package com.fenriro.sdk.export.internal

import android.content.Context
import android.net.Uri
import androidx.core.net.toFile
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.export.data.ExportParams
import com.fenriro.sdk.export.data.ExportProgressListener
import com.fenriro.sdk.export.data.ExportedVideo
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import com.fenriro.sdk.ve.processing.GifMaker
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import java.io.File

/**
 * Exports one video at a time into destDir/fileName.mp4, with its sound track and a GIF preview
 * beside it.
 */
internal class ExportManager(
    private val videoDecoderFactory: VideoDecoderFactory,
    private val maskRendererFactory: IMaskRendererFactory,
    private val gifMaker: GifMaker,
    private val videoDurationExtractor: DurationExtractor,
) {
    /**
     * One task shared by every export call; this sharing is what lets stopExport reach the export
     * in progress.
     */
    private val task = ExportTask()

    fun export(context: Context, params: ExportParams, progressListener: ExportProgressListener): Result<ExportedVideo> =
        runCatching {
            // The result is ignored, so a directory that already exists is not a problem.
            params.destDir.mkdirs()
            val videoFile = File(params.destDir, "${params.fileName}.mp4")
            // The GIF and duration steps below read the file this call writes at videoFile.path.
            task.execute(
                context = context,
                progressListener = progressListener,
                videoDecoderFactory = videoDecoderFactory,
                maskFactory = maskRendererFactory,
                resultFilePath = videoFile.path,
                params = params,
                useFallbackDecoder = false
            )
            val gifFile = File(params.destDir, "${params.fileName}.gif")
            // The GIF gets PREVIEW_DURATION_MS (2000 ms) as its duration. If it throws or returns
            // false, the export still succeeds, with an empty preview Uri.
            val gifMade = runCatching { gifMaker.make(videoFile.path, GifMaker.Params(gifFile, PREVIEW_DURATION_MS), true) }
                .getOrDefault(false)
            // Width and height come from params.size, not from the written file. The sound track
            // Uri is set only when the .m4a exists, and the duration is read back from the .mp4.
            ExportedVideo(
                sourceUri = Uri.fromFile(videoFile),
                width = params.size.width,
                height = params.size.height,
                soundTrackUri = params.extraAudioFile.takeIf { it.toFile().exists() } ?: Uri.EMPTY,
                interactivePreviewUri = if (gifMade) Uri.fromFile(gifFile) else Uri.EMPTY,
                durationMs = videoDurationExtractor.extractDurationMilliSec(videoFile.path)
            )
        }

    /**
     * Stops whatever the shared task is running.
     */
    fun stopExport() {
        task.stop()
    }

    private companion object {
        const val PREVIEW_DURATION_MS = 2000L
    }
}
