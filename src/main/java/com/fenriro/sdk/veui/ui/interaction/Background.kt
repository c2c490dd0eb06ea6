/*
 * Models an interaction's background as either a two-color gradient or one solid color, each given
 * by color resource ids, and makes it parcelable.
 */
package com.fenriro.sdk.veui.ui.interaction

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class Background : Parcelable {
    @Parcelize
    data class Gradient(
        val startColorResId: Int,
        val endColorResId: Int,
    ) : Background()

    @Parcelize
    data class Solid(
        val colorResId: Int,
    ) : Background()
}
