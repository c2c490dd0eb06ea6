package com.fenriro.sdk.core.render.text

import androidx.annotation.StringRes
import com.fenriro.sdk.core.ui.R

/**
 * Groups of the built-in text styles (see [TextStyles.mapOfGroups]) and their titles.
 */
enum class TextStyleGroup(@StringRes val stringResource: Int) {
    BASIC(R.string.text_style_group_basic),
    MULTICOLOR(R.string.text_style_group_multicolor),
    GRADIENT(R.string.text_style_group_gradient)
}
