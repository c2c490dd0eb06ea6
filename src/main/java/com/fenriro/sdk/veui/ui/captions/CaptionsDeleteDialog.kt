/*
 * Shows a confirmation dialog with cancel, delete-selected and delete-all buttons. Each delete
 * button calls the matching Callback method and then dismisses the dialog. The Callback is looked
 * up once in onAttach, so the host must implement it before the dialog is shown.
 */
package com.fenriro.sdk.veui.ui.captions

import android.content.Context
import android.os.Bundle
import android.view.View
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.BaseDialogFragment
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.CaptionsDeleteDialogFragmentBinding

internal class CaptionsDeleteDialog : BaseDialogFragment(R.layout.captions_delete_dialog_fragment) {

    private val binding by viewBinding(CaptionsDeleteDialogFragmentBinding::bind)

    /**
     * Callback is what the host implements to carry out a deletion; the dialog itself holds no
     * caption state.
     */
    interface Callback {
        fun deleteSelectedCaption()
        fun deleteAllCaptions()
    }

    private var callback: Callback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The callback is taken from the parent fragment first, then from the host context
        callback = if (parentFragment is Callback) {
            parentFragment as Callback
        } else {
            if (this.context is Callback) {
                this.context as Callback
            } else {
                if (this.context == null) {
                    SdkLogger.error(this::class.java.simpleName, "Fragment not attached to host")
                } else {
                    SdkLogger.error(
                        this::class.java.simpleName,
                        "Can not get ${Callback::class.java.simpleName} callback"
                    )
                }
                // With no callback found, the delete buttons still dismiss the dialog but delete
                // nothing.
                null
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Cancel only dismisses; neither callback method is called.
        binding.alertCancelButton.setOnClickListener { dialog?.dismiss() }
        binding.alertDeleteAllButton.setOnClickListener {
            // The callback runs before dismissal, so the host acts while the dialog is still
            // showing.
            callback?.deleteAllCaptions()
            dialog?.dismiss()
        }
        binding.alertDeleteSelectedButton.setOnClickListener {
            callback?.deleteSelectedCaption()
            dialog?.dismiss()
        }
    }

    companion object {
        const val TAG = "CaptionsDeleteDialog"
    }
}
