/*
 * Source-only int annotation that lists the trim view's interaction modes. Because flag is false,
 * a value names exactly one mode and cannot be combined with others. DEFAULT is zero, and the
 * pointer and scroll modes are one to four.
 */
package com.fenriro.sdk.veui.domain

import androidx.annotation.IntDef

@IntDef(
    value = [
    TrimViewMode.LEFT_POINTER,
    TrimViewMode.RIGHT_POINTER,
    TrimViewMode.DEFAULT,
    TrimViewMode.PLAYER_POINTER,
    TrimViewMode.SCROLL
],
    flag = false
)
@Retention(AnnotationRetention.SOURCE)
annotation class TrimViewMode {
    companion object {
        const val LEFT_POINTER = 1
        const val RIGHT_POINTER = 2
        const val DEFAULT = 0
        const val PLAYER_POINTER = 3
        const val SCROLL = 4
    }
}
