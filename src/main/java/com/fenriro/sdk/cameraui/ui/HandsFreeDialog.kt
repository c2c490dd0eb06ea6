/*
 * Shows a bottom sheet where the user picks a countdown timer and, in video mode, a requested
 * recording duration on a timeline before hands-free recording starts. onViewCreated builds the
 * timer picker, sets the timeline's visibility from the record mode, takes the timeline bounds
 * from the CameraViewModel shared with the activity, wires the record button, and then applies the
 * timer selection and the duration already recorded. Labels above the timeline are placed from the
 * timeline's hit rect plus durationToPosition. This happens at once if the view is already laid
 * out, or otherwise in a one-shot layout listener. Tapping record dismisses the sheet and posts
 * the countdown start to a Handler. Destroying the view resets the view model's state.
 */
package com.fenriro.sdk.cameraui.ui

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.data.TimerEntry
import com.fenriro.sdk.cameraui.databinding.FragmentHandsFreeBinding
import com.fenriro.sdk.cameraui.ui.widget.ItemPickerView
import com.fenriro.sdk.cameraui.ui.widget.VideoDurationTimeline
import com.fenriro.sdk.cameraui.ui.widget.setChangeCallback
import com.fenriro.sdk.cameraui.ui.widget.setOnActionCallback
import com.fenriro.sdk.cameraui.ui.widget.setRecordedDurationMs
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.ui.ext.layoutInflater
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.concurrent.TimeUnit
import kotlin.math.max
import androidx.core.view.ViewCompat
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.qualifier.named

class HandsFreeDialog : BottomSheetDialogFragment(R.layout.fragment_hands_free) {

    companion object {
        /**
         * Tag under which the dialog can be shown and looked up by the fragment manager.
         */
        internal const val TAG = "HandsFreeDialog"

        @JvmStatic
        fun newInstance() = HandsFreeDialog()
    }

    /**
     * Binds against requireView(), so the binding is only valid while the fragment has a view; the
     * second lambda does nothing.
     */
    private val binding: FragmentHandsFreeBinding by viewBinding(
        { fragment: Fragment -> FragmentHandsFreeBinding.bind(fragment.requireView()) },
        {},
    )
    /**
     * Resolved from Koin by qualifier on first use; it formats the max, min and current duration
     * labels of the timeline.
     */
    private val timelineDurationFormatter: DurationFormatter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get(
            DurationFormatter::class,
            named("handsFreeTimelineDurationFormatter"),
            null,
        )
    }
    /**
     * Resolved the same way under another qualifier; it formats only the text of the timer picker
     * items.
     */
    private val timerDurationFormatter: DurationFormatter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get(
            DurationFormatter::class,
            named("handsFreeTimerDurationFormatter"),
            null,
        )
    }
    // view model shared with the hosting activity
    @OptIn(KoinInternalApi::class)
    private val cameraViewModel: CameraViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // Built against the activity's viewModelStore, so first access needs the fragment to be
        // attached; the NONE lazy mode assumes access from one thread only.
        resolveViewModel(
            CameraViewModel::class,
            requireActivity().viewModelStore,
            extras = defaultViewModelCreationExtras,
            qualifier = null,
            scope = getKoinScope(),
            parameters = null,
        )
    }
    // temp rectangle to calculate views
    private val timelineRect = Rect()
    /**
     * Created with no looper argument, so posted work runs on the looper of the thread that
     * constructed the dialog.
     */
    private val handler = Handler()

    private fun initDialogType() = binding.run {
        // A null LiveData value counts as not video mode, which hides all timeline controls.
        val isVideoMode = cameraViewModel.cameraRecordMode.value?.peekContent() == RecordMode.Video

        // Timeline related controls are shown only in video mode
        handsFreeTimelineGroup.visibility = if (isVideoMode) View.VISIBLE else View.GONE
        // setRecordedDuration and updatePositionLabel read handsFreeTimelineGroup's visibility, so
        // this must run before observeData.
        handsFreeTimelineCurrentDuration.visibility = if (isVideoMode) View.VISIBLE else View.GONE
        handsFreeTimelineMinDuration.visibility = if (isVideoMode) View.VISIBLE else View.GONE
    }

    private fun initStartButton() = binding.run {
        // The same limit as setRecordedDuration: with max 60000 and min 3000, recordings up to
        // 57000 ms may start, while 58000 ms shows the snackbar instead.
        handsFreeRecordButton.setOneFirePerIntervalClickListener {
            if (
                cameraViewModel.videoRecordingTimeline.recordedDurationMs() <=
                handsFreeTimeline.maxDurationMs - handsFreeTimeline.minDurationMs
            ) {
                dismiss()

                // Read before posting, so the posted block does not touch the binding, which may
                // no longer be valid once dismiss() has torn the view down.
                val requestedDurationMs = handsFreeTimeline.requestedDurationMs
                handler.post {
                    cameraViewModel.sendStartRecordingWithCountdown(
                        totalRequestedDurationMs = requestedDurationMs,
                    )
                }
            } else {
                // The message shows the maximum total duration as a float number of seconds, e.g.
                // 60000 ms becomes 60.0.
                dialog?.window?.decorView?.showSnackbar(
                    anchor = binding.snackbarAnchor,
                    text = getString(
                        R.string.err_no_time_left,
                        TimeUnit.MILLISECONDS.toSeconds(cameraViewModel.maxRecordedTotalVideoDurationsMs).toFloat()
                    ),
                    length = 0,
                )
            }
        }
    }

    private fun initTimeLabels() = binding.run {
        // Only the max label is set here; setRecordedDuration and updatePositionLabel fill in the
        // min and current labels.
        handsFreeTimelineMaxDuration.text = timelineDurationFormatter.format(durationMs = handsFreeTimeline.maxDurationMs)
    }

    private fun initTimeline() = binding.run {
        handsFreeTimeline.run {
            setOnActionCallback(object : VideoDurationTimeline.ActionCallback {
                override fun onRequestedDurationChanged(requestedDurationMs: Long) {
                    // Fires on every change of the requested duration, so the current label
                    // follows the user's selection.
                    updatePositionLabel(requestedDurationMs = requestedDurationMs)
                }
            })

            // Both bounds come from the view model and must be set before observeData, which
            // derives the limit and label positions from them.
            minDurationMs = cameraViewModel.minRecordedChunkVideoDurationMs
            maxDurationMs = cameraViewModel.maxRecordedTotalVideoDurationsMs
        }
    }

    private fun initTimer() = binding.run {
        handsFreeTimerItemsParent.run {
            // Inflates one TextView per timer state without attaching it. The tag keeps the entry,
            // so both the selection callback and setSelectedByTag can map between view and entry.
            val sources = cameraViewModel.timerStateProvider.timerStates.map { timerSource ->
                (requireContext()
                    .layoutInflater
                    .inflate(
                        R.layout.item_timer_entry,
                        handsFreeTimerItemsParent,
                        false,
                    ) as TextView)
                    .apply {
                        tag = timerSource

                        text = timerDurationFormatter.format(durationMs = timerSource.durationMs)
                    }
            }

            setItems(sources)
            clipToOutline = true
            // The cast throws if an item's tag is not a TimerEntry, which holds for the items
            // built above.
            setChangeCallback(object : ItemPickerView.ActionCallback {
                override fun onSelectionChanged(view: View) {
                    cameraViewModel.setTimerState(
                        state = view.tag as TimerEntry
                    )
                }
            })
        }
    }

    private fun observeData() = cameraViewModel.run {
        // Observed with viewLifecycleOwner, so the picker selection tracks the view model only
        // while this view exists.
        timerStateData.nonNull()
            .observe(viewLifecycleOwner) { timerEntry ->
                binding.handsFreeTimerItemsParent.setSelectedByTag(timerEntry)
            }
        // Applied once at creation; later changes to the recorded duration are not observed here.
        setRecordedDuration(
            recordedDurationMs = videoRecordingTimeline.recordedDurationMs()
        )
    }

    private fun setRecordedDuration(recordedDurationMs: Long) = binding.run {
        val maxDurThresholdMs = handsFreeTimeline.maxDurationMs - handsFreeTimeline.minDurationMs
        // True once the recorded time leaves less than one minimum chunk, e.g. 58000 > 60000 −
        // 3000.
        val isContentMoreThenMaxDur = recordedDurationMs > maxDurThresholdMs

        // Processing the case when the recorded video exceeds the limit
        handsFreeTimeline.isEnabled = !isContentMoreThenMaxDur
        handsFreeRecordButton.isActivated = !isContentMoreThenMaxDur
        // These labels show only in video mode and while there is still room to record.
        handsFreeTimelineCurrentDuration.visibility =
            if (handsFreeTimelineGroup.visibility == View.VISIBLE && !isContentMoreThenMaxDur) View.VISIBLE else View.GONE
        handsFreeTimelineMinDuration.visibility =
            if (handsFreeTimelineGroup.visibility == View.VISIBLE && !isContentMoreThenMaxDur) View.VISIBLE else View.GONE

        handsFreeTimeline.setRecordedDurationMs(recordedDurationMs = recordedDurationMs)
        // With min 3000, a recorded time of 1200 ms shows 3000, while 8000 ms shows 8000.
        handsFreeTimelineMinDuration.text = timelineDurationFormatter.format(
            // Show at least the min duration if the recorded duration is shorter
            durationMs = max(
                handsFreeTimeline.minDurationMs,
                recordedDurationMs,
            )
        )

        // update position
        if (ViewCompat.isLaidOut(handsFreeTimeline) && !handsFreeTimeline.isLayoutRequested) {
            // Hit rect is in parent coordinates, so it lines up with the labels' x positions.
            handsFreeTimeline.getHitRect(timelineRect)

            // anchorPoint - center of `current duration` label and min_duration
            val halfLabelWidth = handsFreeTimelineMinDuration.width / 2f
            // Left edge + position − half label width centres the label on that point, then it is
            // clamped inside the timeline. E.g. left 40, label width 60 and position 200 give 210,
            // kept within [40, right − 60].
            val labelX = (timelineRect.left - halfLabelWidth +
                    handsFreeTimeline.durationToPosition(
                        durationMs = max(
                            handsFreeTimeline.minDurationMs,
                            recordedDurationMs - handsFreeTimeline.minDurationMs
                        )
                    )).coerceIn(
                        timelineRect.left.toFloat(),
                        (timelineRect.right - 2 * halfLabelWidth)
                    )

            handsFreeTimelineMinDuration.x = labelX
        } else {
            // Runs once on the next layout, when widths and hit rect are valid, then repeats the
            // placement above.
            handsFreeTimeline.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removed first so the listener fires only once per call.
                    v.removeOnLayoutChangeListener(this)

                    handsFreeTimeline.getHitRect(timelineRect)

                    // anchorPoint - center of `current duration` label and min_duration
                    val halfLabelWidth = handsFreeTimelineMinDuration.width / 2f
                    val labelX = (timelineRect.left - halfLabelWidth +
                            handsFreeTimeline.durationToPosition(
                                durationMs = max(
                                    handsFreeTimeline.minDurationMs,
                                    recordedDurationMs - handsFreeTimeline.minDurationMs
                                )
                            )).coerceIn(
                                timelineRect.left.toFloat(),
                                (timelineRect.right - 2 * halfLabelWidth)
                            )

                    handsFreeTimelineMinDuration.x = labelX
                }
            })
        }
    }

    private fun updatePositionLabel(requestedDurationMs: Long) = binding.run {
        // Outside video mode there is no label to place.
        if (handsFreeTimelineGroup.visibility != View.VISIBLE) return@run

        handsFreeTimelineCurrentDuration.text = timelineDurationFormatter.format(durationMs = requestedDurationMs)

        if (ViewCompat.isLaidOut(handsFreeTimelineCurrentDuration) && !handsFreeTimelineCurrentDuration.isLayoutRequested) {
            handsFreeTimeline.getHitRect(timelineRect).also {
                // A zero-size hit rect means the timeline has no usable geometry yet, so the label
                // is left where it is.
                if (timelineRect.isEmpty) {
                    return@run
                }
            }

            // anchorPoint - center of `current duration` label and `selected duration`
            val halfLabelWidth = handsFreeTimelineCurrentDuration.width / 2f
            // Maps requested − min, whereas setRecordedDuration maps max(min, recorded − min), so
            // the two labels use different offsets.
            val labelX = (timelineRect.left - halfLabelWidth +
                    handsFreeTimeline.durationToPosition(
                        durationMs = requestedDurationMs - handsFreeTimeline.minDurationMs
                    )).coerceIn(
                        timelineRect.left.toFloat(),
                        (timelineRect.right - 2 * halfLabelWidth)
                    )

            handsFreeTimelineCurrentDuration.x = labelX
            // Fades the min label by the gap between its right edge and the current label, in
            // units of its width. E.g. min x 40, width 60, labelX 130 gives (130 − 40 − 60) / 60 =
            // 0.5.
            handsFreeTimelineMinDuration.alpha = if (handsFreeTimelineCurrentDuration.visibility == View.VISIBLE) {
                (labelX - handsFreeTimelineMinDuration.x - handsFreeTimelineMinDuration.width) / handsFreeTimelineMinDuration.width
            } else {
                1f
            }

            // Same for the max label: the gap between the current label's right edge and the max
            // label, divided by the max label's width.
            handsFreeTimelineMaxDuration.alpha = if (handsFreeTimelineCurrentDuration.visibility == View.VISIBLE) {
                (handsFreeTimelineMaxDuration.x - labelX - handsFreeTimelineCurrentDuration.width) / handsFreeTimelineMaxDuration.width
            } else {
                1f
            }
        } else {
            // Deferred like setRecordedDuration's; placement waits for the current label's next
            // layout.
            handsFreeTimelineCurrentDuration.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)

                    handsFreeTimeline.getHitRect(timelineRect).also {
                        if (timelineRect.isEmpty) {
                            // Returns only from this callback, since the listener has already been
                            // removed.
                            return@onLayoutChange
                        }
                    }

                    // anchorPoint - center of `current duration` label and `selected duration`
                    val halfLabelWidth = handsFreeTimelineCurrentDuration.width / 2f
                    val labelX = (timelineRect.left - halfLabelWidth +
                            handsFreeTimeline.durationToPosition(
                                durationMs = requestedDurationMs - handsFreeTimeline.minDurationMs
                            )).coerceIn(
                                timelineRect.left.toFloat(),
                                (timelineRect.right - 2 * halfLabelWidth)
                            )

                    handsFreeTimelineCurrentDuration.x = labelX
                    handsFreeTimelineMinDuration.alpha = if (handsFreeTimelineCurrentDuration.visibility == View.VISIBLE) {
                        (labelX - handsFreeTimelineMinDuration.x - handsFreeTimelineMinDuration.width) / handsFreeTimelineMinDuration.width
                    } else {
                        1f
                    }

                    handsFreeTimelineMaxDuration.alpha = if (handsFreeTimelineCurrentDuration.visibility == View.VISIBLE) {
                        (handsFreeTimelineMaxDuration.x - labelX - handsFreeTimelineCurrentDuration.width) / handsFreeTimelineMaxDuration.width
                    } else {
                        1f
                    }
                }
            })
        }
    }

    /**
     * Runs on every view teardown, including the dismiss that follows a tap on record.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        // clear state of cameraViewModel
        cameraViewModel.resetState()
    }

    override fun onStart() {
        super.onStart()

        // Places the current label for the initially requested duration, either at once or after
        // the next layout.
        updatePositionLabel(requestedDurationMs = binding.handsFreeTimeline.requestedDurationMs)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The order matters: dialog type sets visibility, and the timeline bounds must exist
        // before the labels and observeData use them.
        initTimer()

        initDialogType()

        initTimeline()
        initTimeLabels()

        initStartButton()

        observeData()
    }
}
