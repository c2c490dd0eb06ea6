/*
 * Shows an alert dialog with a title, an optional icon above it, an optional description, and
 * either a positive/negative button pair or a single okay button. Builder collects the settings
 * and build() passes them through newInstance into a parcelable Params stored in the fragment
 * arguments, while click callbacks are assigned straight onto the instance. Params is read lazily:
 * first in onCreateDialog for the cancel flags, then in onViewCreated to fill the views, then in
 * onStart to size the window width.
 */
package com.fenriro.sdk.core.ui.alert

import android.app.Dialog
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.databinding.FragmentDialogAlertBinding
import kotlin.LazyThreadSafetyMode
import kotlinx.parcelize.Parcelize

class EditorAlertDialogFragment : DialogFragment(R.layout.fragment_dialog_alert) {

    /**
     * Callbacks default to no-ops and run only after the dialog has been dismissed.
     */
    var doOnPositive: () -> Unit = {}
    var doOnNegative: () -> Unit = {}
    var doOnBack: () -> Unit = {}

    /**
     * JvmName is needed because this function has the same JVM signature as the generated setter
     * of the doOnPositive property, and the two would clash without it.
     */
    @JvmName("setDoOnPositiveAction")
    fun setDoOnPositive(action: () -> Unit) {
        doOnPositive = action
    }

    @JvmName("setDoOnNegativeAction")
    fun setDoOnNegative(action: () -> Unit) {
        doOnNegative = action
    }

    @JvmName("setDoOnBackAction")
    fun setDoOnBack(action: () -> Unit) {
        doOnBack = action
    }

    private val binding by viewBinding(FragmentDialogAlertBinding::bind)
    /**
     * Throws if the arguments are missing or hold no Params under EXTRA_ALERT_PARAMS. The NONE
     * mode skips locking, so it relies on every access coming from the main thread.
     */
    private val params by lazy(LazyThreadSafetyMode.NONE) {
        requireNotNull(
            requireArguments().getParcelable<Params>(EXTRA_ALERT_PARAMS)
        ) { "'parcelable' data must be set!" }
    }

    /**
     * Dismisses before invoking the listener, so a listener that opens another dialog starts after
     * this one has closed.
     */
    private fun TextView.applyTo(buttonText: String, listener: () -> Unit = {}) {
        text = buttonText
        setOnClickListener {
            dismiss()
            listener()
        }
    }

    private fun initViews() {
        with(binding) {
            with(params.titleData) {
                alertTitleText.text = title

                // An icon id of 0 means no icon; otherwise the drawable is drawn above the title
                // text.
                if (iconResId != NO_RESOURCE) {
                    alertTitleText.setCompoundDrawablesWithIntrinsicBounds(
                        /* left = */ null,
                        /* top = */ ContextCompat.getDrawable(requireContext(), iconResId),
                        /* right = */ null,
                        /* bottom = */ null
                    )
                }
            }

            alertDescriptionText.apply {
                // An empty description collapses the view, so it takes no space.
                visibility = if (params.description.isEmpty()) GONE else VISIBLE
                text = params.description
            }

            // The positive button is always set up first; in the single-button branch it is
            // hidden, and the okay button takes the same text and callback.
            alertPositiveButton.applyTo(params.positiveButtonText, doOnPositive)

            val negativeButtonText = params.negativeButtonText
            // Both null and "" select the single okay-button layout.
            if (negativeButtonText.isNullOrEmpty()) {
                alertNegativeButton.visibility = GONE
                alertPositiveButton.visibility = GONE
                alertOkayButton.visibility = VISIBLE
                alertOkayButton.applyTo(params.positiveButtonText, doOnPositive)
            } else {
                alertNegativeButton.applyTo(negativeButtonText, doOnNegative)
            }
        }
    }

    private fun setWidthPercent(percentage: Int) {
        // Dividing by the Long constant gives a Float. For example, 85 / 100 = 0.85, which on a
        // 1080 px wide screen gives 918 px. The width comes from the system display metrics, not
        // from the activity's window.
        val percent = percentage.toFloat() / HIGHEST_SCREEN_WIDTH_PERCENT
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels
        val dialogWidth = (screenWidth * percent).toInt()
        dialog?.window?.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun setupAlertDialogWindow(window: Window) {
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // requestFeature must be called before any content is added to the window, which is why
        // this runs in onCreateDialog.
        window.requestFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // This override does not call super, so the back key dismisses the dialog and runs
        // doOnBack even when isCancelable is false.
        val dialog = object : Dialog(requireActivity(), theme) {
            override fun onBackPressed() {
                dismiss()
                doOnBack()
            }
        }
        // Builder defaults: back-cancel off, outside-touch cancel on.
        dialog.setCancelable(params.isCancelable)
        dialog.setCanceledOnTouchOutside(params.isCanceledOnTouchOutside)
        dialog.window?.let(::setupAlertDialogWindow)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Runs in onStart, after the dialog window exists, so setLayout can take effect.
        setWidthPercent(params.screenWidthPercent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    /**
     * Defaults give an 85% width, no description, an empty positive label and no negative button,
     * which yields the single okay-button layout.
     */
    class Builder {

        private var isCancelable: Boolean = false
        private var isCanceledOnTouchOutside: Boolean = true
        private var screenWidthPercent: Int = DEFAULT_SCREEN_WIDTH_PERCENT
        private var titleData: AlertDialogTitleData? = null
        private var description: String = ""
        private var positiveButtonText: String = ""
        private var negativeButtonText: String? = null
        private var positiveListener: () -> Unit = {}
        private var negativeListener: () -> Unit = {}

        fun setTitleData(titleData: AlertDialogTitleData) = apply {
            this.titleData = titleData
        }

        fun setCancelable(cancelable: Boolean) = apply {
            this.isCancelable = cancelable
        }

        fun setCanceledOnTouchOutside(cancelable: Boolean) = apply {
            this.isCanceledOnTouchOutside = cancelable
        }

        fun setDescription(description: String) = apply {
            this.description = description
        }

        /**
         * Clamps to 50..100; for example, 30 becomes 50 and 120 becomes 100.
         */
        fun setScreenWidthPercent(value: Int) = apply {
            screenWidthPercent = value.coerceIn(
                LOWEST_SCREEN_WIDTH_PERCENT.toInt(),
                HIGHEST_SCREEN_WIDTH_PERCENT.toInt()
            )
        }

        fun setPositiveButtonText(buttonText: String, listener: () -> Unit = {}) = apply {
            this.positiveButtonText = buttonText
            this.positiveListener = listener
        }

        /**
         * Passing null or an empty string removes the negative button and switches to the
         * okay-button layout.
         */
        fun setNegativeButtonText(buttonText: String?, listener: () -> Unit = {}) = apply {
            this.negativeButtonText = buttonText
            this.negativeListener = listener
        }

        fun build(): EditorAlertDialogFragment {
            // The title is the only required field; if it is missing, this throws
            // IllegalStateException.
            val titleData = checkNotNull(this.titleData) { "Title data must be set" }

            return newInstance(
                isCancelable = isCancelable,
                isCanceledOnTouchOutside = isCanceledOnTouchOutside,
                screenWidthPercent = screenWidthPercent,
                titleData = titleData,
                description = description,
                positiveButtonText = positiveButtonText,
                negativeButtonText = negativeButtonText,
            ).also {
                // The listeners live only as fields on this instance; they are not written into
                // the arguments bundle.
                it.doOnPositive = positiveListener
                it.doOnNegative = negativeListener
            }
        }
    }

    /**
     * Parcelable so the whole configuration can go into the fragment arguments under a single key.
     */
    @Parcelize
    data class Params(
        val isCancelable: Boolean,
        val isCanceledOnTouchOutside: Boolean,
        val screenWidthPercent: Int,
        val titleData: AlertDialogTitleData,
        val description: String,
        val positiveButtonText: String,
        val negativeButtonText: String?,
    ) : Parcelable

    companion object {

        /**
         * Intended as the fragment tag when showing the dialog.
         */
        const val TAG = "EditorAlertDialogFragment"

        /**
         * These are Long so that dividing an Int by them yields a Float, and the Builder converts
         * them back to Int for clamping.
         */
        private const val LOWEST_SCREEN_WIDTH_PERCENT = 50L
        private const val HIGHEST_SCREEN_WIDTH_PERCENT = 100L
        private const val DEFAULT_SCREEN_WIDTH_PERCENT = 85

        private const val EXTRA_ALERT_PARAMS = "EXTRA_ALERT_PARAMS"

        /**
         * A resource id of 0 marks that no icon was provided.
         */
        private const val NO_RESOURCE = 0

        private fun newInstance(
            isCancelable: Boolean,
            isCanceledOnTouchOutside: Boolean,
            screenWidthPercent: Int,
            titleData: AlertDialogTitleData,
            description: String,
            positiveButtonText: String,
            negativeButtonText: String?,
        ) = EditorAlertDialogFragment().apply {
            arguments = bundleOf(
                EXTRA_ALERT_PARAMS to Params(
                    isCancelable = isCancelable,
                    isCanceledOnTouchOutside = isCanceledOnTouchOutside,
                    screenWidthPercent = screenWidthPercent,
                    titleData = titleData,
                    description = description,
                    positiveButtonText = positiveButtonText,
                    negativeButtonText = negativeButtonText,
                )
            )
        }

    }
}
