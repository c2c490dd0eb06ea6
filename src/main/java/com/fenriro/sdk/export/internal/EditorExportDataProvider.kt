/*
 * Turns an export request into per-output parameters, runs the exports in the background and
 * produces a cover image. requestExportAsync asks the ExportParamsProvider for a list of
 * ExportParams. For each one it applies the licence-dependent watermark, resolves the output
 * resolution and mask render size, and rescales some visual effects when the preview resolution
 * differs. It then hands the list to exportAsync, which exports each entry in turn on the IO
 * dispatcher and wraps every result with timing and source details. requestPreviewAsync either
 * reuses a given cover Uri or extracts and saves a frame.
 */
package com.fenriro.sdk.export.internal

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.SystemClock
import android.util.Size
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.HardwareClassProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.data.FileMetadataRetriever
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.ext.getTitle
import com.fenriro.sdk.core.ext.toPx
import com.fenriro.sdk.export.data.ExportParams
import com.fenriro.sdk.export.data.ExportParamsProvider
import com.fenriro.sdk.export.data.ExportProgressListener
import com.fenriro.sdk.export.data.ExportResultData
import com.fenriro.sdk.export.data.ExportTaskParams
import com.fenriro.sdk.export.data.ExportedPreview
import com.fenriro.sdk.ve.data.ImageSaverHelper
import com.fenriro.sdk.ve.data.VideoInfo
import com.fenriro.sdk.ve.domain.infoSourceType
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.watermark.BitmapWatermarkBuilder
import com.fenriro.sdk.ve.effects.watermark.ExpiredTokenWatermarkProvider
import com.fenriro.sdk.ve.effects.watermark.WatermarkAlignment
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.ext.VideoEditorLicenceUtils
import com.fenriro.sdk.ve.ext.withWatermark
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import com.fenriro.sdk.ve.processing.CoverFrameExtractor
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

internal class EditorExportDataProvider(
    private val context: Context,
    private val imageSaverHelper: ImageSaverHelper,
    private val previewOffsetMs: Long,
    private val exportManager: ExportManager,
    private val maskRendererFactory: IMaskRendererFactory,
    private val videoDecoderFactory: VideoDecoderFactory,
    private val exportParamsProvider: ExportParamsProvider,
    private val mediaSizeResolver: MediaSizeResolver,
    private val hardwareClassProvider: HardwareClassProvider,
) : ExportDataProvider {

    /**
     * Coroutines in this scope start from the main dispatcher, but each async call below switches
     * to IO for the actual work.
     */
    private val scope = CoroutineScope(CoroutineDispatcherProvider.main)

    private fun exportAsync(
        exportParams: List<ExportParams>,
        progressListener: ExportProgressListener,
    ): Deferred<List<ExportResultData>> =
        scope.async(CoroutineDispatcherProvider.IO) {
            // Exports run one after another in list order, so the results line up index by index
            // with exportParams. A failed export still adds an entry that carries the failure.
            val resultList = ArrayList<ExportResultData>(exportParams.size)
            for (params in exportParams) {
                // Time is read from the monotonic clock in nanoseconds and converted to whole
                // milliseconds, e.g. 2,500,000,000 ns gives 2500 ms.
                val start = SystemClock.elapsedRealtimeNanos()
                val exportResult = exportManager.export(context, params, progressListener)
                val durationHelper = DurationHelper()
                // The helper gets the full range list first, because calculateAbsolutePositionMs
                // is then called with each range index and its playFromMs or playToMs.
                durationHelper.videoRanges = params.videoRangeList.data
                val inProcessingDuration = TimeUnit.NANOSECONDS.toMillis(
                    SystemClock.elapsedRealtimeNanos() - start
                )
                // getOrNull is null on failure, so exportedVideoDurationMs becomes 0 while the
                // error itself stays in exportResult.
                val video = exportResult.getOrNull()
                resultList.add(
                    ExportResultData(
                        exportResult, VideoInfo(
                            exportTaskDurationMs = inProcessingDuration,
                            exportedVideoDurationMs = video?.durationMs ?: 0,
                            size = params.size,
                            aspectRatio = params.aspectRatio.aspect,
                            effects = params.effects,
                            musicEffects = params.musicEffects,
                            sources = params.videoRangeList.data.mapIndexed { index, range ->
                                VideoInfo.VideoInfoRange(
                                    title = range.sourceUri.getTitle(context),
                                    type = range.infoSourceType().name.lowercase(Locale.ENGLISH),
                                    duration = range.durationMs,
                                    startMs = durationHelper.calculateAbsolutePositionMs(
                                        index,
                                        range.playFromMs.toInt()
                                    ),
                                    endMs = durationHelper.calculateAbsolutePositionMs(
                                        index,
                                        range.playToMs.toInt()
                                    )
                                )
                            }
                        )
                    )
                )
            }
            resultList
        }

    override fun requestExportAsync(
        params: ExportTaskParams,
        progressListener: ExportProgressListener,
    ): Deferred<List<ExportResultData>> {
        // The provider may return several parameter sets. Each is adjusted on its own below, and
        // none is exported until the loop has finished.
        val exportParamsList =
            exportParamsProvider.provideExportParams(
                params.effects,
                params.videoRanges,
                params.musicEffects,
                params.videoVolume,
            )
        val resultList = ArrayList<ExportParams>(exportParamsList.size)

        for (exportParams in exportParamsList) {
            // Without export API support, drawables of type 5 are removed and a watermark is added
            val effects = if (VideoEditorLicenceUtils.supportsExportApi) {
                // This is the same Effects object the provider built, so the visual stack changes
                // further down alter it in place.
                exportParams.effects
            } else {
                exportParams.effects
                    .removeByType(5)
                    .withWatermark(
                        BitmapWatermarkBuilder(ExpiredTokenWatermarkProvider(context)),
                        WatermarkAlignment.BottomRight(marginRightPx = 16.toPx)
                    )
            }

            val resolution = exportParams.resolution

            // Each branch yields a pair: the resolution stored in the final params and the size
            // the mask renderer draws at.
            val (exportResolution, maskSize) = when (resolution) {
                is VideoResolution.Original -> {
                    // Original takes its size from the first source only; first() throws if the
                    // range list is empty.
                    val uri = exportParams.videoRangeList.data.first().sourceUri
                    // Stays 0 by 0 when no metadata can be read for the Uri.
                    var resSize = Size(0, 0)
                    FileMetadataRetriever.getForUri(context, uri)?.use { metadata ->
                        val rotation = metadata.videoRotationDegrees
                        // A rotation of 90 or 270 swaps width and height, so a 1920x1080 file
                        // tagged 90 degrees gives Size(1080, 1920).
                        resSize = if (rotation == 90 || rotation == 270) {
                            Size(metadata.height, metadata.width)
                        } else {
                            Size(metadata.width, metadata.height)
                        }
                    }
                    resolution to resSize
                }

                is VideoResolution.Exact -> mediaSizeResolver.resolveResolution(resolution) to mediaSizeResolver.resolveSize(
                    resolution,
                    params.aspect
                )

                is VideoResolution.Auto -> {
                    // Auto takes the resolution from the device hardware class, then resolves it
                    // the same way as the Exact branch, with the requested aspect.
                    val optimalResolution = hardwareClassProvider.provideHardwareClass().optimalResolution
                    mediaSizeResolver.resolveResolution(optimalResolution) to
                            mediaSizeResolver.resolveSize(
                                optimalResolution,
                                params.aspect
                            )

                }
            }

            val previewResolution = params.videoResolution
            // Scaling applies only when a preview resolution is known and is a different object
            // from the export resolution, compared by reference with !==.
            val coverScale = if (previewResolution != null && previewResolution !== resolution) {
                if (resolution is VideoResolution.Exact) {
                    // For Exact the ratio of the sizes is used, e.g. export size 1080 over preview
                    // size 720 gives 1.5.
                    resolution.size.toFloat() / previewResolution.size.toFloat()
                } else {
                    // Otherwise the shorter side of the mask size is divided by the shorter side
                    // of the cover frame, e.g. 1080x1920 against 720x1280 gives 1080 / 720 = 1.5.
                    minOf(maskSize.width, maskSize.height).toFloat() /
                            minOf(params.coverFrameSize.width, params.coverFrameSize.height).toFloat()
                }
            } else {
                null
            }
            if (coverScale != null) {
                // The stack is copied before it is cleared because effects are added back into the
                // same stack. Order is kept, and only the listed drawable types are replaced, by a
                // scaled result of createCopy.
                val visualEffects = effects.visualStack.toList()
                effects.visualStack.clear()
                visualEffects.forEach { effect ->
                    when (effect.drawable.type) {
                        7, 2, 6, 10 -> {
                            effect.createCopy().also { copy ->
                                copy.scaleRectParams(coverScale)
                            }.apply {
                                effects.visualStack.add(this)
                            }
                        }
                        else -> {
                            effects.visualStack.add(effect)
                        }
                    }
                }
            }

            // create a final params
            val finalParams = exportParams.copy(
                resolution = exportResolution,
                aspectRatio = params.aspect,
                effects = effects,
                maskRenderSize = maskSize
            )
            resultList.add(finalParams)
        }

        // Exporting starts only once every parameter set has been resolved. The returned Deferred
        // completes after all of them have run.
        return exportAsync(resultList, progressListener)
    }

    override fun requestPreviewAsync(params: ExportTaskParams): Deferred<Result<ExportedPreview>> =
        scope.async(CoroutineDispatcherProvider.IO) {
            // When coverUri is Uri.EMPTY, a frame is extracted from the first range at
            // previewOffsetMs and saved. Otherwise the given Uri is wrapped directly.
            if (params.coverUri == Uri.EMPTY) {
                var bitmap: Bitmap?
                var exportedPreview: ExportedPreview? = null
                var uri: Uri?
                val firstVideoRange = params.videoRanges.data.firstOrNull()
                if (firstVideoRange != null) {
                    bitmap = CoverFrameExtractor.extractBitmap(
                        context,
                        maskRendererFactory,
                        videoDecoderFactory,
                        firstVideoRange.sourceUri,
                        params.effects,
                        previewOffsetMs,
                        params.coverFrameSize,
                        firstVideoRange.drawParams,
                    )
                    // A null bitmap or a null saved Uri leaves exportedPreview null, and so does
                    // an empty range list.
                    if (bitmap != null) {
                        uri = imageSaverHelper.saveCoverPicture(bitmap)
                        if (uri != null) {
                            exportedPreview = ExportedPreview(uri)
                        }
                    }
                }
                exportedPreview
            } else {
                ExportedPreview(params.coverUri)
            }?.let {
                // Any null along the way becomes a failed Result holding an IllegalStateException,
                // not a thrown exception.
                Result.success(it)
            } ?: Result.failure(IllegalStateException("Could not load preview for export!"))
        }

    override fun requestStopExport() {
        exportManager.stopExport()
    }
}

/**
 * Scales only drawables whose render params provider is a RectParams, changing it in place and
 * returning it. Any other provider yields null and nothing changes.
 */
internal fun VisualTimedEffect.scaleRectParams(scale: Float): RectParams? =
    (drawable.renderParamsProvider as? RectParams)?.also { rectParams ->
        // Update existing params
        rectParams.scaleRectParams(scale)
    }

/**
 * Reads the whole buffer into an array and rewinds it so its position is back at 0. Every value is
 * then multiplied by scale, and the first eight are passed to set, e.g. scale 2 turns 0.25 into
 * 0.5. At least eight values are needed, or indexing scaledValues fails.
 */
internal fun RectParams.scaleRectParams(scale: Float) = renderParams.run {
    val initialValuesBuffer = FloatArray(capacity()).also { array ->
        get(array)
        rewind()
    }

    // Update existing params with scale values
    val scaledValues = initialValuesBuffer
        .map { it * scale }
        .toFloatArray()
    set(
        scaledValues[0],
        scaledValues[1],
        scaledValues[2],
        scaledValues[3],
        scaledValues[4],
        scaledValues[5],
        scaledValues[6],
        scaledValues[7]
    )
}
