/*
 * Shows a bottom sheet where the user picks a segment of an audio track on a waveform timeline,
 * previews it through the view model, and passes the chosen track with shifted timestamps to a
 * host callback. Arguments arrive as a parcelable through newInstance and are read lazily on first
 * use. Host callbacks are looked up in onAttach, from the parent fragment first and then the
 * context, and are cleared in onDetach. The waveform is requested only after the cut view reports
 * how many blocks fit, and preview playback follows the resume and stop lifecycle.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.FragmentTrackCutBottomSheetBinding
import com.fenriro.sdk.audiobrowser.domain.AudioSource
import com.fenriro.sdk.audiobrowser.ext.toTrackData
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.widget.TrackCutViewModel
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.widget.TrackCutView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import kotlin.LazyThreadSafetyMode

class TrackCutBottomSheet : BottomSheetDialogFragment(R.layout.fragment_track_cut_bottom_sheet), TrackCutView.OnTimeChangeListener,
	TrackCutView.OnLayoutListener {

	companion object {
		const val TAG = "TrackCutBottomSheet"

		private const val BUNDLE_KEY = "EXTRA_TRACK_CUT_ARGS"

		@JvmStatic
		fun newInstance(args: TrackCutArgs): TrackCutBottomSheet = TrackCutBottomSheet().apply {
			arguments = bundleOf(BUNDLE_KEY to args)
			// A non-cancelable dialog ignores outside touches, so the sheet closes only through
			// the close button, apply, or the back-press override in onCreateDialog.
			isCancelable = false
		}
	}

	private var mDismissListener: DismissListener? = null

	private var trackDataHandler: OnMusicTrackHandler? = null

	private val binding: FragmentTrackCutBottomSheetBinding by viewBinding(FragmentTrackCutBottomSheetBinding::bind)

	private val viewModel: TrackCutViewModel by viewModel()

	private val imageLoader: ImageLoader by inject { parametersOf(requireActivity().baseContext) }

	/**
	 * Throws if the sheet was created without newInstance, because the bundle then has no entry
	 * under BUNDLE_KEY. The first read happens in onViewCreated.
	 */
	private val args: TrackCutArgs by lazy(LazyThreadSafetyMode.NONE) {
		return@lazy requireArguments().getParcelable(BUNDLE_KEY)
			?: throw IllegalArgumentException("'parcelable' data must be set!")
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// The parent fragment is checked before the host context, so a parent that implements the
		// handler wins over the activity. If neither implements it, the failure is only logged,
		// and apply will then just dismiss without delivering a track.
		trackDataHandler = when {
			parentFragment is OnMusicTrackHandler -> parentFragment as OnMusicTrackHandler
			getContext() is OnMusicTrackHandler -> getContext() as OnMusicTrackHandler
			getContext() == null -> null.apply {
				SdkLogger.error(this@TrackCutBottomSheet::class.java.simpleName, "Fragment not attached to host")
			}
			else -> null.apply {
				SdkLogger.error(
					this@TrackCutBottomSheet::class.java.simpleName,
					"Can not get ${OnMusicTrackHandler::class.java.simpleName} callback"
				)
			}
		}
		mDismissListener = when {
			parentFragment is DismissListener -> parentFragment as DismissListener
			getContext() is DismissListener -> getContext() as DismissListener
			getContext() == null -> null.apply {
				SdkLogger.error(this@TrackCutBottomSheet::class.java.simpleName, "Fragment not attached to host")
			}
			else -> null.apply {
				SdkLogger.error(
					this@TrackCutBottomSheet::class.java.simpleName,
					"Can not get ${DismissListener::class.java.simpleName} callback"
				)
			}
		}
	}

	override fun onDetach() {
		super.onDetach()
		trackDataHandler = null
		mDismissListener = null
	}

	override fun onDismiss(dialog: DialogInterface) {
		super.onDismiss(dialog)
		// This runs on every dismissal path, including the one that follows applyTrack, so
		// listeners cannot tell an apply from a close.
		mDismissListener?.onTrackCutDismiss()
	}

	override fun onResume() {
		super.onResume()
		// Preview playback resumes on resume and is stopped in onStop, so it does not keep playing
		// while the sheet is hidden.
		viewModel.resumePlayback()
	}

	override fun onStop() {
		super.onStop()
		viewModel.stopPlayback()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// The view model gets the args before initViews registers observers and listeners that
		// call back into it.
		viewModel.prepare(args)
		initViews()
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
		// Back press still closes the sheet although it is not cancelable
		return object : BottomSheetDialog(requireContext(), theme) {
			@Deprecated("Deprecated in Java")
			override fun onBackPressed() = dismiss()
		}
	}

	override fun onTimeSelected(timeMs: Long, rangeMs: Long) {
		// Previews the selection, starting at timeMs and lasting rangeMs.
		viewModel.startPlayback(args.track, timeMs, rangeMs)
	}

	override fun onTimelineScrolled(timeMs: Long) {
		// Any playing preview stops while the timeline is being dragged, and the start label
		// tracks the scrolled position.
		viewModel.stopPlayback()
		binding.timeStart.text = viewModel.durationFormatter.format(timeMs)
	}

	override fun onViewCalculated(blocksNumber: Int) = with(binding) {
		// The waveform is computed for exactly blocksNumber blocks. That count is known only after
		// layout, which is why the request waits for this callback. Null block lists are ignored.
		viewModel.getSoundWave(args.soundRawData, blocksNumber, args.track.durationMs)
		viewModel.waveBlocks
			.observe(viewLifecycleOwner) { blocks: List<Float>? -> blocks?.let { trackCutView.setSoundWave(it) } }
	}

	private fun initViews() = with(binding) {
		trackTitle.text = args.track.title
		trackSubtitle.text = args.track.subtitle
		trackCutClose.setOneFirePerIntervalClickListener { dismiss() }
		trackCutApply.setOneFirePerIntervalClickListener {
			applyTrack(args.track)
		}
		// Requests a 256 by 256 variant of the cover. If loading fails, the default cover resource
		// is shown instead.
		val uri = Uri.parse("${args.track.imageUrl}?w=256&h=256")
		if (uri == Uri.EMPTY) {
			trackCover.setImageResource(args.defaultCoverRes)
		} else {
			imageLoader.loadImage(
				view = trackCover,
				uri = uri,
				placeholderRes = R.drawable.bg_music_library_track_placeholder,
				errorPlaceholderRes = args.defaultCoverRes,
				cornerRadiusPx = resources.getDimensionPixelSize(R.dimen.music_library_track_image_rounding)
			)
		}

		trackDuration.text = String.format(
			getString(com.fenriro.sdk.core.ui.R.string.track_cut_duration_format),
			viewModel.durationFormatter.format(args.track.durationMs)
		)
		viewModel.trackCurrentPosition.observe(viewLifecycleOwner) { newPos ->
			trackCutView.setPlaybackPosition(newPos)
		}
		// The cut view needs both durations before it can size the selectable range on the
		// timeline.
		trackCutView.setDurations(args.track.durationMs, args.videoDurationMs)
		trackCutView.setTimeChangeListener(this@TrackCutBottomSheet)
		trackCutView.setLayoutListener(this@TrackCutBottomSheet)
	}

	/**
	 * Example: with fromPositionMs 5000, a picked start of 2000 and an end of 12000, the result is
	 * fromMs 7000 and toMs 17000. With an end of 0, the result is fromMs 7000 and toMs 0.
	 */
	private fun applyTrack(track: AudioSource) {
		// The start and end timestamps are shifted by args.fromPositionMs on top of the range picked
		// in this sheet. An end of 0, before any range is picked, means no end and stays 0.
		trackDataHandler?.handleMusicTrack(
			track.toTrackData().copy(
				fromMs = args.fromPositionMs + viewModel.startPlaybackTimestamp,
				toMs = if (viewModel.endPlaybackTimestamp == 0L) 0L else args.fromPositionMs + viewModel.endPlaybackTimestamp
			)
		)
		// Dismissing here also fires DismissListener through onDismiss.
		dismiss()
	}

	/**
	 * Implemented by the parent fragment or the host context, and notified whenever the sheet is
	 * dismissed.
	 */
	fun interface DismissListener {
		fun onTrackCutDismiss()
	}
}
