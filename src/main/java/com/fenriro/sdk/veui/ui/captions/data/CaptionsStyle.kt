/*
 * Describes a captions look; selectedColorRes holds a color resource id, not a resolved color
 * value.
 */
package com.fenriro.sdk.veui.ui.captions.data

import androidx.annotation.ColorRes
import com.fenriro.sdk.core.ui.TextOnVideoAlignment

internal data class CaptionsStyle(
    val alignment: TextOnVideoAlignment,
    val typefaceName: String,
    val isTextFillBackground: Boolean,
    @ColorRes val selectedColorRes: Int,
    val textStyleId: Long
)
