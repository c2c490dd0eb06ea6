package com.fenriro.sdk.core.media

import android.media.MediaCodec
import android.media.MediaCodecList
import android.media.MediaFormat

object MediaUtils {

    /**
     * One line per encoder: its name and the types it supports.
     */
    @JvmStatic
    fun buildSupportedMediaCodecsDebugText(list: MediaCodecList): String =
        list.codecInfos.filter { it.isEncoder }.joinToString(separator = "") {
            "\n${it.name}: ${it.supportedTypes.joinToString()}"
        }

    /**
     * Whether [codec] declares support for the size, bitrate and frame rate of [format].
     */
    @JvmStatic
    fun checkVideoEncodingCapabilities(codec: MediaCodec, format: MediaFormat): Boolean {
        val mime = format.getString(MediaFormat.KEY_MIME) ?: return false
        val capabilities = try {
            codec.codecInfo.getCapabilitiesForType(mime)
        } catch (e: IllegalArgumentException) {
            return false
        }
        return capabilities.isFormatSupported(format)
    }
}
