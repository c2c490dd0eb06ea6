/*
 * Decodes an image from a file descriptor and undoes its EXIF orientation. It then scales the
 * image to the video size with the given Scaler and uploads it into an existing GL texture. load
 * reports the photo's size after rotation and before scaling, and use closes the descriptor when
 * loading ends.
 */
package com.fenriro.sdk.ve.slideshow

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.ParcelFileDescriptor
import android.util.Size
import androidx.exifinterface.media.ExifInterface
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.gl.BnBGLUtils

internal class FileTextureLoader(
    private val parcelFd: ParcelFileDescriptor?,
    private val videoSize: Size
) : TextureLoader {

    /**
     * Returns a new bitmap transformed for the EXIF orientation and recycles the input. A normal
     * or unrecognised orientation, or an OutOfMemoryError, returns the input unchanged.
     */
    private fun rotateBitmap(orientation: Int, bitmap: Bitmap): Bitmap {
        val matrix = Matrix()
        when (orientation) {
            ExifInterface.ORIENTATION_NORMAL -> return bitmap
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(-90f)
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(-1f, 1f)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                // A 180-degree turn followed by a horizontal mirror equals a vertical flip.
                matrix.setRotate(180f)
                matrix.postScale(-1f, 1f)
            }
            ExifInterface.ORIENTATION_TRANSPOSE -> {
                matrix.setRotate(90f)
                matrix.postScale(-1f, 1f)
            }
            ExifInterface.ORIENTATION_TRANSVERSE -> {
                matrix.setRotate(-90f)
                matrix.postScale(-1f, 1f)
            }
            else -> return bitmap
        }
        return try {
            val bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            // The source is recycled only after the copy succeeds, so the catch path can still
            // return it.
            bitmap.recycle()

            bmRotated
        } catch (e: OutOfMemoryError) {
            SdkLogger.warning("SlideShowTask", "Create Bitmap: ${e.message}")
            bitmap
        }
    }

    override fun load(textureID: Int, scaler: Scaler): Size {
        parcelFd?.use { pfd ->
            pfd.fileDescriptor.apply {
                val original = BitmapFactory.decodeFileDescriptor(this)
                val rotatedBitmap = rotateBitmap(
                    ExifInterface(this).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL
                    ),
                    original
                )
                // Size after EXIF rotation and before scaling, so 90/270 photos report their
                // displayed width and height.
                val photoSize = Size(rotatedBitmap.width, rotatedBitmap.height)

                // Passing true lets the scaler free the rotated bitmap once the viewport-sized
                // copy is drawn.
                BnBGLUtils.loadTextureBitmap(
                    textureID,
                    scaler.scale(videoSize,  rotatedBitmap, true),
                    true
                )

                return photoSize
            }
        }

        // Reached when parcelFd is null, because otherwise the use block returns first.
        throw RuntimeException("Error load image")
    }
}
