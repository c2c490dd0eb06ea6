/*
 * Models the four right-angle rotations, each carrying its angle in degrees. It can step to the
 * next one or map an angle back to one.
 */
package com.fenriro.sdk.core

import androidx.annotation.Keep

@Keep
enum class Rotation(val angle: Int) {
    ROTATION_0(0),
    ROTATION_90(90),
    ROTATION_180(180),
    ROTATION_270(270);

    /**
     * Steps forward 90 degrees each time and wraps from 270 back to 0, so four calls return the
     * starting value.
     */
    fun rotate(): Rotation = when(this) {
        ROTATION_0 -> ROTATION_90
        ROTATION_90 -> ROTATION_180
        ROTATION_180 -> ROTATION_270
        ROTATION_270 -> ROTATION_0
    }

    companion object {

        fun fromAngle(angle: Int): Rotation {
            // Only exact matches of 90, 180 and 270 are recognised; any other value, such as 360,
            // -90 or 45, falls back to ROTATION_0.
            return when (angle) {
                90 -> ROTATION_90
                180 -> ROTATION_180
                270 -> ROTATION_270
                else -> ROTATION_0
            }
        }
    }

}
