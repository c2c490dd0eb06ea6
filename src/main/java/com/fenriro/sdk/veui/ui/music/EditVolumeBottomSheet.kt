/*
 * Shows a bottom sheet dialog where the user sets a volume with a seek bar, and reports each
 * change, the start and end of a drag, and the close or done choice to an EditVolumeCallback. The
 * starting volume and whether the controls are enabled come from the arguments that newInstance
 * sets, and they are read lazily. The callback is found in onAttach, first from the parent
 * fragment and then from the host context, and it is cleared in onDetach. Views are wired only in
 * the dialog's show listener, after the sheet has been measured.
 */
package com.fenriro.sdk.veui.ui.music

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.SeekBar

import androidx.fragment.app.Fragment

import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.databinding.FragmentEditVolumeBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import androidx.core.os.bundleOf
import com.google.android.material.R as DesignResIds
import by.kirich1409.viewbindingdelegate.viewBinding
import by.kirich1409.viewbindingdelegate.internal.emptyVbCallback

class EditVolumeBottomSheet: BottomSheetDialogFragment(com.fenriro.sdk.veui.R.layout.fragment_edit_volume) {

    /**
     * requireArguments throws when no arguments were set, so create the sheet through newInstance;
     * a bundle without the key gives 0.
     */
    private val volume: Int by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getInt(EXTRA_VOLUME)
    }

    /**
     * When the flag is missing it defaults to false, which leaves the controls disabled.
     */
    private val available: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getBoolean(EXTRA_AVAILABLE, false)
    }

    private val binding by viewBinding(
        { fragment: Fragment -> FragmentEditVolumeBinding.bind(fragment.requireView()) },
        emptyVbCallback()
    )

    private var callback: EditVolumeCallback? = null

    private fun initViews() {
        binding.volumeCloseButton.setOneFirePerIntervalClickListener {
            // The starting volume goes back only when editing was available, otherwise null, so
            // the receiver can restore the value it began with.
            callback?.onVolumeDiscard(volume.takeIf { available }, true)
            dismiss()
        }
        binding.volumeDoneButton.setOneFirePerIntervalClickListener {
            callback?.onVolumeApply()
            dismiss()
        }
        binding.videoVolumeSeekBar.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // fromUser is ignored, so the progress assignment in handleControlsState also reaches
            // onVolumeChanged whenever it changes the bar's value.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                showVolumeText(progress)
                callback?.onVolumeChanged(progress, true)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                callback?.onEditVolumeChangeInProgress(true)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                callback?.onEditVolumeChangeInProgress(false)
            }
        })

        // This runs after the listener is attached, so the initial volume is shown as text and
        // reported through the listener.
        handleControlsState()
    }

    private fun handleControlsState() {
        // When editing is not available, the bar and its labels are disabled but still show the
        // stored volume.
        binding.videoVolumeSeekBar.isEnabled = available
        binding.videoVolumeSeekBar.progress = volume
        binding.videoVolumeValue.isEnabled = available
        binding.videoVolumeTitle.isEnabled = available
        showVolumeText(volume)
    }

    private fun showVolumeText(progress: Int) {
        // The progress is passed as the format argument of number_percent, so a progress of 40 is
        // shown through that string as 40.
        binding.videoVolumeValue.setText(getString(com.fenriro.sdk.veui.R.string.number_percent, progress))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A parent fragment that implements the interface wins over the host context; if neither
        // does, an error is logged and every callback call does nothing.
        callback = when {
            parentFragment is EditVolumeCallback -> parentFragment as EditVolumeCallback
            getContext() is EditVolumeCallback -> getContext() as EditVolumeCallback
            else ->  {
                val tag = javaClass.simpleName
                if (getContext() == null) {
                    SdkLogger.error(tag, "Fragment not attached to host")
                } else {
                    SdkLogger.error(tag, "Can not get ${EditVolumeCallback::class.java.simpleName} callback")
                }
                null
            }
        }
    }

    override fun onDetach() {
        // The callback is cleared before super, so nothing after detach can reach the old host.
        callback = null
        super.onDetach()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        val bottomSheetDialog = BottomSheetDialog(requireContext(), theme)
        bottomSheetDialog.apply {
            // Touches outside do not cancel the sheet; it closes through the close or done
            // buttons.
            setCanceledOnTouchOutside(false)
            setOnShowListener {
                findViewById<View?>(DesignResIds.id.design_bottom_sheet)?.let { bottomSheet ->
                    BottomSheetBehavior.from(bottomSheet).apply {
                        // Setting the peek height to the full measured height opens the sheet
                        // fully, and turning off dragging keeps it from being swiped away.
                        peekHeight = bottomSheet.measuredHeight
                        isDraggable = false
                    }
                }
                initViews()
            }
        }

        return bottomSheetDialog
    }

    companion object {
        const val TAG = "EditVolumeBottomSheet"

        private const val EXTRA_VOLUME = "EXTRA_VOLUME"
        private const val EXTRA_AVAILABLE = "EXTRA_AVAILABLE"

        /**
         * newInstance is the only shown place that fills the arguments the lazy properties need.
         */
        fun newInstance(volume: Int, available: Boolean): EditVolumeBottomSheet {
            return EditVolumeBottomSheet().apply {
                arguments = bundleOf(EXTRA_VOLUME to volume, EXTRA_AVAILABLE to available)
            }
        }
    }
}
