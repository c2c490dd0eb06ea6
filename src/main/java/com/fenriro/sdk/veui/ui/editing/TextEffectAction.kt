/*
 * Defines the closed set of text-overlay toolbar actions, each passing a fixed icon, label and
 * text colour to the shared ActionItem base. Add is always built enabled, while Edit and Delete
 * take their enabled state from the caller.
 */
package com.fenriro.sdk.veui.ui.editing

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.fenriro.sdk.core.ui.ActionItem
import com.fenriro.sdk.veui.R

/**
 * The class is sealed, so Add, Edit and Delete are the only text actions; the colour defaults to
 * the white resource.
 */
sealed class TextEffectAction(
    @DrawableRes override val iconRes: Int,
    @StringRes override val stringRes: Int,
    override var isEnabled: Boolean,
    @ColorRes override val textColorRes: Int = R.color.white
) : ActionItem(iconRes, stringRes, isEnabled, textColorRes) {

    /**
     * Takes no arguments, so this action is enabled whenever it is shown.
     */
    class Add : TextEffectAction(
        iconRes = R.drawable.ic_add_text,
        stringRes = R.string.text_add,
        isEnabled = true
    )

    class Edit(override var isEnabled: Boolean) : TextEffectAction(
        iconRes = R.drawable.ic_edit_text,
        stringRes = R.string.text_edit,
        isEnabled = isEnabled
    )

    /**
     * This is the only text action with a non-default text colour, the red resource.
     */
    class Delete(override var isEnabled: Boolean) : TextEffectAction(
        iconRes = R.drawable.ic_delete_red,
        stringRes = R.string.text_delete,
        isEnabled = isEnabled,
        textColorRes = R.color.activeRed
    )
}
