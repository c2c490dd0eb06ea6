/*
 * Base for parcelable timeline editor actions, identified by an icon attribute, a name string and
 * a category. Two actions are equal only if they have the same runtime class and all three values
 * match. hashCode mixes the same three values, so it stays consistent with equals.
 */
package com.fenriro.sdk.veui.domain

import android.os.Parcelable
import androidx.annotation.AttrRes
import androidx.annotation.StringRes

abstract class TimelineEffectEditorAction(
    @AttrRes
    val iconAttrResId: Int,
    @StringRes
    val nameResId: Int,
    val category: Int
) : Parcelable  {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TimelineEffectEditorAction

        if (iconAttrResId != other.iconAttrResId) return false
        if (nameResId != other.nameResId) return false
        if (category != other.category) return false

        return true
    }

    override fun hashCode(): Int {
        var result = iconAttrResId
        result = 31 * result + nameResId
        result = 31 * result + category
        return result
    }

    /**
     * Shows only the category, so two different actions can print the same text.
     */
    override fun toString(): String {
        return "category=$category"
    }

}
