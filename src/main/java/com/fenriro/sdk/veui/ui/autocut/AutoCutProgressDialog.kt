/*
 * Shows an undimmed progress dialog for an auto-cut download, driven by the activity-shared
 * AutoCutViewModel. On attach it finds a Callback. On create it reads whether it was opened from
 * the editor, which hides the cancel button and adds an onBackClicked report on back press. Each
 * downloadingDialogState update sets the percent label and bar or closes the dialog, and
 * onLoadingCancel fires whenever the view is destroyed.
 */
package com.fenriro.sdk.veui.ui.autocut

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentAutocutProgressDialogBinding
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import by.kirich1409.viewbindingdelegate.internal.emptyVbCallback
import by.kirich1409.viewbindingdelegate.viewBinding
import androidx.core.os.bundleOf

class AutoCutProgressDialog :
    DialogFragment(R.layout.fragment_autocut_progress_dialog) {

    companion object {
        private const val ARG_OPEN_FROM_EDITOR = "isOpenFromEditor"
        const val TAG = "AutoCutProgressDialog"

        /**
         * The flag goes into fragment arguments so it is restored when the framework recreates the
         * dialog.
         */
        fun newInstance(isOpenFromEditor: Boolean): AutoCutProgressDialog {
            return AutoCutProgressDialog().apply {
                arguments = bundleOf(ARG_OPEN_FROM_EDITOR to isOpenFromEditor)
            }
        }
    }

    /**
     * Binds lazily to requireView(), so it may only be touched between onViewCreated and
     * onDestroyView.
     */
    private val binding by viewBinding(
        { fragment: Fragment -> FragmentAutocutProgressDialogBinding.bind(fragment.requireView()) },
        emptyVbCallback()
    )

    private var callback: Callback? = null
    private var isOpenedFromEditor = false

    /**
     * Scoped to the activity, so this is the same instance that publishes the download state.
     */
    private val viewModel by sharedViewModel<AutoCutViewModel>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Looks first at the parent fragment and then at the host context. If neither implements
        // Callback it logs and stays null, so every later callback call does nothing.
        callback = parentFragment as? Callback ?: this.context as? Callback ?: run {
            if (this.context == null) {
                SdkLogger.error(
                    javaClass.simpleName,
                    "Fragment not attached to host"
                )
            } else {
                SdkLogger.error(
                    javaClass.simpleName,
                    "Can not get ${Callback::class.java.simpleName} callback"
                )
            }
            null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments count as not opened from the editor.
        isOpenedFromEditor = arguments?.getBoolean(ARG_OPEN_FROM_EDITOR) ?: false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(
            requireActivity(),
            theme
        ) {
            /**
             * Cancels first, then also reports back navigation when the dialog was opened from the
             * editor.
             */
            override fun onBackPressed() {
                dismiss()
                callback?.onLoadingCancel()

                if (isOpenedFromEditor) {
                    callback?.onBackClicked()
                }
            }
        }.apply {
            // Outside taps cannot close it, so the only exits are back, the cancel button or a
            // Close state.
            setCanceledOnTouchOutside(false)

            // Don't dim background
            window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window?.setBackgroundDrawableResource(R.drawable.progress_dialog_background)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs on every dismissal path, including the cancel button and a Close state, so each of
        // them reports onLoadingCancel.
        callback?.onLoadingCancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.cancelButton.apply {
            // Hidden when opened from the editor, which leaves back as the only user exit.
            isVisible = !isOpenedFromEditor
            setOneFirePerIntervalClickListener {
                dismiss()
            }
        }

        viewModel.downloadingDialogState.observe(viewLifecycleOwner) {
            // Started resets the display to 0.
            when (it) {
                is DownloadingDialogState.Started -> setProgress(0)
                is DownloadingDialogState.Progress -> setProgress(it.progress)
                is DownloadingDialogState.Close -> dismiss()
            }
        }
    }

    private fun setProgress(progress: Int) {
        // For progress 42 the label is formatted through number_percent and the bar receives 42.
        binding.progressNumber.text = getString(R.string.number_percent, progress)
        binding.progressBar.progress = progress
    }

    /**
     * Implemented by the parent fragment or the host activity, as resolved in onAttach.
     */
    interface Callback {
        fun onLoadingCancel()
        fun onBackClicked()
    }
}
