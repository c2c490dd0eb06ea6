/*
 * Turns one still picture, given as a Bitmap or a content Uri, into a short slideshow video file
 * and describes that file as a VideoRecordRange. Both public create methods run on the current
 * scope's context, pick a destination file from the session helper and hand off to a private
 * builder. Each builder works out an output Size and calls SlideShowTask.makeVideo. Any exception
 * is logged and turned into a null result. cancelCreateVideo cancels the shared scope and swaps in
 * a fresh one, so later create calls can still run.
 */
package com.fenriro.sdk.veui.domain.managers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.util.Size
import androidx.annotation.WorkerThread
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.ImageToVideoMaker
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.obtainReadFileDescriptor
import com.fenriro.sdk.core.isVerticalOrientation
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.ui.Speed
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.slideshow.SlideShowSource
import com.fenriro.sdk.ve.slideshow.SlideShowTask
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import java.io.File
import kotlin.io.use
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import androidx.exifinterface.media.ExifInterface

internal class StoriesMaker(
    private val sessionHelper: EditorSessionHelper,
    private val editorConfig: EditorConfig,
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val aspectRatioProvider: AspectRatioProvider,
    private val context: Context,
) : ImageToVideoMaker {

    companion object {
        private const val TAG = "StoriesMaker"
        private val DEFAULT_VIDEO_RECORD_SPEED = Speed.X1.value
    }

    /**
     * Mutable because cancelCreateVideo replaces it, and each create call reads it again when it
     * starts, so a call that starts after a cancel runs on the new scope.
     */
    private var scope = CoroutineScope(CoroutineDispatcherProvider.default)

    /**
     * Rounds odd sizes up by one, e.g. 1081 becomes 1082, so the frame dimensions stay even; an
     * even value is returned as is.
     */
    private fun Int.toEven(): Int {
        return if (this % 2 == 1) this + 1 else this
    }

    @WorkerThread
    private suspend fun makeVideoFileFromPictureBitmap(picture: Bitmap, dest: File) {
        // SDK returns optimal resolution for slide show on current device. Use this value to define output slideshow size.
        withContext(Dispatchers.Default) {
            // The output takes the editor's aspect ratio from aspectRatioProvider, not the
            // bitmap's own shape, applied to the device's optimal slideshow resolution.
            val exactSize: VideoResolution.Exact = mediaResolutionProvider.provideOptimalSlideShowVideoSize()
            val recalculatedSize: Size = mediaSizeResolver.resolveSize(
                resolution = exactSize,
                aspectRatio = aspectRatioProvider.provide(),
            )
            val params = SlideShowTask.Params.create(
                context = context,
                size = recalculatedSize,
                destFile = dest,
                sources = listOf(
                    SlideShowSource.Picture(picture, editorConfig.slideShowSourceVideoDurationMs)
                ),
                animationEnabled = editorConfig.slideShowFromPhotoAnimationEnabled,
            )
            SlideShowTask.makeVideo(params)
        }
    }

    @WorkerThread
    private suspend fun makeVideoFileFromPictureUri(picture: Uri, dest: File) {
        // If no descriptor can be obtained, nothing is written and createFromUri later returns
        // null because the destination file does not exist.
        this.context.obtainReadFileDescriptor(picture)?.use { fd ->
            val options: BitmapFactory.Options = BitmapFactory.Options()
            // Bounds-only decoding fills outWidth and outHeight without allocating pixels; both
            // stay -1 when the stream cannot be decoded, which skips video creation.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFileDescriptor(fd.fileDescriptor, null, options)
            if (options.outHeight != -1 && options.outWidth != -1) {
                // Rotation of the picture in degrees
                val orientation = this.context.obtainReadFileDescriptor(picture)?.use {
                    ExifInterface(it.fileDescriptor).rotationDegrees
                }

                val width: Int
                val height: Int
                val isOrientationSensitive = when (orientation) {
                    90, 270 -> true
                    else -> false
                }
                // A 90 or 270 degree rotation swaps the sides, e.g. raw 4000x3000 stored at 90
                // degrees becomes width 3000 and height 4000.
                if (isOrientationSensitive) {
                    width = options.outHeight.toEven()
                    height = options.outWidth.toEven()
                } else {
                    width = options.outWidth.toEven()
                    height = options.outHeight.toEven()
                }
                // SDK returns optimal resolution for slide show on current device. Use this value in check to define output slideshow size.
                // Check by side of square to understand size is vertical or horizontal.
                val aspectRatioValue = (width.toDouble() / height)
                val ratio = AspectRatio(aspectRatioValue)
                val exactSize: VideoResolution.Exact = mediaResolutionProvider.provideOptimalSlideShowVideoSize()
                // Since && binds tighter than ||, this reads (vertical and width over the limit)
                // or height over the limit; e.g. with a limit of 1920, a 3000x4000 picture resizes
                // at ratio 0.75, while 1000x800 keeps its size.
                val recalculatedSize: Size =
                    if (ratio.isVerticalOrientation() && width > exactSize.size || height > exactSize.size) {
                        // If image size greater then exactSize calculate final size according to current aspect ratio.
                        mediaSizeResolver.resolveSize(
                            resolution = exactSize,
                            aspectRatio = ratio,
                        )
                    } else {
                        // Smaller pictures keep their evened native dimensions, so the output is
                        // not scaled up.
                        Size(width, height)
                    }
                // Unlike the bitmap path, the source is the Uri itself, and the gallery animation
                // flag applies instead of the photo one.
                val params = SlideShowTask.Params.create(
                    context = context,
                    size = recalculatedSize,
                    destFile = dest,
                    sources = listOf(
                        SlideShowSource.File(picture, editorConfig.slideShowSourceVideoDurationMs)
                    ),
                    animationEnabled = editorConfig.slideShowFromGalleryAnimationEnabled,
                )
                SlideShowTask.makeVideo(params)
            }
        }
    }

    override fun cancelCreateVideo() {
        // Cancels the job of every create call running in this scope; the new scope created
        // afterwards keeps the object usable.
        scope.coroutineContext.cancel()
        scope = CoroutineScope(CoroutineDispatcherProvider.default)
    }

    /**
     * The file is named by timestamp in camera storage and returned without an existence check.
     * The result always reports the configured slideshow duration, X1 speed, CAMERA_SLIDESHOW type
     * and no audio.
     */
    override suspend fun createFromBitmap(picture: Bitmap): VideoDetails? = withContext(scope.coroutineContext) {
        try {
            val videoFile =
                File(sessionHelper.getCameraStorage(), sessionHelper.generateTimestampFileName())
            makeVideoFileFromPictureBitmap(picture = picture, dest = videoFile)
            videoFile
        } catch (e: Exception) {
            SdkLogger.warning(TAG, "Cannot create stories from bitmap", e)
            null
        }?.let {
            VideoRecordRange(
                durationMs = editorConfig.slideShowSourceVideoDurationMs,
                speed = DEFAULT_VIDEO_RECORD_SPEED,
                sourceUri = Uri.fromFile(File(it.absolutePath)),
                type = VideoSourceType.CAMERA_SLIDESHOW,
                pipApplied = false,
                containsAudio = false,
            )
        }
    }

    override suspend fun createFromUri(picture: Uri): VideoDetails? = withContext(scope.coroutineContext) {
        try {
            // The name comes from the Uri, so the same picture always maps to the same file in
            // slideshow storage.
            val videoFile = File(sessionHelper.getSlideshowStorage(), sessionHelper.generateHashcodeFileName(picture))
            makeVideoFileFromPictureUri(picture = picture, dest = videoFile)
            // The existence check turns a silently skipped decode into null; a
            // CancellationException thrown here is also an Exception and ends up logged and
            // returning null.
            videoFile.takeIf { it.exists() }
        } catch (e: Exception) {
            SdkLogger.warning(TAG, "Cannot create stories from uri = $picture", e)
            null
        }?.let {
            VideoRecordRange(
                durationMs = editorConfig.slideShowSourceVideoDurationMs,
                speed = DEFAULT_VIDEO_RECORD_SPEED,
                sourceUri = Uri.fromFile(File(it.absolutePath)),
                type = VideoSourceType.SLIDESHOW,
                pipApplied = false,
                containsAudio = false,
            )
        }
    }
}
