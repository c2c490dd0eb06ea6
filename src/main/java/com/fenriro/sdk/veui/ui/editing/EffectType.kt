/*
 * Lists the editor's effect categories, each pairing an icon drawable with a label string so a
 * menu can render an entry from the enum constant alone.
 */
package com.fenriro.sdk.veui.ui.editing

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.fenriro.sdk.veui.R

enum class EffectType(
    @DrawableRes
    val iconRes: Int,
    @StringRes
    val stringRes: Int,
) {
    EDIT(R.drawable.ic_v2_edit, R.string.menu_item_edit),
    MUSIC(R.drawable.ic_v2_music, R.string.menu_item_audio),
    TEXT(R.drawable.ic_v2_text, R.string.menu_item_text),
    STICKERS(R.drawable.ic_v2_stickers, R.string.menu_item_stickers),
}
