/*
 * Defines the fixed set of picture-in-picture layout actions for the editor. Each action is a
 * singleton that pairs a drawable icon with a string resource to meet the PipLayoutAction
 * contract, so a UI can list and show them without other data.
 */
package com.fenriro.sdk.cameraui.data

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.domain.PipLayoutAction

sealed class EditorPipLayoutAction(@DrawableRes override val iconRes: Int, @StringRes override val stringRes: Int) :
    PipLayoutAction {
    object Centered : EditorPipLayoutAction(R.drawable.ic_pip_action_centered, R.string.pip_action_centered)
    object Original : EditorPipLayoutAction(R.drawable.ic_pip_action_original, R.string.pip_action_original)
    object Round : EditorPipLayoutAction(R.drawable.ic_pip_action_round, R.string.pip_action_round)
    object Square : EditorPipLayoutAction(R.drawable.ic_pip_action_square, R.string.pip_action_square)
    /**
     * Swap actions exist for both axes, so horizontal and vertical swaps are separate choices with
     * their own icon and label.
     */
    object SwitchHorizontal : EditorPipLayoutAction(
        R.drawable.ic_pip_action_swap_horizontal,
        R.string.pip_action_swap_horizontal
    )

    object SwitchVertical :
        EditorPipLayoutAction(R.drawable.ic_pip_action_swap_vertical, R.string.pip_action_swap_vertical)
}
