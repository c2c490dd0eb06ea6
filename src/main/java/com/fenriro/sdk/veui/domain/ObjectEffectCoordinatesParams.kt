package com.fenriro.sdk.veui.domain

import android.util.Size
import androidx.annotation.Keep
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.TimedEffect

/**
 * Place of an object effect in video pixels: top-left corner, unscaled size, scale and rotation
 * in degrees, both about the object's centre.
 */
@Keep
data class ObjectEffectCoordinatesParams(
    val x: Float,
    val y: Float,
    val width: Float,
    val height: Float,
    val scale: Float,
    val rotation: Float
) {
    companion object {
        /**
         * Moves and scales the effect's coordinates with the change of the frame it sits in, from
         * origin to new.
         */
        fun recalculateEffectCoordinates(
            effect: TimedEffect,
            origin: ObjectEffectCoordinatesParams,
            new: ObjectEffectCoordinatesParams
        ): ObjectEffectCoordinatesParams {
            val scaleX = new.width / origin.width
            val scaleY = new.height / origin.height
            return (effect as ObjectEffect).coordinatesParams.run {
                copy(
                    x = new.x + (x - origin.x) * scaleX,
                    y = new.y + (y - origin.y) * scaleY,
                    width = width * scaleX,
                    height = height * scaleY
                )
            }
        }
    }
}

/**
 * Coordinates of an object of the given size centred in a video of videoSize, moved by x and y.
 */
fun getCenterEffectCoordinatesParams(
    x: Float = 0f,
    y: Float = 0f,
    width: Float,
    height: Float,
    videoSize: Size,
    scale: Float = 1f
) = ObjectEffectCoordinatesParams(
    x = (videoSize.width - width) / 2 + x,
    y = (videoSize.height - height) / 2 + y,
    width = width,
    height = height,
    scale = scale,
    rotation = 0f
)

fun getCenterEffectCoordinatesParams(
    x: Float = 0f,
    y: Float = 0f,
    width: Int,
    height: Int,
    videoSize: Size,
    scale: Float = 1f
) = getCenterEffectCoordinatesParams(x, y, width.toFloat(), height.toFloat(), videoSize, scale)
