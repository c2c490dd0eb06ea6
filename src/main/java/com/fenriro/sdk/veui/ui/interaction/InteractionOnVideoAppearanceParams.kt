/*
 * Parcelable bundle of a background type and colour values for drawing an on-video interaction.
 */
package com.fenriro.sdk.veui.ui.interaction

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class InteractionOnVideoAppearanceParams(
    val bgType: Background,
    val hintTextColor: Int,
    val textColor: Int,
    val answerBgColor: Int,
) : Parcelable
