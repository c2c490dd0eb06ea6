/*
 * Shows an EditorAlertDialogFragment whose title, icon, description and button texts all come from
 * the AlertType's resource ids, and wires the three callbacks onto the built fragment.
 */
package com.fenriro.sdk.core.ui.alert

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.fenriro.sdk.core.domain.AlertType
import com.fenriro.sdk.core.ext.getResIdFromThemeAttribute
import java.lang.ref.WeakReference

class EditorConfirmationDialogProvider : ConfirmationDialogProvider {

    override fun show(
        contextRef: WeakReference<Context>,
        fragmentManager: FragmentManager,
        alertType: AlertType,
        canceledOnTouchOutside: Boolean,
        doOnPositive: () -> Unit,
        doOnNegative: () -> Unit,
        doOnBack: () -> Unit
    ) {
        // Any fragment already added under this tag is removed first, so a new call replaces that
        // dialog instead of adding another.
        fragmentManager.findFragmentByTag("EditorAlertDialogFragment")?.let {
            fragmentManager.beginTransaction().remove(it).commit()
        }

        // If the context has been cleared, the old dialog is still removed, but nothing new is
        // shown.
        val context = contextRef.get() ?: return
        // alertType.iconResId is resolved as a theme attribute to get the drawable id that is
        // actually used.
        val alertDialog = EditorAlertDialogFragment.Builder()
            .setTitleData(
                AlertDialogTitleData(
                    title = context.getString(alertType.messageResId),
                    iconResId = context.getResIdFromThemeAttribute(alertType.iconResId)
                )
            )
            .setDescription(context.getString(alertType.descriptionResId))
            // buttons
            .setPositiveButtonText(context.getString(alertType.positiveTextResId))
            .setNegativeButtonText(context.getString(alertType.negativeTextResId))
            .setCanceledOnTouchOutside(canceledOnTouchOutside).build()
            .apply {
                // The callbacks are set on the built fragment, not through the builder.
                setDoOnPositive(doOnPositive)
                setDoOnNegative(doOnNegative)
                setDoOnBack(doOnBack)
            }

        alertDialog.show(fragmentManager, "EditorAlertDialogFragment")
    }
}
