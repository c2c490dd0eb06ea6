package com.fenriro.sdk.cameraui.ui.alert

/**
 * Texts and icon of a reset dialog with start over, reset and cancel actions.
 */
interface ResetAlertType {
    val messageResId: Int
    val descriptionResId: Int
    /** A theme attribute id. */
    val iconResId: Int
    val startOverTextResId: Int
    val resetTextResId: Int
    val cancelTextResId: Int
}
