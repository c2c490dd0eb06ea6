package com.fenriro.sdk.core.ui

import android.view.Gravity

/**
 * Horizontal text alignment: [index] is its stored position (start, center, end), [value] the
 * matching [Gravity].
 */
enum class TextOnVideoAlignment(val index: Int, val value: Int, val constraintBias: Float) {
    START(0, Gravity.START, 0f),
    CENTER(1, Gravity.CENTER, 0.5f),
    END(2, Gravity.END, 1f);

    /**
     * The next alignment, going round: start, center, end, start.
     */
    fun next(): TextOnVideoAlignment = values()[(ordinal + 1) % values().size]

    companion object {
        @JvmField
        val DEFAULT = CENTER

        @JvmStatic
        fun findByIndex(index: Int): TextOnVideoAlignment = values().find { it.index == index } ?: DEFAULT
    }
}
