/*
 * Confirmation dialog for discarding a recorded video. The discard button dismisses the dialog and
 * then calls deleteRecordedVideo on a Callback. The cancel button and the back key only dismiss
 * it. The Callback is looked up in onAttach, first on the parent fragment and then on the host
 * context. If neither implements it, an error is logged and discard just closes the dialog.
 * Outside touches and cancel are disabled, so only the buttons or back close it.
 */
package com.fenriro.sdk.cameraui.ui.alert

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.databinding.CameraResetGalleryDialogBinding
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.BaseDialogFragment
import com.fenriro.sdk.core.ui.ext.setupAlertDialogWindow
import by.kirich1409.viewbindingdelegate.viewBinding

class CameraResetGallerySessionDialogFragment :
    BaseDialogFragment(R.layout.camera_reset_gallery_dialog) {

    interface Callback {
        fun deleteRecordedVideo()
    }

    /**
     * Binds to the layout the fragment has already inflated, through requireView. It can be read
     * only once the view exists, as it is in initViews.
     */
    private val binding: CameraResetGalleryDialogBinding by viewBinding(
        { fragment: Fragment -> CameraResetGalleryDialogBinding.bind(fragment.requireView()) },
        {}
    )

    private var callback: Callback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        callback = when {
            parentFragment is Callback -> parentFragment as Callback
            this.context is Callback -> this.context as Callback
            this.context == null -> {
                SdkLogger.error(this::class.java.simpleName, "Fragment not attached to host")
                null
            }
            else -> {
                SdkLogger.error(
                    this::class.java.simpleName,
                    "Can not get ${Callback::class.java.simpleName} callback"
                )
                null
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireActivity(), theme) {
            /**
             * Back is overridden to dismiss. Because setCancelable(false) is set below, the
             * default back handling would otherwise do nothing.
             */
            override fun onBackPressed() {
                dismiss()
            }
        }.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            window?.setupAlertDialogWindow()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        binding.apply {
            alertDiscardButton.setOnClickListener {
                dismiss()
                callback?.deleteRecordedVideo()
            }

            alertCancelButton.setOnClickListener {
                dismiss()
            }
        }
    }

    companion object {
        internal const val TAG = "ResetGallerySessionDialog"
    }
}
