/*
 * Contract for showing a confirmation dialog for an AlertType. By default the dialog is not
 * dismissed by outside touches, and every callback does nothing.
 */
package com.fenriro.sdk.core.ui.alert

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.fenriro.sdk.core.domain.AlertType
import java.lang.ref.WeakReference

interface ConfirmationDialogProvider {
    fun show(
        contextRef: WeakReference<Context>,
        fragmentManager: FragmentManager,
        alertType: AlertType,
        canceledOnTouchOutside: Boolean = false,
        doOnPositive: () -> Unit = {},
        doOnNegative: () -> Unit = {},
        doOnBack: () -> Unit = {},
    )
}
