/*
 * Supplies the decoders that AudioDecodeWork plays in order. Unless overridden, provide returns
 * one FFmpegAudioDecoder built from its arguments, and DEFAULT overrides nothing, so it always
 * yields that single decoder.
 */
package com.fenriro.sdk.ve.media

import android.content.Context
import android.net.Uri

interface AudioDecodeWorkDecodersProvider {

    fun provide(
        context: Context,
        sourceUri: Uri,
        formatListener: AudioDecoder.FormatListener?,
        frameListener: AudioDecoder.FrameListener,
        outFormat: AudioDecoder.Format,
        waitForNewBuffers: Boolean = true
    ): List<AudioDecoder> = listOf(
        FFmpegAudioDecoder(
            context,
            sourceUri,
            formatListener,
            frameListener,
            outFormat,
            waitForNewBuffers
        )
    )

    companion object {
        val DEFAULT: AudioDecodeWorkDecodersProvider = object : AudioDecodeWorkDecodersProvider {}
    }
}
