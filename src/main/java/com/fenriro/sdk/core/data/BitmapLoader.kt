/*
 * Produces Bitmaps from assets, file paths and drawable resources, and writes a Bitmap to a
 * temporary file in the cache directory. Asset loading and resource-name loading return null on
 * failure instead of throwing, while convertToFile lets IOException through to the caller.
 */
package com.fenriro.sdk.core.data

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.ext.getDrawableResourceByName
import java.io.File
import java.io.IOException
import java.io.InputStream
import kotlin.jvm.Throws
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

class BitmapLoader(
    val assetManager: AssetManager,
    val cacheStorage: File
) {

    @Throws(IOException::class)
    fun convertToFile(
        source: Bitmap,
        compressFormat: Bitmap.CompressFormat,
        quality: Int = 100
    ): Uri {
        // The format's enum name, lowercased, gives the extension, e.g. PNG gives ".png" and JPEG
        // gives ".jpeg".
        val fileType = compressFormat.name.lowercase()
        val file = File.createTempFile("temp_photo_", ".$fileType", cacheStorage).also {
            // The file is deleted only when the virtual machine exits normally, so it outlives
            // this call for the caller to read through the returned Uri.
            it.deleteOnExit()
        }
        file.outputStream().use { outputStream ->
            source.compress(compressFormat, quality, outputStream)
        }
        return Uri.fromFile(file)
    }

    fun createBitmapFromAssets(uri: Uri): Bitmap? {
        var bitmap: Bitmap? = null
        runCatching {
            // The Uri's string form is used as the asset path. Any exception, including a missing
            // asset, is logged and null is returned.
            bitmap = assetManager.open("$uri").use { inputStream ->
                decodeBitmap(inputStream)
            }
        }.onFailure {
            SdkLogger.warning(TAG, "Cannot create Bitmap from uri = $uri")
        }
        return bitmap
    }

    fun createBitmapFromPath(path: String): Bitmap? {
        val options = BitmapFactory.Options()
        // Uses default options; BitmapFactory returns null rather than throwing when the file is
        // missing or cannot be decoded.
        return BitmapFactory.decodeFile(path, options)
    }

    fun createBitmapFromResource(context: Context, resId: Int): Bitmap? {
        return createBitmapFromDrawable(context, resId)
    }

    fun createBitmapFromResourceName(context: Context, name: String): Bitmap? {
        try {
            val resId = context.getDrawableResourceByName(name)
            // When the lookup gives null, control falls through to return null.
            if (resId != null) {
                return createBitmapFromResource(context, resId)
            }
        } catch (e: IOException) {
            SdkLogger.warning(TAG, "Cannot create bitmap from $name", e)
        }
        return null
    }

    private fun createBitmapFromDrawable(context: Context, resId: Int): Bitmap? {
        val drawable = ContextCompat.getDrawable(context, resId)
        return if (drawable != null) drawable.toBitmap() else null
    }

    private fun decodeBitmap(inputStream: InputStream): Bitmap {
        return BitmapFactory.decodeStream(inputStream)
    }

    companion object {
        private const val TAG = "BitmapLoader"
    }
}
