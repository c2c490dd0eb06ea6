/*
 * Loads font files into direct byte buffers and hands them to a native routine in the imutils
 * library, together with text and an output pixel buffer. The library loads when the object is
 * first used. Each loader reads the whole stream into a direct buffer, rewinds it, and closes the
 * stream afterwards. makeTextTexture turns its enums into native integer codes and returns the
 * native result unchanged.
 */
package com.fenriro.sdk.core.render.text

import android.content.Context
import android.content.res.AssetManager
import com.fenriro.sdk.core.ui.TextOnVideoAlignment
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.nio.Buffer
import java.nio.ByteBuffer

object TextImageUtils {
    init {
        System.loadLibrary("imutils")
    }

    enum class TextDirection {
        LEFT_TO_RIGHT,
        RIGHT_TO_LEFT
    }

    @Throws(IOException::class)
    private fun readFontData(reader: InputStream): Buffer {
        val bytes = reader.readBytes()
        return ByteBuffer.allocateDirect(bytes.size).also {
            // put moves the position to the end, so rewind sets it back to 0 and readers see every
            // byte.
            it.put(bytes).rewind()
        }
    }

    @Throws(IOException::class)
    fun loadFontDataFromAssets(assets: AssetManager, fontFilePath: String): Buffer {
        return assets.open(fontFilePath).use(::readFontData)
    }

    @Throws(IOException::class)
    fun loadFontDataFromFile(fontFilePath: String): Buffer {
        return FileInputStream(fontFilePath).use(::readFontData)
    }

    @Throws(IOException::class)
    fun loadFontDataFromResourceId(context: Context, resourceId: Int): Buffer {
        return context.resources.openRawResource(resourceId).use(::readFontData)
    }

    fun makeTextTexture(
        fontData: Buffer,
        utf8Text: String,
        pixels: Buffer,
        pixelsWidth: Int,
        pixelsHeight: Int,
        pixelsStride: Int,
        textAlignment: TextOnVideoAlignment,
        textDirection: TextDirection
    ): Int {
        fontData.isDirect
        pixels.isDirect
        pixels.capacity()

        return nativeMakeTextTexture(
            fontData,
            utf8Text,
            pixels,
            pixelsWidth,
            pixelsHeight,
            if(pixelsStride == 0) pixelsWidth else pixelsStride,
            textAlignment.ordinal - 1, // native alignment indices start one below the enum ordinals
            textDirection.ordinal
        )
    }

    private external fun nativeMakeTextTexture(
        fontData: Buffer,
        utf8Text: String,
        pixels: Buffer,
        pixelsWidth: Int,
        pixelsHeight: Int,
        pixelsStride: Int,
        textAlignment: Int,
        textDirection: Int,
    ): Int
}
