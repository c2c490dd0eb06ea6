/*
 * Writes a GIF drawable's encoded bytes to a new cache file named by the current time in
 * milliseconds.
 */
package com.fenriro.sdk.veui.ext

import android.content.Context
import java.io.File
import java.nio.Buffer
import java.nio.ByteBuffer
import com.bumptech.glide.load.resource.gif.GifDrawable

fun GifDrawable.getFile(context: Context): File =
    File(context.cacheDir, "${System.currentTimeMillis()}.gif").apply {
        // The clear() call resets the buffer position to zero, so the bulk get copies the full
        // capacity.
        val bytes = ByteArray(getBuffer().capacity())
        ((getBuffer() as Buffer).clear() as ByteBuffer)[bytes]
        writeBytes(bytes)
    }
