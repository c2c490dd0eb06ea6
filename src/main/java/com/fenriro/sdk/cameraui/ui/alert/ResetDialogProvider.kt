/*
 * Contract for showing a reset alert. Each callback defaults to a no-op, and outside touches
 * default to not cancelling.
 */
package com.fenriro.sdk.cameraui.ui.alert

import androidx.fragment.app.FragmentManager

interface ResetDialogProvider {
    fun show(
        fragmentManager: FragmentManager,
        alertType: ResetAlertType,
        canceledOnTouchOutside: Boolean = false,
        doOnStartOver: () -> Unit = {},
        doOnReset: () -> Unit = {},
        doOnCancel: () -> Unit = {},
        doOnBack: () -> Unit = {},
    )
}
