/*
 * Builds a one-line diagnostic description of an export MediaFormat, pairing it with the first
 * encoder in the given codec list that reports support for that format.
 * getExportCapabilitiesInfoText is the entry point: it asks getCodecInfo for the matching encoder,
 * reads profile, I-frame interval and bitrate from the format, and joins them as "key = value"
 * pairs. getMime feeds every capability lookup, so a format without a MIME key matches no encoder.
 * Most values are read only on Android Q and later, and a missing key is read as -1 and printed as
 * "unknown".
 */
package com.fenriro.sdk.core.media

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Build

internal data class MediaFormatParams @JvmOverloads constructor(
    val mediaFormat: MediaFormat,
    val codecs: List<MediaCodecInfo>,
) {
    private fun formatBitrateValue(value: Int?): String {
        return value?.takeIf { it != -1 }?.let {
            // Divides by 1024 twice, so 2097152 becomes "2.00 Mbs"; null or -1 gives "unknown".
            // String.format uses the default locale, so the decimal separator may be a comma.
            String.format("%.2f Mbs", it.toFloat() / 1024 / 1024)
        } ?: "unknown"
    }

    private fun getCodecCapabilities(): MediaCodecInfo.CodecCapabilities? {
        val codecInfo = getCodecInfo() ?: return null
        return codecInfo.getCapabilitiesForType(getMime())
    }

    /**
     * Walks the codecs in list order and skips decoders. An encoder whose capability lookup
     * throws, or returns null, counts as unsupported instead of ending the search. Returns null
     * when no encoder accepts mediaFormat.
     */
    private fun getCodecInfo(): MediaCodecInfo? {
        for (codecInfo in codecs) {
            if (!codecInfo.isEncoder) {
                continue
            }

            runCatching {
                codecInfo.getCapabilitiesForType(getMime())?.isFormatSupported(mediaFormat)
                    ?: false
            }
                .onSuccess { success ->
                    if (success) {
                        // The lambda is inline, so this return leaves getCodecInfo itself with the
                        // first supported encoder.
                        return codecInfo
                    }
                }
        }
        return null
    }

    /**
     * The key may hold either a float or an integer, and the getter for the other type fails,
     * which runCatching turns into null. The value is therefore tried as a float first and then as
     * an integer. For example, a stored integer 1 fails getFloat and yields "1", while a stored
     * 2.5 yields "2.5".
     */
    @TargetApi(Build.VERSION_CODES.Q)
    private fun getIFrameInterval(): String? {
        // Below Q the interval is not read at all
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return null
        }

        val iFrameIntervalFloat =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                runCatching {
                    mediaFormat.getFloat(
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            MediaFormat.KEY_I_FRAME_INTERVAL
                        } else {
                            "i-frame-interval"
                        }, -1f
                    )
                }.getOrNull()
            } else {
                null
            }

        if (iFrameIntervalFloat != null && iFrameIntervalFloat != -1f) {
            return iFrameIntervalFloat.toString()
        }

        val iFrameIntervalInt =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                runCatching {
                    mediaFormat.getInteger(
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            MediaFormat.KEY_I_FRAME_INTERVAL
                        } else {
                            MediaFormat.KEY_I_FRAME_INTERVAL
                        }, -1
                    )
                }.getOrNull()
            } else {
                null
            }

        if (iFrameIntervalInt != null && iFrameIntervalInt != -1) {
            return iFrameIntervalInt.toString()
        }

        return "unknown"
    }

    /**
     * The getInteger overload that takes a default needs Q, so earlier releases and any failure
     * give null. A -1 passes through to formatBitrateValue, which prints it as "unknown".
     */
    fun getBitrate(): Int? =
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mediaFormat.getInteger(MediaFormat.KEY_BIT_RATE, -1)
            } else {
                null
            }
        } catch (e: Throwable) {
            null
        }

    fun getMime(): String? = mediaFormat.getString(MediaFormat.KEY_MIME)

    /**
     * Returns the raw profile constant as text, so a stored 8 gives "8".
     */
    fun getProfile(): String =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val value = mediaFormat.getInteger(MediaFormat.KEY_PROFILE, -1)

            when (value) {
                -1 -> {
                    "unknown"
                }
                else -> {
                    value.toString( )
                }
            }
        } else {
            "unknown"
        }

    @SuppressLint("NewApi")
    fun getExportCapabilitiesInfoText() = buildString {
        val codec = getCodecCapabilities()
        val info = getCodecInfo()
        val bitrate = getBitrate()

        append("mime = ${getMime()}; ")
        append("profile = ${getProfile()}; ")
        append("name = ${info?.name}; ")
        append("i-frame-interval = ${getIFrameInterval()}; ")
        append("bitrate = ${formatBitrateValue(bitrate)}")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            append("; ")
            append("hardwareAccelerated = ${info?.isHardwareAccelerated}")
        }
    }
}
