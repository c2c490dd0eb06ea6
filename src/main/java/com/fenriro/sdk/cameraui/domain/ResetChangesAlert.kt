/*
 * Supplies as a singleton the fixed resource ids for the reset-all alert: message, description, a
 * theme-attribute icon and labels for start-over, reset and cancel buttons.
 */
package com.fenriro.sdk.cameraui.domain

import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.ui.alert.ResetAlertType

internal object ResetChangesAlert : ResetAlertType {

    override val messageResId: Int
        get() = R.string.alert_reset_all_message
    override val descriptionResId: Int
        get() = R.string.alert_reset_all_desc
    override val iconResId: Int
        get() = R.attr.alert_camera_reset_all
    override val startOverTextResId: Int
        get() = R.string.alert_reset_all_start_over
    override val resetTextResId: Int
        get() = R.string.alert_reset_all_positive
    override val cancelTextResId: Int
        get() = R.string.alert_reset_all_negative
}
