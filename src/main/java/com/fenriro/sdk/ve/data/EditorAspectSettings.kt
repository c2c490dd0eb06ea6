/*
 * Models the editor's aspect ratio choices as a sealed set: four fixed presets, an Original ratio
 * that can be read from the first clip's video file, and a Free ratio set by the caller. Original
 * and Free start from the ratio injected through Koin. Each writes only that ratio to a Parcel and
 * rebuilds itself from it on read. The companion maps a raw ratio back to a preset, and falls back
 * to an Original that carries the ratio.
 */
package com.fenriro.sdk.ve.data

import android.content.Context
import android.net.Uri
import android.os.Parcel
import androidx.annotation.Keep
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.data.FileMetadataRetriever
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.domain.VideoRecordRange
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@Keep
sealed class EditorAspectSettings : AspectSettings {
    @Keep
    @Parcelize
    object _16_9 : EditorAspectSettings() {
        override val aspectRatio = AspectRatio(16.0/9.0)
    }

    @Keep
    @Parcelize
    object _9_16 : EditorAspectSettings() {
        override val aspectRatio = AspectRatio(9.0/16.0)
    }

    @Keep
    @Parcelize
    object _4_3 : EditorAspectSettings() {
        override val aspectRatio = AspectRatio(4.0/3.0)
    }

    @Keep
    @Parcelize
    object _4_5 : EditorAspectSettings() {
        override val aspectRatio = AspectRatio(4.0/5.0)
    }

    @Keep
    @Parcelize
    class Original() : EditorAspectSettings(), KoinComponent {
        constructor(aspectRatio: AspectRatio) : this() {
            this.aspectRatio = aspectRatio
        }

        private val defaultAspectRatioProvider by inject<AspectRatioProvider>()
        private val appContext by inject<Context>()

        /**
         * This initializer runs in the primary constructor, so the secondary constructor still
         * asks the provider first and then overwrites the value.
         */
        override var aspectRatio: AspectRatio = defaultAspectRatioProvider.provide()
            private set

        fun setVideoRanges(videoRanges: List<VideoRecordRange>) {
            // Reads the first range's source, passing Uri.EMPTY when there are no ranges. A null
            // retriever leaves the ratio unchanged, and use closes the retriever afterwards.
            FileMetadataRetriever.getForUri(appContext, videoRanges.firstOrNull()?.sourceUri ?: Uri.EMPTY)?.use { retriever ->
                val w = retriever.width
                val h = retriever.height

                val width: Int
                val height: Int

                // Rotated videos report swapped dimensions
                val rotation = retriever.videoRotationDegrees
                // A 1920x1080 clip with rotation 90 is treated as 1080x1920, which gives 0.5625.
                if (rotation == 90 || rotation == 270) {
                    width = h
                    height = w
                } else {
                    width = w
                    height = h
                }

                val aspect = width.toDouble() / height
                // A zero height gives infinity or NaN, so the previous ratio is kept.
                if (!aspect.isInfinite() && !aspect.isNaN()) {
                    aspectRatio = AspectRatio(aspect)
                }
            }
        }

        // Parcelize writes only the primary constructor's properties, which hold no ratio.
        private companion object : Parceler<Original> {
            override fun Original.write(parcel: Parcel, flags: Int) = parcel.writeDouble(aspectRatio.aspect)
            override fun create(parcel: Parcel) = Original(AspectRatio(parcel.readDouble()))
        }
    }

    @Keep
    @Parcelize
    class Free() : EditorAspectSettings(), KoinComponent {
        constructor(aspectRatio: AspectRatio) : this() {
            this.aspectRatio = aspectRatio
        }

        private val defaultAspectRatioProvider by inject<AspectRatioProvider>()

        override var aspectRatio: AspectRatio = defaultAspectRatioProvider.provide()
            private set

        /**
         * Only Free exposes a public setter; Original changes only through setVideoRanges.
         */
        fun setAspect(aspectRatio: AspectRatio) {
            this.aspectRatio = aspectRatio
        }

        // As for Original, the ratio is written here.
        private companion object : Parceler<Free> {
            override fun Free.write(parcel: Parcel, flags: Int) = parcel.writeDouble(aspectRatio.aspect)
            override fun create(parcel: Parcel) = Free(AspectRatio(parcel.readDouble()))
        }
    }

    companion object {
        private fun roundToNDecimal(number: Double, n: Int): Double {
            // Scales by 10^n, rounds to the nearest integer and scales back, so 1.777777 with n =
            // 4 becomes 17778 and then 1.7778.
            return (number * 10.0.pow(n)).roundToInt() / 10.0.pow(n)
        }

        // Matches a preset only when the ratio rounded to four decimals equals it
        fun detectAspectSettings(aspect: Double): AspectSettings {
            // 16/9 = 1.7777... rounds to 1.7778 and matches the first branch, while 1.5 matches
            // none and becomes Original(1.5), which keeps the unrounded value.
            val roundedAspect = roundToNDecimal(aspect, 4)
            return when (roundedAspect) {
                1.7778 -> _16_9
                0.5625 -> _9_16
                1.3333 -> _4_3
                0.8 -> _4_5
                else -> Original(
                    AspectRatio(aspect)
                )
            }
        }
    }
}
