package com.fenriro.sdk.veui.domain

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.fenriro.sdk.veui.R

/**
 * Edits the user makes on a clip in the trimmer, with the icon and the label of their buttons.
 */
enum class TrimmerAction(@DrawableRes val iconResId: Int, @StringRes val nameResId: Int) {
    ROTATE(R.drawable.ic_rotate, R.string.trimmer_action_rotate),
    SPLIT(R.drawable.ic_split, R.string.trimmer_action_split),
    TRIM(R.drawable.ic_trim, R.string.trimmer_action_trim),
    DELETE(R.drawable.ic_delete_red, R.string.trimmer_action_delete),
    ADJUST_VOLUME(R.drawable.ic_edit_volume, R.string.trimmer_action_volume)
}
