/*
 * Classifies a media Uri as a valid, unsupported or broken video by opening it with an extractor,
 * reading the track's MIME type and size, and asking the device's codec list for a decoder that
 * handles that size. Results are cached per Uri and per MIME-and-size pair, so files sharing a
 * format reuse one decoder query.
 */
package com.fenriro.sdk.ve.media

import android.content.Context
import android.media.MediaFormat
import android.net.Uri
import android.os.SystemClock
import android.util.Size
import com.fenriro.sdk.core.SupportedMediaResourceType
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.ext.SdkLogger
import java.io.IOException
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil

internal class VideoGalleryResourceValidator(private val context: Context) :
    MediaDataGalleryValidator {

    /**
     * Stores every outcome, including broken and unsupported ones, so repeat lookups skip
     * reopening the file.
     */
    private val validationResults: LinkedHashMap<Uri, MediaValidationResultType> = LinkedHashMap()
    private val videoInfoValidationResults: LinkedHashMap<VideoInfo, MediaValidationResultType> = LinkedHashMap()

    /**
     * Returns null only when the track has no MIME type; a wrongly typed width or height throws
     * ClassCastException, which validateVideo reports as BROKEN_FILE.
     */
    private fun FFmpegMediaExtractor.getVideoInfo() : VideoInfo? {
        val mime = trackFormat.getString(MediaFormat.KEY_MIME)
            ?: return null

        val width = trackFormat.getInteger(MediaFormat.KEY_WIDTH)
        val height = trackFormat.getInteger(MediaFormat.KEY_HEIGHT)

        return VideoInfo(mime, Size(width, height))
    }

    /**
     * Check media file during
     * - can be open
     * - has video track
     * - video track can be decoded
     *
     * @param uri - Uri of media file.
     * @return object with check results
     */
    private fun validateVideo(uri: Uri): MediaValidationResultType {
        val extractor = FFmpegMediaExtractor.getInstance(context, uri, true)

        return try {
            if (extractor == null) {
                // Throwing here routes a failed open into the IOException handler, giving
                // BROKEN_FILE.
                throw IOException("Failed to instantiate extractor")
            }

            val videoInfo = extractor.getVideoInfo()

            // Tracks whose MIME type does not map to the VIDEO resource type are rejected before
            // any decoder query.
            if (videoInfo == null ||
                SupportedMediaResourceType.findTypeByMimeType(videoInfo.mimeType) != SupportedMediaResourceType.VIDEO
            ) {
                SdkLogger.warning(
                    "MediaGalleryValidator",
                    "Media = $uri is not supported: no info"
                )
                MediaValidationResultType.UNSUPPORTED_FORMAT
            } else {
                // Keyed on MIME type and size, so a later file with the same format reuses the
                // stored answer without a new decoder query.
                videoInfoValidationResults.getOrPut(videoInfo){
                    // Asks for a non-secure, non-tunneling decoder for the MIME type; null means
                    // the device has none.
                    val decoder = MediaCodecUtil.getDecoderInfo(
                        videoInfo.mimeType,
                        false,
                        false
                    )

                    if (decoder != null && decoder.isVideoSizeAndRateSupportedV21(
                            videoInfo.size.width,
                            videoInfo.size.height,
                            -1.0
                        )
                    ) {
                        MediaValidationResultType.VALID_FILE
                    } else {
                        SdkLogger.warning(
                            "MediaGalleryValidator",
                            "Media = $uri is not supported: no decoder"
                        )
                        MediaValidationResultType.UNSUPPORTED_FORMAT
                    }
                }
            }
        } catch (e: IOException) {
            SdkLogger.warning("MediaGalleryValidator", "Media = $uri is broken", e)
            MediaValidationResultType.BROKEN_FILE
        } catch (e: IllegalArgumentException) {
            SdkLogger.warning("MediaGalleryValidator", "Media = $uri is broken", e)
            MediaValidationResultType.BROKEN_FILE
        } catch (e: MediaCodecUtil.DecoderQueryException) {
            SdkLogger.warning("MediaGalleryValidator", "Media = $uri is not supported: DecoderQueryException", e)
            MediaValidationResultType.UNSUPPORTED_FORMAT
        } catch (e: ClassCastException) {
            SdkLogger.warning("MediaGalleryValidator", "Media = $uri is broken", e)
            MediaValidationResultType.BROKEN_FILE
        } finally {
            // Runs on every path, including caught exceptions, and tolerates a null extractor.
            extractor?.release()
        }
    }

    override fun getValidationResult(uri: Uri): MediaValidationResultType {
        val startTime = SystemClock.elapsedRealtime()

        val result = when {
            // Uri.EMPTY is rejected at once and never stored in the cache.
            uri == Uri.EMPTY -> MediaValidationResultType.UNSUPPORTED_FORMAT
            else -> validationResults[uri] ?: validateVideo(uri).also {
                validationResults[uri] = it
            }
        }
        // Elapsed time covers cache hits too, so very short times in the log point to a stored
        // result.
        val endTime = SystemClock.elapsedRealtime()

        SdkLogger.debug(
            "MediaGalleryValidator",
            "Validate video = $uri, result = $result, time = ${endTime - startTime}"
        )
        return result
    }

    /**
     * Data-class equality on MIME type and size is what lets it key the format cache.
     */
    data class VideoInfo(val mimeType: String, val size: Size)
}
