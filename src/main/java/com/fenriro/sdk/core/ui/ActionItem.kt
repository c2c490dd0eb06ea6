/*
 * Base model for one action row, holding icon, label and text color resources plus a mutable
 * enabled flag. Equality and hashing use only icon, label and enabled, so two items differing only
 * in textColorRes compare equal.
 */
package com.fenriro.sdk.core.ui

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

abstract class ActionItem(
    @DrawableRes open val iconRes: Int,
    @StringRes open val stringRes: Int,
    open var isEnabled: Boolean,
    @ColorRes open val textColorRes: Int
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ActionItem

        if (iconRes != other.iconRes) return false
        if (stringRes != other.stringRes) return false
        if (isEnabled != other.isEnabled) return false
        return true
    }

    /**
     * Folds the same three fields that equals compares with the usual 31 multiplier, so equal
     * items always share a hash, e.g. iconRes 1, stringRes 2, enabled true gives (31*1+2)*31+1231
     * = 2254.
     */
    override fun hashCode(): Int {
        var result = iconRes
        result = 31 * result + stringRes
        result = 31 * result + isEnabled.hashCode()
        return result
    }
}
