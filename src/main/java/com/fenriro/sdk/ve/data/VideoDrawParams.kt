package com.fenriro.sdk.ve.data

import android.graphics.RectF
import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import org.koin.java.KoinJavaComponent

/**
 * @param scaleType Which scale type should support for video
 * @param normalizedCropRect Ratio crop rect normalized to 1.
 * @see VideoScaleType - supported scale type available for video
 */
@Parcelize
data class VideoDrawParams(
    val scaleType: VideoScaleType,
    val normalizedCropRect: RectF = RectF(0f, 0f, 1f, 1f)
) : Parcelable {
    companion object {
        /**
         * Resolved through KoinJavaComponent on every read and never cached here.
         */
        val DEFAULT: VideoDrawParams
            get() = KoinJavaComponent.get(VideoDrawParams::class.java)

        /**
         * JvmStatic lets Java call VideoDrawParams.getDefault() without going through Companion.
         */
        @JvmStatic
        fun getDefault(): VideoDrawParams = DEFAULT
    }
}
