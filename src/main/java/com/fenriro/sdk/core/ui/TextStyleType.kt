/*
 * Text style choice: None with id 0, or a Style with an id and a drawable preview.
 */
package com.fenriro.sdk.core.ui

import androidx.annotation.DrawableRes

sealed class TextStyleType(open val id: Long) {
    object None : TextStyleType(0)
    data class Style(override val id: Long, @DrawableRes val textStylePreview: Int) :
        TextStyleType(id)
}
