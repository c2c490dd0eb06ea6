/*
 * Defines the trimmer's action items; each one fixes its icon, label and text colour and passes
 * them to ActionItem.
 */
package com.fenriro.sdk.veui.ui.editing

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.fenriro.sdk.core.ui.ActionItem
import com.fenriro.sdk.veui.R

sealed class TrimmerAction(
    @DrawableRes override val iconRes: Int,
    @StringRes override val stringRes: Int,
    override var isEnabled: Boolean,
    @ColorRes override val textColorRes: Int = R.color.white,
) : ActionItem(iconRes, stringRes, isEnabled, textColorRes) {
    class Delete(override var isEnabled: Boolean) : TrimmerAction(
        R.drawable.ic_delete_red, R.string.edit_delete, isEnabled, R.color.activeRed
    )

    class Split(override var isEnabled: Boolean) : TrimmerAction(
        R.drawable.ic_split, R.string.edit_split, isEnabled
    )

    /**
     * Always enabled, and it takes no constructor parameter.
     */
    class EditVolume : TrimmerAction(
        R.drawable.ic_edit_volume, R.string.edit_volume, true
    )
}
