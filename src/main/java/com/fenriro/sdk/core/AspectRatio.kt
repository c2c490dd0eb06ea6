/*
 * Wraps an aspect ratio as one double, with a string constant for 9:16.
 */
package com.fenriro.sdk.core

import androidx.annotation.Keep

@Keep
data class AspectRatio(val aspect: Double) {

    companion object {
        const val ASPECT_9_16 = "9:16"
    }
}
