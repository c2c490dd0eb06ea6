/*
 * Shows a modal dialog with a title, an optional description, start-over and reset buttons and an
 * optional cancel button. The Builder gathers texts and flags into a parcelable Params stored in
 * the fragment arguments, while the click callbacks are assigned straight to the fragment's
 * properties rather than the bundle. When the dialog is created, its window is styled and the
 * cancel flags are applied. Once the view exists, the texts and listeners are bound. Each time the
 * fragment starts, the width is set as a share of the screen.
 */
package com.fenriro.sdk.cameraui.ui.alert

import android.app.Dialog
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.databinding.CameraResetDialogBinding
import com.fenriro.sdk.core.ui.alert.AlertDialogTitleData
import kotlin.LazyThreadSafetyMode.NONE
import kotlinx.parcelize.Parcelize
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import by.kirich1409.viewbindingdelegate.viewBinding

class CameraResetDialogFragment : DialogFragment(R.layout.camera_reset_dialog) {

    private val binding by viewBinding(CameraResetDialogBinding::bind)

    var doOnStartOver: () -> Unit = {}

    var doOnReset: () -> Unit = {}

    var doOnCancel: () -> Unit = {}

    /**
     * Only called from the back-press override in onCreateDialog; build never assigns it, so it
     * stays a no-op unless set from outside.
     */
    var doOnBack: () -> Unit = {}

    /**
     * Each bound button requests dismissal first and then runs its listener, so the callback runs
     * while the dialog is closing.
     */
    private fun applyTo(textView: TextView, buttonText: String, listener: () -> Unit = {}) {
        textView.text = buttonText
        textView.setOnClickListener {
            dismiss()
            listener.invoke()
        }
    }

    private fun initViews() {
        // Set title data
        val titleData = params.titleData
        binding.alertTitleText.text = titleData.title
        // An icon id equal to NO_RESOURCE means no icon; any other id is loaded and drawn above
        // the title text.
        titleData.iconResId
            .takeIf { it != NO_RESOURCE }
            ?.let {
                val icon = ContextCompat.getDrawable(requireContext(), it)
                binding.alertTitleText.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null)
            }

        // Set description text
        binding.alertDescriptionText.apply {
            // Hidden when the description is empty, which is the Builder default.
            isVisible = params.description.isNotEmpty()
            text = params.description
        }

        applyTo(binding.alertStartOverButton, params.startOverButtonText, doOnStartOver)
        applyTo(binding.alertResetButton, params.resetButtonText, doOnReset)

        // Set cancel button data
        params.cancelButtonText?.let {
            applyTo(binding.alertCancelButton, it, doOnCancel)
        } ?: run {
            binding.alertCancelButton.isVisible = false
        }
    }

    /**
     * Width in pixels is screen width times percentage/100; for example, 85 on a 1080 px wide
     * screen gives 918 px, while the height wraps the content. It does nothing if the dialog has
     * not been created.
     */
    private fun setWidthPercent(percentage: Int) {
        val percent = percentage.toFloat() / 100
        val displayMetrics = Resources.getSystem().displayMetrics
        val width = displayMetrics.widthPixels * percent
        dialog?.apply {
            window?.setLayout(width.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * requestFeature has to run before content is added to the window, which is why it is called
     * while the dialog is being created.
     */
    private fun setupAlertDialogWindow(window: Window) {
        // Remove default rectangle drawable
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Remove dialog title area
        window.requestFeature(Window.FEATURE_NO_TITLE)
    }

    /**
     * The back-press override does not call super, so back always dismisses the dialog and calls
     * doOnBack, even when isCancelable is false.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = object : Dialog(requireActivity(), theme) {
        override fun onBackPressed() {
            dismiss()
            doOnBack()
        }
    }.also {
        it.setCancelable(params.isCancelable)
        it.setCanceledOnTouchOutside(params.isCanceledOnTouchOutside)
        it.window?.apply(::setupAlertDialogWindow)
    }


    /**
     * Runs on every start, so the width is applied again whenever the fragment returns to the
     * started state.
     */
    override fun onStart() {
        super.onStart()
        setWidthPercent(params.screenWidthPercent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    @Parcelize
    data class Params(
        val isCancelable: Boolean,
        val isCanceledOnTouchOutside: Boolean,
        val screenWidthPercent: Int,
        val titleData: AlertDialogTitleData,
        val description: String,
        val startOverButtonText: String,
        val resetButtonText: String,
        val cancelButtonText: String?
    ) : Parcelable

    /**
     * Defaults are 85% width, not cancelable, cancel on outside touch, empty texts and no-op
     * listeners; only the title data is required.
     */
    class Builder {
        private var screenWidthPercent = DEFAULT_SCREEN_WIDTH_PERCENT
        private var isCanceledOnTouchOutside = true
        /**
         * There is no setter for this flag, so dialogs built here keep it false.
         */
        private var isCancelable = false
        private var titleData: AlertDialogTitleData? = null
        private var description = ""
        private var startOverButtonText = ""
        private var resetButtonText = ""
        private var cancelButtonText: String? = null
        private var startOverListener: () -> Unit = {}
        private var resetListener: () -> Unit = {}
        private var cancelListener: () -> Unit = {}

        fun setTitleData(titleData: AlertDialogTitleData): Builder {
            this.titleData = titleData
            return this
        }

        fun setCanceledOnTouchOutside(cancelable: Boolean): Builder {
            this.isCanceledOnTouchOutside = cancelable
            return this
        }

        fun setDescription(description: String): Builder {
            this.description = description
            return this
        }

        fun setStartOverButtonText(buttonText: String, listener: () -> Unit = {}): Builder {
            startOverButtonText = buttonText
            startOverListener = listener
            return this
        }

        fun setResetButtonText(buttonText: String, listener: () -> Unit = {}): Builder {
            resetButtonText = buttonText
            resetListener = listener
            return this
        }

        fun setCancelButtonText(buttonText: String?, listener: () -> Unit = {}): Builder {
            cancelButtonText = buttonText
            cancelListener = listener
            return this
        }

        /**
         * error() throws IllegalStateException when setTitleData was never called.
         */
        fun build(): CameraResetDialogFragment {
            val alertDialogTitleData =
                titleData ?: error("Title data must be set")
            val params = Params(
                isCancelable,
                isCanceledOnTouchOutside,
                screenWidthPercent,
                alertDialogTitleData,
                description,
                startOverButtonText,
                resetButtonText,
                cancelButtonText
            )
            // Listeners are set on the new instance after the arguments are attached, because
            // Params carries only data.
            return newInstance(params).also {
                it.doOnStartOver = startOverListener
                it.doOnReset = resetListener
                it.doOnCancel = cancelListener
            }
        }
    }

    companion object {

        private const val EXTRA_ALERT_PARAMS = "EXTRA_ALERT_PARAMS"

        private const val DEFAULT_SCREEN_WIDTH_PERCENT = 85

        private const val NO_RESOURCE = 0

        const val TAG = "CameraResetDialogFragment"

        private fun newInstance(params: Params) = CameraResetDialogFragment().apply {
            arguments = bundleOf(EXTRA_ALERT_PARAMS to params)
        }
    }

    /**
     * Resolved on first access, which happens in onCreateDialog, and cached after that. It throws
     * IllegalArgumentException when the arguments have no Params under the key.
     */
    private val params by lazy(NONE) {
        requireArguments().run {
            getParcelable<Params>(EXTRA_ALERT_PARAMS)
                ?: throw IllegalArgumentException("'parcelable' data must be set!")
        }
    }
}
