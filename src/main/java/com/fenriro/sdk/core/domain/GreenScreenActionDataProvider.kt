/*
 * Turns a background-file action into effect script calls: a picture or video is opened as a read
 * descriptor, and its numeric fd is passed together with a rotation call. Anything that cannot be
 * opened falls back to rotateBg(0). Pictures whose MIME-derived extension is not in
 * ACCEPTED_IMAGE_FORMATS are first re-encoded through ImageConverter, and the resulting cache file
 * is remembered so release() can delete it. Only one descriptor is held at a time, so an fd in a
 * returned string stays valid only until the next doAction or release call. Recording start and
 * stop emit play and pause calls, and only for video backgrounds.
 */
package com.fenriro.sdk.core.domain

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.fenriro.sdk.core.effects.ArEffectInfo
import com.fenriro.sdk.core.ext.getExtensionFromMimeType
import com.fenriro.sdk.core.ext.getMimeTypeByContentResolver
import com.fenriro.sdk.core.ext.getPictureRotation
import com.fenriro.sdk.core.ext.getVideoRotation
import com.fenriro.sdk.core.ext.obtainReadFileDescriptor
import com.fenriro.sdk.core.media.ReleasableObject
import com.fenriro.sdk.core.media.gallery.Empty
import com.fenriro.sdk.core.media.gallery.Picture
import com.fenriro.sdk.core.media.gallery.Video
import java.io.File

class GreenScreenActionDataProvider(
    private val context: Context,
    override val effectInfo: ArEffectInfo,
    private val storageEffectsDir: String,
    private val imageConverter: ImageConverter
): EffectPlayerActionDataProvider(), ReleasableObject {

    /**
     * Descriptor whose fd was last handed out in a command string; release() closes it.
     */
    private var currentPfd: ParcelFileDescriptor? = null
    /**
     * Uri.EMPTY means there is no converted temporary image to delete.
     */
    private var cachedImage: Uri = Uri.EMPTY

    /**
     * Fallback used on every failure path: it sets no background and only resets the rotation to
     * 0.
     */
    private fun getDefaultBackgroundActionData() = listOf("rotateBg(0)")

    // Closes the previously opened descriptor before opening a new one
    private fun getParcelFileDescriptor(uri: Uri) : ParcelFileDescriptor? {
        // release() also deletes the previously converted image. The image about to be opened
        // survives because it is assigned to cachedImage only after this call.
        release()

        currentPfd = context.obtainReadFileDescriptor(uri)

        return currentPfd
    }

    override fun doAction(params: ArEffectActionParams): List<String> {
        // Params of any other kind produce no commands at all.
        val backgroundAction = params as? ArEffectActionParams.BackgroundFile ?: return emptyList()
        return when(val resource = backgroundAction.resource) {
            is Empty -> getDefaultBackgroundActionData()
            is Video -> {
                val pfd = getParcelFileDescriptor(resource.sourceUri)

                if (pfd == null) {
                    getDefaultBackgroundActionData()
                } else {
                    listOf(
                        "setBgVideoByFd(${pfd.fd})",
                        "rotateBg(${resource.sourceUri.getVideoRotation(context)})"
                    )
                }
            }
            is Picture -> {
                // When the content resolver reports no MIME type, the extension is looked up from
                // an empty string.
                val extension = getExtensionFromMimeType(resource.sourceUri.getMimeTypeByContentResolver(context).orEmpty())
                val uri = if (extension !in ACCEPTED_IMAGE_FORMATS) {
                    imageConverter.convert(resource.sourceUri)
                } else {
                    resource.sourceUri
                }

                // convert signals failure with Uri.EMPTY, so this check catches a conversion that
                // failed.
                if (uri == Uri.EMPTY) {
                    getDefaultBackgroundActionData()
                } else {
                    // Rotation is read from the picture that will actually be shown, which is the
                    // converted file when a conversion happened.
                    val angle = uri.getPictureRotation(context)

                    val pfd = getParcelFileDescriptor(uri)

                    if (pfd == null) {
                        getDefaultBackgroundActionData()
                    } else {
                        // Only a converted copy differs from the source, so release() deletes
                        // temporary files and never the user's own picture.
                        if (resource.sourceUri != uri) {
                            cachedImage = uri
                        }

                        listOf(
                            "setBgTextureByFd(${pfd.fd})",
                            "rotateBg($angle)"
                        )
                    }
                }
            }
        }
    }

    override fun doOnStartRecording(params: ArEffectActionParams): List<String> {
        val backgroundAction = params as? ArEffectActionParams.BackgroundFile ?: return emptyList()
        // Pictures and Empty backgrounds have nothing to play, so they get an empty list.
        return if (backgroundAction.resource is Video) listOf("playVideo()") else emptyList()
    }

    override fun doOnStopRecording(params: ArEffectActionParams): List<String> {
        val backgroundAction = params as? ArEffectActionParams.BackgroundFile ?: return emptyList()
        return if (backgroundAction.resource is Video) listOf("pauseVideo()") else emptyList()
    }

    /**
     * Lists the files under storageEffectsDir/Background/images as file Uris, sorted by name. A
     * missing directory, or a null result from listFiles, yields an empty list.
     */
    override fun provideResources(): List<Uri> {
        val dir = File(storageEffectsDir, EFFECT_NAME).let {
            File(it, DIR_IMAGES)
        }

        return if(dir.exists() && dir.isDirectory) {
            dir.listFiles().orEmpty().sortedBy { it.name }.map { Uri.fromFile(it) }
        } else {
            emptyList()
        }
    }

    override fun release() {
        currentPfd?.close()

        if (cachedImage != Uri.EMPTY) {
            // cachedImage always comes from Uri.fromFile, so its path is the path of a local file.
            cachedImage.path?.let { File(it).delete() }
            cachedImage = Uri.EMPTY
        }

        // Cleared after closing so a second release() does not close the same descriptor again.
        currentPfd = null
    }

    companion object {
        private const val DIR_IMAGES = "images"
        private val ACCEPTED_IMAGE_FORMATS = listOf("jpg", "jpeg", "png")
        private const val METHOD_SET_VIDEO = "setBgVideoByFd"
        private const val METHOD_SET_PICTURE_BY_FD = "setBgTextureByFd"
        private const val METHOD_ROTATE = "rotateBg"
        private const val METHOD_PLAY_VIDEO = "playVideo"
        private const val METHOD_PAUSE_VIDEO = "pauseVideo"
        private const val METHOD_STOP_VIDEO = "stopVideo"
        private const val METHOD_SET_PICTURE = "setBgTexture"

        const val EFFECT_NAME = "Background"
    }
}
