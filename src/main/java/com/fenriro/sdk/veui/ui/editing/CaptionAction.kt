package com.fenriro.sdk.veui.ui.editing

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.fenriro.sdk.core.ui.ActionItem
import com.fenriro.sdk.veui.R

/**
 * A sealed class representing actions that can be applied to captions.
 *
 * @property iconRes The resource identifier for the action's icon.
 * @property stringRes The resource identifier for the action's text.
 * @property isEnabled Indicates whether the action is currently enabled.
 * @property textColorRes The resource identifier for the action's text color.
 */
sealed class CaptionAction(
    @DrawableRes override val iconRes: Int,
    @StringRes override val stringRes: Int,
    override var isEnabled: Boolean,
    @ColorRes override val textColorRes: Int = R.color.white,
) : ActionItem(iconRes, stringRes, isEnabled, textColorRes) {
    /**
     * Edit and Delete take their enabled state from the caller, and Delete also overrides the
     * default white text with red.
     */
    class Edit(override var isEnabled: Boolean) : CaptionAction(R.drawable.ic_edit_text, R.string.captions_action_edit, isEnabled)
    class Delete(override var isEnabled: Boolean) : CaptionAction(
        R.drawable.ic_delete_red,
        R.string.captions_action_delete,
        isEnabled,
        R.color.activeRed
    )

    /**
     * Add is always created enabled and uses the default white text color.
     */
    class Add() : CaptionAction(R.drawable.ic_add_captions, R.string.captions_action_add, true)
}
