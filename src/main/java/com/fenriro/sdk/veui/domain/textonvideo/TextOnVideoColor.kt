/*
 * Defines the colors that text on video can use, each tied to a color resource. The companion
 * object holds the subset offered for picking and two lookup tables. getPairColor uses those
 * tables to give the color paired with a chosen one, using one table for foreground use and the
 * other for background use. findByColor maps a resource id back to an entry.
 */
package com.fenriro.sdk.veui.domain.textonvideo

import androidx.annotation.ColorRes
import com.fenriro.sdk.veui.R

internal enum class TextOnVideoColor(@ColorRes val colorRes: Int) {
    WHITE(R.color.text_on_video_white),
    BLACK(R.color.text_on_video_black),
    YELLOW(R.color.text_on_video_yellow),
    RED(R.color.text_on_video_red),
    BLUE(R.color.text_on_video_blue),
    GREEN_NEON(R.color.text_on_video_greenNeon),
    DARK_BLUE(R.color.text_on_video_darkBlue),
    PURPLE(R.color.text_on_video_purple),
    MINT_GREEN(R.color.text_on_video_mintGreen),
    LIGHT_RED(R.color.text_on_video_lightRed),
    MAIN_GRAY(R.color.text_on_video_mainGray),
    TRANSPARENT(R.color.text_on_video_transparent),
    PINK(R.color.text_on_video_pink),
    BROWN(R.color.text_on_video_brown),
    GRAY(R.color.text_on_video_gray);

    /**
     * Uses getValue, so it throws NoSuchElementException for a color missing from the chosen map;
     * TRANSPARENT is a key in neither map.
     */
    fun getPairColor(isForForeground: Boolean): TextOnVideoColor {
        return if (isForForeground) {
            foregroundColorPairs.getValue(this)
        } else {
            backgroundColorPairs.getValue(this)
        }
    }

    companion object {

        val DEFAULT_FOREGROUND = WHITE

        /**
         * Has twelve entries, leaving out MAIN_GRAY, TRANSPARENT and BROWN.
         */
        val availableColors = arrayOf(
            DEFAULT_FOREGROUND,
            BLACK, RED, BLUE, PURPLE,
            GREEN_NEON, YELLOW, LIGHT_RED,
            MINT_GREEN, DARK_BLUE, PINK, GRAY
        )

        /**
         * Every color here pairs with TRANSPARENT, so the foreground pair never depends on the
         * chosen color.
         */
        private val foregroundColorPairs = mapOf(
            DEFAULT_FOREGROUND to TRANSPARENT, BLACK to TRANSPARENT,
            RED to TRANSPARENT, BLUE to TRANSPARENT, PURPLE to TRANSPARENT,
            GREEN_NEON to TRANSPARENT, YELLOW to TRANSPARENT,
            LIGHT_RED to TRANSPARENT, MINT_GREEN to TRANSPARENT,
            DARK_BLUE to TRANSPARENT, PINK to TRANSPARENT,
            MAIN_GRAY to TRANSPARENT, BROWN to TRANSPARENT, GRAY to TRANSPARENT
        )

        /**
         * Light colors pair with BLACK and the rest with WHITE. For example, YELLOW gives BLACK
         * and BLUE gives WHITE.
         */
        private val backgroundColorPairs = mapOf(
            DEFAULT_FOREGROUND to BLACK, BLACK to DEFAULT_FOREGROUND,
            RED to DEFAULT_FOREGROUND, BLUE to DEFAULT_FOREGROUND, PURPLE to DEFAULT_FOREGROUND,
            GREEN_NEON to DEFAULT_FOREGROUND, YELLOW to BLACK,
            LIGHT_RED to DEFAULT_FOREGROUND, MINT_GREEN to DEFAULT_FOREGROUND,
            DARK_BLUE to DEFAULT_FOREGROUND, PINK to DEFAULT_FOREGROUND,
            MAIN_GRAY to DEFAULT_FOREGROUND, BROWN to BLACK, GRAY to DEFAULT_FOREGROUND
        )

        /**
         * first throws when no entry has this resource id, and runCatching turns that into
         * defaultColor. If two entries shared an id, the earlier-declared one would win.
         */
        fun findByColor(colorRes: Int, defaultColor: TextOnVideoColor): TextOnVideoColor {
            return runCatching {
                values().first { it.colorRes == colorRes }
            }.getOrDefault(defaultColor)
        }
    }
}
