/*
 * Builds the result bundle for a video export: it reads the saved editor session file and the
 * exported video infos, then gathers analytics JSON, music entries, blur regions and text links.
 * createBundleAsync is the only entry point, and each of its four outputs comes from its own
 * private extractor. Every extractor except extractMusicEffects' mapping re-reads
 * sessionHelper.sessionParamsFile through SessionJsonSerializer, so they share no cached state.
 * The blur and analytics parts match effects in the session file to live effects in each VideoInfo
 * by uuid or by drawable type.
 */
package com.fenriro.sdk.ve.flow.export

import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.data.Serialization
import com.fenriro.sdk.core.data.SessionSerializer
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.ext.milli2sec
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.effects.ve.mask.MaskDrawable
import com.fenriro.sdk.export.data.ExportBundleProvider
import com.fenriro.sdk.ve.data.VideoInfo
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import kotlin.math.hypot
import kotlin.math.max

/**
 * Depends on sessionHelper for the session file location and on sessionSerializer only for the
 * camera effects listed in the analytics.
 */
internal class ExtendedExportBundleProvider(
    private val sessionHelper: EditorSessionHelper,
    private val sessionSerializer: SessionSerializer
) : ExportBundleProvider {

    /**
     * Scope on the IO dispatcher, so the file reads and JSON work below run off the caller's
     * thread.
     */
    private val scope = CoroutineScope(CoroutineDispatcherProvider.IO)

    /**
     * Each call starts a new coroutine in scope and returns at once; the caller awaits the
     * Deferred to get the bundle. A null inputData is stored as a null entry.
     */
    override fun createBundleAsync(
        inputData: Parcelable?,
        videosInfo: List<VideoInfo>
    ): Deferred<Bundle> = scope.async {
        bundleOf(
            "export_input" to inputData,
            "export_output" to Bundle().apply {
                // The four extractors run one after another inside the coroutine, in the order
                // written, and each reads the session file again.
                putString("analytics", createExportData(videosInfo))
                putParcelableArray("audio", extractMusicEffects().toTypedArray())
                putString("pixelate", extractBlurEffects(videosInfo))
                putParcelableArray("links", extractTextLinks().toTypedArray())
            }
        )
    }

    /**
     * Produces one JSON object string of export statistics, mixing session data with the per-video
     * effect stacks.
     */
    private fun createExportData(videosInfo: List<VideoInfo>): String {
        val effects = SessionJsonSerializer.deserializeTypedEffects(sessionHelper.sessionParamsFile)
            .mapNotNull { it as? SerializableObjectEffectParams }

        // Only the first video supplies video_duration; with an empty list the duration becomes 0
        // ms converted by milli2sec.
        val videoInfo = videosInfo.firstOrNull()

        val map = mapOf(
            "video_duration" to (videoInfo?.exportedVideoDurationMs ?: 0L).milli2sec(),
            "video_resolutions" to videosInfo.map { it.size.toString() }.toSet(),
            "camera_effects" to sessionSerializer.deserializeCameraEffects().toSet(),
            "post_processing_effects" to videosInfo.map {
                // Each video's stacks are described against the same session object effects, and
                // the final toSet drops names that repeat across videos.
                getEffectsInfo(it.effects, effects)
            }.flatten().toSet(),
            "video_count" to videosInfo.flatMap { it.sources }.toSet().size,
            "video_sources" to videosInfo.flatMap { it.sources }
                .toSet().map { sourceInfo ->
                    mapOf(
                        "title" to sourceInfo.title,
                        "type" to sourceInfo.type,
                        "duration" to sourceInfo.duration,
                        "startTime" to sourceInfo.startMs.toLong().milli2sec(),
                        "endTime" to sourceInfo.endMs.toLong().milli2sec()
                    )
                }
        )

        return JSONObject(map).toString()
    }

    /**
     * Returns a JSON array string with one entry per blur found both in the session file and in a
     * video's effects. The loop runs over every video for every blur, so a uuid present in two
     * videos yields two entries.
     */
    private fun extractBlurEffects(list: List<VideoInfo>): String {
        val blurEffectParamsList: List<SerializableObjectEffectParams.Blur> =
            SessionJsonSerializer.deserializeBlurEffects(sessionHelper.sessionParamsFile)

        val exportBlurDataList = list.flatMap { videoInfo ->
            blurEffectParamsList.map { blurEffectParams ->
                val effect = videoInfo.effects.getEffect(blurEffectParams.uuid.uuid)

                // A blur is exported only when its live effect is a VisualTimedEffect whose render
                // params provider is RectParams with non-null params; a missing or different
                // effect gives null, removed by filterNotNull.
                when {
                    effect is VisualTimedEffect && effect.drawable.renderParamsProvider is RectParams &&
                        effect.drawable.renderParamsProvider.renderParams != null -> {
                        val innerCoords = requireNotNull(
                            effect.drawable.renderParamsProvider.renderParams
                        )
                        // Copies the whole buffer; get advances its position, so rewind restores
                        // it for any other reader of the same params.
                        val coords = FloatArray(innerCoords.capacity())
                        innerCoords.get(coords)
                        innerCoords.rewind()

                        // Indexes 0, 1, 6 and 7 are read as left, top, right and bottom, so the
                        // buffer must hold at least eight floats.
                        val left = coords[0]
                        val top = coords[1]
                        val right = coords[6]
                        val bottom = coords[7]
                        val videoWidth = videoInfo.size.width.toFloat()
                        val videoHeight = videoInfo.size.height.toFloat()

                        val blurRectWidth = right - left
                        val blurRectHeight = bottom - top

                        val centerX = left + blurRectWidth / 2f
                        val centerY = top + blurRectHeight / 2f

                        // Example: rect 100,200 to 300,400 in a 1000x500 video gives width and
                        // height 200, center 200,300, maxDimension 1000 and maxBlurSize 200.
                        val maxDimension = max(videoWidth, videoHeight)
                        val maxBlurSize = max(blurRectWidth, blurRectHeight)
                        // With the example, a circle gives 200 / 1000 / 2 = 0.1, a square gives
                        // hypot(200, 200) / 1000 ≈ 0.283, and any other shape type gives 0.
                        val blurRadius = if (ObjectEffect.BlurEffect.ShapeType.isCircle(blurEffectParams.type)) {
                            // 1. Calculate blur effect radius normalized to the max video dimension
                            maxBlurSize / maxDimension / 2f

                        } else if (ObjectEffect.BlurEffect.ShapeType.isSquare(blurEffectParams.type)) {
                            // 1. Calculate square diagonal
                            // 2. Scale diagonal to max video dimension
                            hypot(maxBlurSize, maxBlurSize) / maxDimension
                        } else
                            0f

                        // convert values to percent
                        val percent = 100f

                        // With the example the center becomes 20% and 60%, and the radius becomes
                        // 10% for a circle or about 28.3% for a square.
                        val params = ExportBlurData.CoordinateParams(
                            // 1. Find blur center according to the blur area center, video width and height
                            // 2. Normalize values to percentage
                            centerX / videoWidth * percent,
                            centerY / videoHeight * percent,
                            // 3. Video width and height
                            videoWidth,
                            videoHeight,
                            // 4. Normalized blur radius to percent
                            blurRadius * percent
                        )

                        // The end time is start plus duration on the timeline, both taken from the
                        // session params, not from the live effect.
                        ExportBlurData(
                            blurEffectParams.uuid.toString(),
                            blurEffectParams.type,
                            blurEffectParams.startOnTimelineMs,
                            blurEffectParams.startOnTimelineMs + blurEffectParams.effectDurationMs,
                            params
                        )
                    }

                    else -> null
                }
            }
        }.filterNotNull()

        // An empty match list still yields the string of an empty JSON array, never null.
        return JSONArray().apply {
            exportBlurDataList.forEach { exportBlurData ->
                put(ExportBlurSerializer.createExportBlurDataJsonObject(exportBlurData))
            }
        }.toString()

    }

    /**
     * Maps each music effect from the session file to its title, type and URI without checking the
     * videos.
     */
    private fun extractMusicEffects(): List<MusicEffectExportData> {
        val musicEffects = SessionJsonSerializer.deserializeMusicEffects(sessionHelper.sessionParamsFile)
        return musicEffects.map { MusicEffectExportData(it.sourceTitle, it.type, it.sourceUri) }
    }

    /**
     * Keeps only text effects whose link is non-null; each gives its text, link and a timeline
     * window of start to start plus duration.
     */
    private fun extractTextLinks(): List<TextLinkData> {
        val effectParams = SessionJsonSerializer.deserializeEditorEffects(sessionHelper.sessionParamsFile)
        return effectParams.objectEffects
            .filterIsInstance<SerializableObjectEffectParams.Text>()
            .filter { it.appearanceParams.link != null }
            .map {
                TextLinkData(
                    it.appearanceParams.text,
                    it.appearanceParams.link ?: "",
                    it.startOnTimelineMs,
                    it.startOnTimelineMs + it.effectDurationMs
                )
            }
    }

    /**
     * Returns one name per recognised effect across the visual and speed stacks, in stack order.
     * Unknown type codes and effects whose class has no resource id are dropped by mapNotNull.
     */
    private fun getEffectsInfo(effects: Effects, objectEffects: List<SerializableObjectEffectParams>): List<String> {
        return (effects.visualStack + effects.speedStack).mapNotNull { timedEffect ->
            // drawable type codes
            when (timedEffect.drawable.type) {
                0 -> {
                    // Requires an effect of this code to be a VisualTimedEffect; its cache key is
                    // treated as a file path and the name without extension is serialized.
                    val lutDrawable = timedEffect as VisualTimedEffect
                    val cacheKey = lutDrawable.drawable.cacheKey
                    Serialization.prepareLutEffect(File(cacheKey).nameWithoutExtension)
                }

                // Codes 1, 3 and 8 share one lookup by the drawable's simple class name and differ
                // only in which Serialization method formats the resource id.
                1 -> {
                    val effectClassName = timedEffect.drawable.javaClass.simpleName
                    VideoEffectsHelper.getResIdByEffectClass(effectClassName)?.let { resId ->
                        Serialization.prepareFxEffect(resId)
                    }
                }

                3 -> {
                    val effectClassName = timedEffect.drawable.javaClass.simpleName
                    VideoEffectsHelper.getResIdByEffectClass(effectClassName)?.let { resId ->
                        Serialization.prepareTimeEffect(resId)
                    }
                }

                4 -> {
                    // Both casts assume code 4 always pairs a VisualTimedEffect with a
                    // MaskDrawable; otherwise a ClassCastException is thrown.
                    val maskDrawable = (timedEffect as VisualTimedEffect).drawable as MaskDrawable
                    getName(maskDrawable)
                }

                8 -> {
                    val effectClassName = timedEffect.drawable.javaClass.simpleName
                    VideoEffectsHelper.getResIdByEffectClass(effectClassName)?.let { resId ->
                        Serialization.prepareTransitionEffect(resId)
                    }
                }

                // These codes are resolved through the session object effects by uuid; only Text
                // and Sticker params produce a name, and a missing uuid gives null.
                2, 7, 10 -> objectEffects.firstOrNull {
                    it.uuid.uuid == timedEffect.drawable.uuid
                }?.let {
                    when (it) {
                        is SerializableObjectEffectParams.Text -> Serialization.prepareTextEffect(it.appearanceParams.text)
                        is SerializableObjectEffectParams.Sticker -> Serialization.prepareStickerEffect(it.title)
                        else -> null
                    }
                }

                else -> null
            }
        }
    }

    /**
     * Uses the last path segment of the mask URI, passing an empty string when the URI or its
     * segment is null.
     */
    private fun getName(maskDrawable: MaskDrawable): String {
        return (maskDrawable.effectUri?.lastPathSegment ?: "")
            .let { Serialization.prepareMaskEffect(it) }
    }
}
