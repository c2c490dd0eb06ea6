/*
 * Defines the actions offered for a music track as a closed set of ActionItem subclasses, each
 * fixing its icon, label and enabled flag. All of them start enabled, and isEnabled is a var, so
 * each instance's flag can be toggled. Text is white except for Delete, which uses the active red
 * color.
 */
package com.fenriro.sdk.veui.ui.editing

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.fenriro.sdk.core.ui.ActionItem
import com.fenriro.sdk.veui.R

sealed class MusicAction(
    @DrawableRes
    override val iconRes: Int,
    @StringRes
    override val stringRes: Int,
    override var isEnabled: Boolean,
    @ColorRes
    override val textColorRes: Int = R.color.white,
) : ActionItem(iconRes, stringRes, isEnabled, textColorRes) {
    class Add : MusicAction(R.drawable.ic_add_track, R.string.music_add, true)
    class Adjust : MusicAction(R.drawable.ic_adjust, R.string.music_adjust, true)
    class Replace : MusicAction(R.drawable.ic_replace, R.string.music_replace, true)
    class Delete : MusicAction(
        R.drawable.ic_delete_red,
        R.string.music_delete,
        true,
        R.color.activeRed
    )

    class EditVolume : MusicAction(R.drawable.ic_edit_volume, R.string.music_volume, true)
}
