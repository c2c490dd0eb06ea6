package com.fenriro.sdk.veui.domain

import android.graphics.Color
import com.fenriro.sdk.core.ext.SdkLogger

/**
 * Color generator that converts source to its hashCode and convert hex this represents as a color
 */
class StringColorGenerator : ColorGenerator {

    companion object {
        private const val TAG = "StringColorGenerator"
    }
    override fun generateColor(randomizer: Any): Int {
        // convert hashCode to #rrggbb hex, and parse to color
        return try {
            // The mask keeps the low 24 bits, so negative hashes still format as six digits:
            // 0x12ABCDEF becomes #ABCDEF, opaque.
            Color.parseColor(String.format("#%06X", randomizer.hashCode() and 0x00FFFFFF))
        } catch (e: IllegalArgumentException) {
            SdkLogger.warning(TAG, "generateColor", e)
            Color.WHITE
        }
    }
}
