/*
 * Shows one reset alert described by a ResetAlertType. Any dialog still registered under the
 * shared tag is removed first. A new CameraResetDialogFragment is then built with its title, icon,
 * description and button labels resolved from the type's resource ids, and shown with the caller's
 * four callbacks attached.
 */
package com.fenriro.sdk.cameraui.ui.alert

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.fenriro.sdk.core.ext.getResIdFromThemeAttribute
import com.fenriro.sdk.core.ui.alert.AlertDialogTitleData

internal class CameraResetDialogProvider(private val context: Context) : ResetDialogProvider {

    override fun show(
        fragmentManager: FragmentManager,
        alertType: ResetAlertType,
        canceledOnTouchOutside: Boolean,
        doOnStartOver: () -> Unit,
        doOnReset: () -> Unit,
        doOnCancel: () -> Unit,
        doOnBack: () -> Unit,
    ) {
        val oldDialogFragment =
            fragmentManager.findFragmentByTag("CameraResetDialogFragment")

        // A dialog left from an earlier call is removed so that a new call replaces it instead of
        // stacking a second one. commit() only schedules this removal, ahead of the show
        // transaction below.
        oldDialogFragment?.let {
            fragmentManager.beginTransaction().remove(it).commit()
        }

        CameraResetDialogFragment.Builder()
            .setTitleData(
                AlertDialogTitleData(
                    context.getString(alertType.messageResId),
                    context.getResIdFromThemeAttribute(alertType.iconResId)
                )
            )
            .setDescription(context.getString(alertType.descriptionResId))
            .setStartOverButtonText(context.getString(alertType.startOverTextResId))
            .setResetButtonText(context.getString(alertType.resetTextResId))
            .setCancelButtonText(context.getString(alertType.cancelTextResId))
            .setCanceledOnTouchOutside(canceledOnTouchOutside)
            .build().apply {
                this.doOnStartOver = doOnStartOver
                this.doOnReset = doOnReset
                this.doOnCancel = doOnCancel
                this.doOnBack = doOnBack
            }
            .show(fragmentManager, "CameraResetDialogFragment")
    }
}
