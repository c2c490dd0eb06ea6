/*
 * Helpers that prepare gallery media for the video editor, with their collaborators resolved
 * through Koin. createVideoRecordRange reads a source's duration and clamps the requested trim
 * into a gallery VideoRecordRange. It returns null when duration extraction throws
 * IllegalArgumentException or IOException. isValidData picks the video or image validator by MIME
 * type and decides on the first Uri whose MIME type resolves.
 */
package com.fenriro.sdk.ve.ext

import android.content.Context
import android.net.Uri

import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.SDKCompatibilityDetector
import com.fenriro.sdk.core.SupportedMediaResourceType
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.isValidFile
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getMimeTypeByContentResolver
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.ve.domain.VideoRecordRange

import java.io.IOException

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named

object VideoEditorUtils : KoinComponent {

    private const val TAG = "VideoEditorUtils"

    private val sdkCompatibilityDetector: SDKCompatibilityDetector by inject()

    private val videoValidator by inject<MediaDataGalleryValidator>(named("videoDataValidator"))
    private val imageValidator by inject<MediaDataGalleryValidator>(named("imageDataValidator"))

    /**
     * Evaluated once at object initialization, which resolves sdkCompatibilityDetector through
     * Koin at that moment; later calls read the stored value.
     */
    @JvmStatic
    val isSupportsVideoEditor = sdkCompatibilityDetector.supportsEditor()

    /**
     * Creates corresponding VideoEdit source
     *
     * @param sourceUri  Uri of the source video from the gallery,
     * @param context application context
     * @param playFromMs start of the trim in milliseconds
     * @param playToMs end of the trim in milliseconds
     * @param rotation  video rotation
     */
    @JvmStatic
    @JvmOverloads
    fun createVideoRecordRange(
        sourceUri: Uri,
        context: Context,
        playFromMs: Long = 0L,
        playToMs: Long? = null,
        rotation: Rotation = Rotation.ROTATION_0,
        pipApplied: Boolean,
        containsAudio: Boolean
    ): VideoRecordRange? {
        return try {
            val durationMs = DurationExtractor().extractDurationMilliSec(context, sourceUri)
            val playFrom = playFromMs.coerceAtLeast(0L)
            // playFrom is only floored at zero and playTo is only capped at the duration; e.g.
            // with a duration of 5000, playToMs 8000 gives playTo 5000, and a null playToMs also
            // gives 5000.
            val playTo = playToMs?.coerceAtMost(durationMs) ?: durationMs

            VideoRecordRange(
                sourceUri = sourceUri,
                speed = 1.0f,
                durationMs = durationMs,
                playFromMs = playFrom,
                playToMs = playTo,
                type = VideoSourceType.GALLERY,
                rotation = rotation,
                pipApplied = pipApplied,
                containsAudio = containsAudio
            )
        } catch (e: IllegalArgumentException) {
            SdkLogger.warning(TAG, "Cannot select track in MediaExtractor = $sourceUri")
            null
        } catch (e: IOException) {
            SdkLogger.warning(TAG, "Cannot extract duration of file = $sourceUri")
            null
        }
    }

    /**
     * Checks if the first selected file with a resolvable MIME type is supported
     *
     * @param uris array of Uri of the source video from the gallery
     */
    @JvmStatic
    fun isValidData(context: Context, uris: List<Uri>): Boolean {
        if (uris.isNotEmpty()) {
            uris.forEach {
                // A Uri whose MIME type cannot be resolved yields null and is skipped; a resolved
                // type that is neither VIDEO nor PICTURE yields false.
                val isValid = it.getMimeTypeByContentResolver(context)?.run {
                    when (SupportedMediaResourceType.findTypeByMimeType(this)) {
                        SupportedMediaResourceType.VIDEO -> isValidFile(videoValidator.getValidationResult(it))
                        SupportedMediaResourceType.PICTURE -> isValidFile(imageValidator.getValidationResult(it))

                        else -> false
                    }
                }

                // Returns on the first Uri with a resolved MIME type, so later Uris are never
                // checked.
                if (isValid != null) {
                    return isValid
                }
            }
        }
        // This gives true only for an empty list; a non-empty list in which no MIME type resolves
        // gives false.
        return uris.size == 0
    }
}
