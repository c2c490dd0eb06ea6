/*
 * Re-encodes an image as a JPEG in the cache directory. The image is downsampled toward a target
 * size resolved from the optimal camera preview size and the aspect ratio, then turned upright
 * using its EXIF rotation. convert is the only public entry point: it decodes the bounds first,
 * picks a power-of-two sample size, decodes the pixels, rotates them and compresses at quality
 * 100. It returns a file Uri on success. It returns Uri.EMPTY when the source cannot be opened or
 * writing throws IOException, and the unchanged source Uri when no bitmap is decoded. In each of
 * these failure cases the empty result file is deleted.
 */
package com.fenriro.sdk.core.domain

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.ext.obtainReadFileDescriptor
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import androidx.exifinterface.media.ExifInterface

/**
 * Converts images of unsupported formats to JPEG
 */
class ImageConverter(
    private val context: Context,
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val aspectRatioProvider: AspectRatioProvider
) {

    // Largest power of two that keeps the halved dimensions not smaller than the required ones
    private fun calculateScaleMultiplier(
        width: Int,
        height: Int,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        // Example: a 4000x3000 image with a 1000x750 target has halves of 2000x1500. The
        // multiplier 1 passes the check and becomes 2, then 2 passes (1000>=1000, 750>=750) and it
        // becomes 4. With 4, 500<1000 stops the loop, so 4 is returned and the decode is 1000x750.
        var multiplier = 1

        // An image already within the target in both dimensions is decoded at full size.
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2

            while (halfHeight / multiplier >= reqHeight && halfWidth / multiplier >= reqWidth) {
                multiplier *= 2
            }
        }

        return multiplier
    }

    private fun decodePicture(
        pfd: ParcelFileDescriptor,
        requiredWidth: Int,
        requiredHeight: Int
    ): Bitmap? {
        val options = BitmapFactory.Options().apply {
            // The first pass fills only outWidth and outHeight without allocating pixels.
            inJustDecodeBounds = true
        }

        BitmapFactory.decodeFileDescriptor(
            pfd.fileDescriptor,
            null,
            options
        )

        // The decoder treats this as a sampling factor, so the second pass decodes roughly
        // 1/multiplier of each dimension.
        options.inSampleSize = calculateScaleMultiplier(
            options.outWidth,
            options.outHeight,
            requiredWidth,
            requiredHeight
        )
        options.inJustDecodeBounds = false

        return BitmapFactory.decodeFileDescriptor(
            pfd.fileDescriptor,
            null,
            options
        )
    }

    fun convert(sourceUri: Uri) : Uri {
        // Using nanoTime in the name keeps successive conversions from overwriting each other in
        // cacheDir.
        val resultFile = File(context.cacheDir, "${System.nanoTime()}.jpg").apply {
            createNewFile()
        }

        val size = mediaSizeResolver.resolveSize(
            mediaResolutionProvider.provideOptimalCameraPreviewSize(),
            aspectRatioProvider.provide(),
        )

        val pfd = context.obtainReadFileDescriptor(sourceUri)
            ?: return Uri.EMPTY.also { resultFile.delete() }

        val bitmap = pfd.use { descriptor ->
            decodePicture(descriptor, size.width, size.height)
        } ?: return sourceUri.also { resultFile.delete() }

        // A second descriptor is opened because the first was closed by use after decoding. If it
        // cannot be opened, the rotation is treated as 0.
        val rotation = context.obtainReadFileDescriptor(sourceUri)?.use {
            ExifInterface(it.fileDescriptor).rotationDegrees
        } ?: 0

        val rotatedBitmap = if (rotation != 0) {
            val matrix = Matrix().apply {
                preRotate(rotation.toFloat())
            }

            // For 90 or 270 degrees the matrix swaps the output's width and height.
            Bitmap.createBitmap(
                bitmap,
                0,
                0,
                bitmap.width,
                bitmap.height,
                matrix,
                false
            )
        } else {
            bitmap
        }

        return try {
            // use closes the stream even when compress throws; an IOException then falls to the
            // catch, which removes the partial file.
            FileOutputStream(resultFile).use { out ->
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            }

            Uri.fromFile(resultFile)
        } catch (e: IOException) {
            resultFile.delete()
            Uri.EMPTY
        }
    }
}
