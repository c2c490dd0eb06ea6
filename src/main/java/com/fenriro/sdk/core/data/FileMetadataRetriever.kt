/*
 * Wraps Android's MediaMetadataRetriever to read a video's width, height, rotation and audio
 * presence from a content Uri or a file path. Both factories return null when the source cannot be
 * opened, releasing the native retriever first. The caller owns each instance and must close it to
 * release the retriever.
 */
package com.fenriro.sdk.core.data

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.fenriro.sdk.core.ASPECT_RATIO_UNKNOWN
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.Rotation
import java.io.Closeable

/**
 * Helper class for extracting metadata from media
 */
internal class FileMetadataRetriever private constructor(private val retriever: MediaMetadataRetriever) :
    Closeable {

    companion object {
        fun getForUri(context: Context, uri: Uri): FileMetadataRetriever? {
            return runCatching {
                val mediaMetadataRetriever = MediaMetadataRetriever().apply {
                    // On failure the retriever is released and the error rethrown, so the outer
                    // runCatching returns null.
                    runCatching { setDataSource(context, uri) }.onFailure { release() }.getOrThrow()
                }
                FileMetadataRetriever(mediaMetadataRetriever)
            }.getOrNull()
        }

        fun getForUri(uri: Uri): FileMetadataRetriever? {
            return runCatching {
                val mediaMetadataRetriever = MediaMetadataRetriever().apply {
                    // The Uri's path is used as a plain file path.
                    runCatching { setDataSource(uri.path) }.onFailure { release() }.getOrThrow()
                }
                FileMetadataRetriever(mediaMetadataRetriever)
            }.getOrNull()
        }
    }

    val width: Int
        get() {
            // A missing key gives 0.
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                ?.toInt() ?: 0
        }

    private val isVideoRotated: Boolean
        get() {
            val rotationDegrees = videoRotationDegrees
            return rotationDegrees == Rotation.ROTATION_90.angle || rotationDegrees == Rotation.ROTATION_270.angle
        }

    /**
     * Rotation of source video. This data extracted from metadata of source file
     * and value aligned with MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION
     */
    val videoRotationDegrees: Int
        get() {
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                ?.toInt() ?: 0
        }

    val height: Int
        get() {
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                ?.toInt() ?: 0
        }

    fun getAspectRatio(): AspectRatio {
        val height = height.toDouble()
        val width = width.toDouble()
        // A 90 or 270 rotation swaps the sides: 1920x1080 rotated 90 gives 1080 / 1920 = 0.5625.
        val aspectRatio = if (isVideoRotated) height / width else width / height
        // With both sides 0, 0/0 is NaN, which fails the > 0 test and gives ASPECT_RATIO_UNKNOWN.
        return if (aspectRatio > 0) AspectRatio(aspectRatio) else ASPECT_RATIO_UNKNOWN
    }

    fun hasAudio(): Boolean {
        return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)
            ?.let { it.equals("yes", true) }
            ?: false
    }

    override fun close() {
        retriever.release()
    }
}
