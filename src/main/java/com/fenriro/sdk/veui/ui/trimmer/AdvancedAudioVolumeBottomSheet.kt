/*
 * A bottom sheet with two seek bars, one for the original audio volume and one for the additional
 * audio volume, starting from the AdvancedAudioVolumeParams that newInstance puts into the
 * arguments. Each slider move is sent at once to a host callback resolved in onAttach, along with
 * drag start and stop events. Done reports apply. The close button or a cancel reports discard
 * with the starting volumes, so the host can restore them. Views are wired in the dialog's show
 * listener after the sheet is sized. The binding is cleared in onDestroyView and the callback in
 * onDetach.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentAdvancedAudioVolumeBottomSheetBinding
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

internal class AdvancedAudioVolumeBottomSheet : BottomSheetDialogFragment() {

    companion object {
        const val TAG = "AdvancedAudioVolume"

        private const val EXTRA_DIALOG_HEIGHT = "EXTRA_DIALOG_HEIGHT"
        private const val EXTRA_VOLUME_PARAMS = "EXTRA_VOLUME_PARAMS"

        /**
         * A dialogHeight of 0 or less makes onCreateDialog fall back to the sheet's measured
         * height.
         */
        fun newInstance(
            dialogHeight: Int = 0,
            params: AdvancedAudioVolumeParams,
        ) = AdvancedAudioVolumeBottomSheet().apply {
            arguments = bundleOf(
                EXTRA_DIALOG_HEIGHT to dialogHeight,
                EXTRA_VOLUME_PARAMS to params,
            )
        }
    }

    interface AdvancedAudioVolumeCallback {
        fun onAdvancedOriginalVolumeChanged(volume: Int)
        fun onAdvancedAdditionalVolumeChanged(volume: Int)
        /**
         * A null argument means that track was unavailable when the sheet opened, so there is
         * nothing to restore for it.
         */
        fun onAdvancedVolumeDiscard(previousOriginalVolume: Int?, previousAdditionalVolume: Int?)
        fun onAdvancedVolumeApply()
        fun onVolumeChangeInProgress(isInProgress: Boolean)
    }

    /**
     * Read from the arguments on first use; a missing key yields 0, which means "use measured
     * height".
     */
    private val maxDialogHeight by lazy(LazyThreadSafetyMode.NONE) { requireArguments().getInt(EXTRA_DIALOG_HEIGHT) }

    private val volumeParams by lazy(LazyThreadSafetyMode.NONE) {
        // Uses the untyped getParcelable overload; if the params are absent, the first access
        // throws instead of running with defaults.
        @Suppress("DEPRECATION")
        requireArguments().getParcelable<AdvancedAudioVolumeParams>(EXTRA_VOLUME_PARAMS)
            ?: throw IllegalArgumentException("Required value was null.")
    }
    private var binding: FragmentAdvancedAudioVolumeBottomSheetBinding? = null
    private var callback: AdvancedAudioVolumeCallback? = null

    /**
     * Assigning progress here raises onProgressChanged only when a listener is attached. initViews
     * calls this before attaching listeners, so restoring the initial values is not echoed to the
     * callback.
     */
    private fun handleControlsState() {
        binding?.apply {
            with(recordedVideoVolumeSeekBar) {
                isEnabled = volumeParams.originalAvailable
                recordedVideoVolumeValue.isEnabled = volumeParams.originalAvailable
                recordedVideoVolumeTitle.isEnabled = volumeParams.originalAvailable
                progress = volumeParams.originalVolume
            }
            showVolumeText(recordedVideoVolumeValue, volumeParams.originalVolume)

            with(externalVideoVolumeSeekBar) {
                isEnabled = volumeParams.additionalAvailable
                externalVideoVolumeValue.isEnabled = volumeParams.additionalAvailable
                externalVideoVolumeTitle.isEnabled = volumeParams.additionalAvailable
                progress = volumeParams.additionalVolume
            }
            showVolumeText(externalVideoVolumeValue, volumeParams.additionalVolume)
        }
    }

    private fun initViews() {
        handleControlsState()

        binding?.apply {
            // Discard carries the volumes the sheet opened with. For example, with
            // additionalAvailable false, previousAdditionalVolume is null.
            volumeCloseButton.setOneFirePerIntervalClickListener {
                callback?.onAdvancedVolumeDiscard(
                    previousOriginalVolume = volumeParams.originalVolume.takeIf { volumeParams.originalAvailable },
                    previousAdditionalVolume = volumeParams.additionalVolume.takeIf { volumeParams.additionalAvailable }
                )
                dismiss()
            }
            volumeDoneButton.setOneFirePerIntervalClickListener {
                // No volumes are passed on apply, because every change was already pushed to the
                // callback live.
                callback?.onAdvancedVolumeApply()
                dismiss()
            }

            // fromUser is ignored, so any later programmatic progress change also reaches the
            // callback.
            recordedVideoVolumeSeekBar.setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {

                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean,
                ) {
                    showVolumeText(binding?.recordedVideoVolumeValue, progress)
                    callback?.onAdvancedOriginalVolumeChanged(progress)
                }

                // Start and stop bracket a drag, letting the host tell continuous dragging from a
                // settled value.
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    callback?.onVolumeChangeInProgress(true)
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    callback?.onVolumeChangeInProgress(false)
                }

            })

            externalVideoVolumeSeekBar.setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {

                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean,
                ) {
                    showVolumeText(binding?.externalVideoVolumeValue, progress)
                    callback?.onAdvancedAdditionalVolumeChanged(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    callback?.onVolumeChangeInProgress(true)
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    callback?.onVolumeChangeInProgress(false)
                }
            })
        }
    }

    /**
     * Formats the volume as the only argument of number_percent. A null view, such as after
     * onDestroyView, is skipped.
     */
    private fun showVolumeText(view: TextView?, volume: Int) {
        view?.text = getString(R.string.number_percent, volume)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The parent fragment takes priority over the host context. If neither implements the
        // callback, it stays null and every event is silently dropped.
        callback = when {
            parentFragment is AdvancedAudioVolumeCallback ->
                parentFragment as AdvancedAudioVolumeCallback

            this.context is AdvancedAudioVolumeCallback ->
                this.context as AdvancedAudioVolumeCallback

            else -> {
                val tag = this::class.java.simpleName
                if (this.context == null) {
                    SdkLogger.error(tag, "Fragment not attached to host")
                } else {
                    val callback = AdvancedAudioVolumeCallback::class.java.simpleName
                    SdkLogger.error(tag, "Can not get $callback callback")
                }
                null
            }
        }
    }

    /**
     * With outside taps disabled and dragging off, this is reached from cancel actions such as
     * back. The buttons use dismiss(), which does not come here, so discard is not reported twice.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)

        callback?.onAdvancedVolumeDiscard(
            previousOriginalVolume = volumeParams.originalVolume.takeIf { volumeParams.originalAvailable },
            previousAdditionalVolume = volumeParams.additionalVolume.takeIf { volumeParams.additionalAvailable }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentAdvancedAudioVolumeBottomSheetBinding.inflate(
            inflater,
            container,
            false
        )
        return binding?.root
    }

    /**
     * Nulling the binding makes the `binding?` reads in the listeners harmless no-ops after the
     * view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        binding = null
    }

    override fun onDetach() {
        // Cleared before super so no event reaches a host the sheet is leaving.
        callback = null
        super.onDetach()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        val dialog = BottomSheetDialog(requireContext(), theme)
        dialog.setCanceledOnTouchOutside(false)
        // Sizing happens once the dialog is shown, because the sheet container can only be found
        // and measured then.
        dialog.setOnShowListener {
            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
            bottomSheet?.let {
                // For example, maxDialogHeight 800 gives a sheet 800 px tall with peek 800; 0
                // keeps the measured height. A peek equal to the full height shows the whole sheet
                // without dragging.
                val bottomSheetHeight =
                    if (maxDialogHeight > 0) maxDialogHeight else bottomSheet.measuredHeight
                it.layoutParams.height = bottomSheetHeight
                it.requestLayout()
                BottomSheetBehavior.from(it).apply {
                    peekHeight = bottomSheetHeight
                    isDraggable = false
                }
            }
            // Wiring views here, not in onCreateView, means the controls are set up only after the
            // dialog is sized and shown.
            initViews()
        }
        return dialog
    }

}
