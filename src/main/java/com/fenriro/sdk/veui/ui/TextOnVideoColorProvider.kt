package com.fenriro.sdk.veui.ui

import androidx.annotation.ColorRes

/**
 * Every member returns color resource ids, not resolved ARGB color values.
 */
interface TextOnVideoColorProvider {
    /**
     * Provides [TextOnVideoEffect] text color for its initial setup.
     */
    @get:ColorRes
    val defaultForegroundColorResource: Int

    /**
     * Provides list of available colors for [TextOnVideoEffect] text foreground and background.
     */
    val textColorResourcesList: List<Int>

    /**
     * Finds the color resource that matches the given color resource.
     * @return the matching color resource.
     */
    @ColorRes
    fun findColorResource(@ColorRes colorRes: Int, isForForeground: Boolean): Int
}
