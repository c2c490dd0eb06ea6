/*
 * Shows a non-cancelable bottom sheet whose title, description and cancel behaviour come from a
 * LoadingType passed in the fragment arguments. Callers create it with newInstance, set
 * doOnCancel, then push values through publishProgress. Values that arrive while no view exists
 * are stored and replayed when onViewCreated runs initViews. The cancel button and the overridden
 * back press both call doOnCancel, outside touches do nothing, and the EXPORT_DRAFT type removes
 * both ways to cancel.
 */
package com.fenriro.sdk.veui.ui.loading

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.ext.getFloatFromAttr
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentLoadingBinding
import com.fenriro.sdk.veui.domain.LoadingType
import com.fenriro.sdk.veui.ext.setAnimatedProgress
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.R as DesignResIds
import by.kirich1409.viewbindingdelegate.viewBinding
import by.kirich1409.viewbindingdelegate.internal.emptyVbCallback
import androidx.core.os.bundleOf

class EditorLoadingBottomSheet :
        BottomSheetDialogFragment(R.layout.fragment_loading) {

    /**
     * Binds lazily from requireView, so any access before onViewCreated or after the view is gone
     * throws instead of returning null.
     */
    private val binding: FragmentLoadingBinding by viewBinding(
        { fragment: Fragment -> FragmentLoadingBinding.bind(fragment.requireView()) },
        emptyVbCallback()
    )

    private val loadingType: LoadingType by lazy(LazyThreadSafetyMode.NONE) {
        // Reads the type stored by newInstance; a fragment created without those arguments fails
        // here on first use.
        requireArguments().getSerializable(PARAM_LOADING_TYPE_KEY) as LoadingType
    }

    var doOnCancel: () -> Unit = {}
    /**
     * Holds progress values that publishProgress could not apply, kept in arrival order.
     */
    private var notHandledProgress = mutableListOf<Int>()

    private fun initViews() {
        binding.loadingScreenTitleView.text = getString(loadingType.titleResId)

        binding.loadingScreenDescriptionView.text = getString(loadingType.descriptionResId)

        binding.loadingScreenCancelButton.setOneFirePerIntervalClickListener {
            doOnCancel()
        }
        // Replays buffered values in order, so the bar ends at the last one published, e.g. 20
        // then 60 leaves it at 60.
        notHandledProgress.forEach { progress ->
            binding.loadingScreenProgressView.setAnimatedProgress(progress, true)
        }
        // Runs after the replay, so for an export the bar is switched to indeterminate whatever
        // values were buffered.
        if (loadingType == LoadingType.EXPORT_DRAFT) {
            binding.loadingScreenCancelButton.visibility = View.GONE
            binding.loadingScreenProgressView.isIndeterminate = true
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    /**
     * This can be called before the view exists or after it is destroyed; the binding access then
     * throws, and the value is logged and kept for the view.
     */
    fun publishProgress(progress: Int) {
        try {
            binding.loadingScreenProgressView.setAnimatedProgress(progress, true)
        } catch (exc : Exception) {
            SdkLogger.warning(TAG, "Binding destroyed", exc)
            notHandledProgress += progress
        }
    }

    /**
     * onBackPressed does not call super, so back never dismisses the dialog by itself; only
     * doOnCancel reacts to it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog = object : BottomSheetDialog(requireContext(), theme) {
        // Back press cancels the loading unless a draft is being exported
        override fun onBackPressed() {
            if (loadingType != LoadingType.EXPORT_DRAFT) {
                doOnCancel()
            }
        }
    }.apply {
        val dimmedBackground = requireContext().getFloatFromAttr(R.attr.loadingScreenShadowDegree, 0.0f)
        window?.setDimAmount(dimmedBackground)

        // Together with isCancelable false, this leaves the cancel button and back press as the
        // only routes to doOnCancel.
        setCanceledOnTouchOutside(false)
        this@EditorLoadingBottomSheet.isCancelable = false

        // Show the whole sheet at once by peeking its full measured height
        setOnShowListener {
            findViewById<View?>(DesignResIds.id.design_bottom_sheet)?.let { sheet ->
                BottomSheetBehavior.from(sheet).peekHeight = sheet.measuredHeight
            }
        }
    }

    companion object {
        private const val PARAM_LOADING_TYPE_KEY = "PARAM_LOADING_TYPE_KEY"

        const val TAG = "EditorLoadingScreen"

        /**
         * Stores the type in the arguments so a sheet re-created by the fragment manager reads the
         * same type in loadingType.
         */
        fun newInstance(loadingType: LoadingType): EditorLoadingBottomSheet = EditorLoadingBottomSheet().apply {
            arguments = bundleOf(
                PARAM_LOADING_TYPE_KEY to loadingType,
            )
        }
    }
}
