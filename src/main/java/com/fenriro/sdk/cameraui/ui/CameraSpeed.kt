/*
 * Pairs each core Speed value with a string resource to use as its label.
 */
package com.fenriro.sdk.cameraui.ui

import androidx.annotation.StringRes
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.core.ui.Speed

enum class CameraSpeed(val speed: Speed, @StringRes val textRes: Int) {
    X05(Speed.X05, R.string.speed_0_5),
    X1(Speed.X1, R.string.speed_1),
    X2(Speed.X2, R.string.speed_2),
    X3(Speed.X3, R.string.speed_3);

    companion object {
        val DEFAULT = X1

        /**
         * Searches the four entries in order; a Speed that matches none of them yields DEFAULT,
         * which is X1.
         */
        fun fromSpeed(speed: Speed): CameraSpeed = values().find { it.speed == speed } ?: DEFAULT
    }
}
