package com.fenriro.sdk.core.ui

import android.view.Gravity

/**
 * Horizontal text alignment: [index] is its stored position (start, center, end), [value] the
 * matching [Gravity].
 */
enum class TextOnVideoAlignment(val index: Int, val value: Int) {
    START(0, Gravity.START),
    CENTER(1, Gravity.CENTER),
    END(2, Gravity.END);

    companion object {
        @JvmField
        val DEFAULT = CENTER

        @JvmStatic
        fun findByIndex(index: Int): TextOnVideoAlignment = values().find { it.index == index } ?: DEFAULT
    }
}
