/*
 * Shows a bottom sheet with a seek bar for editing the volume of either the video track or the
 * audio track, set up entirely from the arguments bundle that newInstance builds. Every progress
 * change goes to an EditVolumeCallback, which onAttach takes from the parent fragment or the host
 * context, so the caller can preview the volume live. Save then only confirms with onVolumeApply,
 * while Cancel hands back the original volume through onVolumeDiscard. Touches on the background
 * view are forwarded to the activity and to dispatchEventConsumer.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.SeekBar
import androidx.core.os.bundleOf
import androidx.core.view.updateLayoutParams
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.findMaterialBottomSheet
import com.fenriro.sdk.core.ext.systemStatusBarHeight
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.EditVolumeBottomSheetBinding
import com.fenriro.sdk.veui.ui.music.EditVolumeCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlin.LazyThreadSafetyMode

class EditVolumeV2BottomSheet : BottomSheetDialogFragment(R.layout.edit_volume_bottom_sheet) {
    private val binding by viewBinding(EditVolumeBottomSheetBinding::bind)

    /**
     * Sheet height in pixels, used as both the peek height and the background view height, and 0
     * when absent. Like the other arguments it is read on first use, so it needs the bundle that
     * newInstance sets, because requireArguments throws otherwise.
     */
    private val maxHeight: Int by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getInt(MAX_HEIGHT, 0)
    }

    /**
     * True edits the video volume and false the audio volume. It picks the title string and is
     * sent back with every volume and discard callback.
     */
    private val isVideo: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getBoolean(EDIT_VIDEO_VOLUME, true)
    }

    /**
     * Throws if the bundle lacks the params. originalVolume seeds the seek bar and is the value
     * Cancel hands back, and originalAvailable decides whether the seek bar is enabled.
     */
    private val volumeParams by lazy(LazyThreadSafetyMode.NONE) {
        requireNotNull(requireArguments().getParcelable<AdvancedAudioVolumeParams>(EXTRA_VOLUME_PARAMS))
    }

    /**
     * Null until onAttach resolves it, or when no receiver is found. Every call site uses safe
     * calls, so events are then silently dropped.
     */
    private var callback: EditVolumeCallback? = null

    // receives touch events dispatched outside the sheet
    internal var dispatchEventConsumer: (MotionEvent) -> Unit = {}

    private val seekbarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        // Also runs when progress is set in code, as in initViews, with fromUser false. The
        // callback therefore also receives the initial volume whenever it differs from the bar's
        // current value.
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            updateValue(progress)
            callback?.onEditVolumeChangeInProgress(fromUser)
            callback?.onVolumeChanged(progress, isVideo)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit

        override fun onStopTrackingTouch(seekBar: SeekBar?) = Unit
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        @Suppress("LocalVariableName")
        val _dialog = object : BottomSheetDialog(requireContext(), theme) {
            @SuppressLint("MissingSuperCall")
            @Deprecated("Deprecated in Java")
            override fun onBackPressed() {
                close()
            }
        }
        // Behavior is configured on show, once the material sheet view can be found. The sheet
        // peeks at maxHeight, starts collapsed, cannot be dragged and is not cancelled by outside
        // taps, so it closes through the buttons or back press.
        _dialog.setOnShowListener {
            _dialog.findMaterialBottomSheet()?.let { sheet ->
                val behavior = BottomSheetBehavior.from(sheet)
                behavior.peekHeight = maxHeight
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED

                behavior.isDraggable = false
                _dialog.setCanceledOnTouchOutside(false)
            }
        }
        return _dialog
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parent = parentFragment
        val host = getContext()
        // a missing context yields no callback
        callback = when {
            parent is EditVolumeCallback -> parent
            host == null || host is EditVolumeCallback -> host
            else -> {
                if (getContext() == null) {
                    SdkLogger.error(this::class.java.simpleName, "Fragment not attached to host")
                } else {
                    SdkLogger.error(
                        this::class.java.simpleName,
                        "Can not get ${EditVolumeCallback::class.java.simpleName} callback"
                    )
                }
                null
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SdkLogger.debug(TAG, "Open with params = $volumeParams")
        initViews()

        // Sets the label directly, because assigning progress equal to the bar's current value
        // does not fire the seek bar listener.
        updateValue(volumeParams.originalVolume)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initViews() {
        // Removes the dimming so the content behind the sheet stays visible.
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        with(binding) {
            // setup sheet size
            with(backgroundView) {
                updateLayoutParams<ViewGroup.LayoutParams> {
                    height = maxHeight
                }
                // The event is moved down by systemStatusBarHeight in place before forwarding, so
                // dispatchEventConsumer also receives the shifted coordinates.
                setMotionEventListener { event ->
                    // dispatch events to Activity
                    event.setLocation(event.x, event.y + systemStatusBarHeight)

                    requireActivity().dispatchTouchEvent(event)
                    dispatchEventConsumer(event)
                }
            }

            // Apply sends no value, because the chosen volume was already delivered through
            // onVolumeChanged while dragging.
            saveButton.setOnClickListener {
                callback?.onVolumeApply()
                close()
            }

            cancelButton.setOnClickListener {
                // Hands back originalVolume and the track kind so the receiver can undo the
                // changes that were previewed live.
                callback?.onVolumeDiscard(volumeParams.originalVolume, isVideo)
                close()
            }

            editVolumeTypeView.setText(
                getString(if (isVideo) R.string.edit_volume_video else R.string.edit_volume_audio)
            )
            // Consumes every touch on the container, so those touches stop here and are not
            // handled further.
            containerView.setOnTouchListener { v, event -> true }
            // The listener must be attached before progress is assigned, or the initial value
            // would not reach the callback.
            volumeSeekbar.setOnSeekBarChangeListener(seekbarChangeListener)
            volumeSeekbar.progress = volumeParams.originalVolume
            volumeSeekbar.isEnabled = volumeParams.originalAvailable
        }
    }

    private fun updateValue(progress: Int) {
        SdkLogger.debug(TAG, "Update value = $progress")
        binding.volumeValueTV.text = progress.toString()
    }

    private fun close() {
        dialog?.dismiss()
    }

    companion object {

        /**
         * This is the way to create the sheet, because the lazy properties read every value from
         * these arguments.
         */
        @JvmStatic
        fun newInstance(
            maxHeight: Int,
            isVideo: Boolean,
            volumeParams: AdvancedAudioVolumeParams
        ): EditVolumeV2BottomSheet {
            return EditVolumeV2BottomSheet().apply {
                arguments = bundleOf(
                    MAX_HEIGHT to maxHeight,
                    EDIT_VIDEO_VOLUME to isVideo,
                    EXTRA_VOLUME_PARAMS to volumeParams,
                )
            }
        }

        //region === Arguments ===
        private const val MAX_HEIGHT = "MAX_HEIGHT"
        private const val EDIT_VIDEO_VOLUME = "EDIT_VIDEO_VOLUME"
        private const val EXTRA_VOLUME_PARAMS = "EXTRA_VOLUME_PARAMS"
        //endregion

        const val TAG = "EditVolumeV2"
    }
}
