/*
 * Defines the closed set of sticker toolbar actions, each passing a fixed icon, label and text
 * colour to the shared ActionItem base. Add is always built enabled, while Replace and Delete take
 * their enabled state from the caller.
 */
package com.fenriro.sdk.veui.ui.editing

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.fenriro.sdk.core.ui.ActionItem
import com.fenriro.sdk.veui.R

/**
 * The class is sealed, so these three subclasses are the only sticker actions; the text colour
 * falls back to the white resource unless a subclass passes another one.
 */
sealed class StickerEffectAction(
    @DrawableRes override val iconRes: Int,
    @StringRes override val stringRes: Int,
    override var isEnabled: Boolean,
    @ColorRes override val textColorRes: Int = R.color.white
) : ActionItem(iconRes, stringRes, isEnabled, textColorRes) {

    /**
     * Has no constructor parameter, so every instance starts enabled.
     */
    class Add : StickerEffectAction(
        iconRes = R.drawable.ic_v2_stickers,
        stringRes = R.string.stickers_add,
        isEnabled = true
    )

    class Replace(override var isEnabled: Boolean) : StickerEffectAction(
        iconRes = R.drawable.ic_replace,
        stringRes = R.string.stickers_replace,
        isEnabled = isEnabled
    )

    /**
     * This is the only sticker action that overrides the default text colour, using the red
     * resource.
     */
    class Delete(override var isEnabled: Boolean) : StickerEffectAction(
        iconRes = R.drawable.ic_delete_red,
        stringRes = R.string.stickers_delete,
        isEnabled = isEnabled,
        textColorRes = R.color.activeRed
    )
}
