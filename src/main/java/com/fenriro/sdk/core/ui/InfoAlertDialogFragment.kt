/*
 * Shows a one-button alert whose texts and callbacks are set through the setters before it is
 * shown. onCreateDialog reads the touch-outside flag and onViewCreated copies the message and
 * button title into the views, so setters called after those points do not change the shown
 * dialog. The settings are plain fields, not arguments or saved state, so a recreated fragment
 * starts from the defaults.
 */
package com.fenriro.sdk.core.ui

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.ui.databinding.FragmentDialogInfoAlertBinding
import com.fenriro.sdk.core.ui.ext.setWidthPercent
import com.fenriro.sdk.core.ui.ext.setupAlertDialogWindow

/**
 * A message with one button. Back dismisses the dialog and runs the back action.
 */
class InfoAlertDialogFragment : DialogFragment(R.layout.fragment_dialog_info_alert) {

    private val binding by viewBinding(FragmentDialogInfoAlertBinding::bind)

    /**
     * Defaults: an unset message or title shows as blank, and the unset actions do nothing.
     */
    private var message = ""
    private var allowButtonTitle = ""
    private var allowButtonAction: () -> Unit = {}
    private var actionOnBack: () -> Unit = {}
    private var canceledOnTouchOutside = true

    fun setMessage(message: String) {
        this.message = message
    }

    fun setAllowButtonTitle(title: String) {
        allowButtonTitle = title
    }

    fun setAllowButtonAction(action: () -> Unit) {
        allowButtonAction = action
    }

    fun setActionOnBack(action: () -> Unit) {
        actionOnBack = action
    }

    fun setCanceledOnTouchOutside(canceled: Boolean) {
        canceledOnTouchOutside = canceled
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        object : Dialog(requireActivity(), theme) {
            @Deprecated("Deprecated in Java")
            override fun onBackPressed() {
                // Dismissing first means the callback runs while the dialog is already closing;
                // the button click uses the same order.
                dismiss()
                actionOnBack()
            }
        }.apply {
            setCanceledOnTouchOutside(canceledOnTouchOutside)
            window?.setupAlertDialogWindow()
        }

    override fun onStart() {
        super.onStart()
        // Done in onStart, once the dialog and its window exist.
        dialog?.window?.setWidthPercent(WIDTH_PERCENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.alertDescriptionText.text = message
        binding.allowButton.text = allowButtonTitle
        binding.allowButton.setOnClickListener {
            dismiss()
            allowButtonAction()
        }
    }

    private companion object {
        private const val WIDTH_PERCENT = 90
    }
}
