/*
 * Shows a read-only preview of the edited video: a SurfaceView driven by the view model, a board
 * view that draws object effects at the current player position, a seek bar with position text,
 * and a play button that is visible only while playback is off. The view model holds all state.
 * The fragment sends user input and lifecycle play/pause into it and copies its LiveData back into
 * the views. The surface is prepared in initViews and released in onDestroyView. Next and download
 * go to a host callback found in onAttach.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import android.content.Context
import android.os.Bundle
import android.util.Size
import android.view.View
import android.widget.SeekBar
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentVideoPreviewV2Binding
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.widget.BoardView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class VideoPreviewV2Fragment : SdkBaseFragment(R.layout.fragment_video_preview_v2) {

    /**
     * Implemented by the parent fragment or the hosting context, and looked up in that order in
     * onAttach.
     */
    interface OnActionCallback {

        fun onPreviewNext()

        fun onPreviewDownload()

    }

    companion object {

        const val TAG = "VideoPreviewV2Fragment"

    }

    private val viewModel by viewModel<VideoPreviewV2ViewModel>()
    
    private val binding by viewBinding(FragmentVideoPreviewV2Binding::bind)
    private var actionCallback: OnActionCallback? = null

    /**
     * All board events are no-ops because gestures are turned off in initViews. Only videoSize
     * supplies data, taken from the view model's preferred video size.
     */
    private val boardActionCallback = object : BoardView.OnActionCallback {
        override fun onDelete(effect: ObjectEffect) {
            // nothing to do
        }

        override fun onClick(effect: ObjectEffect?) {
            // nothing to do
        }

        override fun onStartAction(effect: ObjectEffect) {
            // nothing to do
        }

        override fun onMove(
            effect: ObjectEffect,
            coordinatesParams: ObjectEffectCoordinatesParams,
        ) {
            // nothing to do
        }

        override fun onEndAction(
            effect: ObjectEffect,
            coordinatesParams: ObjectEffectCoordinatesParams,
        ) {
            // nothing to do
        }


        override val videoSize: Size get() {
            return viewModel.preferredVideoSize
        }
    }

    private val seekProgressCallback = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            // The percents observer also sets progress, which calls this listener with fromUser
            // false. Seeking only on user drags keeps player updates from feeding back into seeks.
            if (fromUser) {
                viewModel.setVideoProgress(progress)
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            // pause playback while the seek bar is dragged
            viewModel.play(false)
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            // resume playback if it is marked as playing, otherwise stay paused
            if (viewModel.playbackData.value == true) {
                viewModel.play(true)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment wins over the activity context. If neither implements the interface,
        // the callback stays null and next and download clicks do nothing through the safe calls.
        actionCallback = when {
            parentFragment is OnActionCallback -> parentFragment as OnActionCallback
            getContext() is OnActionCallback -> getContext() as OnActionCallback
            else -> {
                val tag = this::class.java.simpleName
                if (getContext() == null) {
                    SdkLogger.error(tag, "Fragment not attached to host")
                } else {
                    SdkLogger.error(
                        tag,
                        "Can not get " + OnActionCallback::class.java.simpleName + " callback"
                    )
                }
                null
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        SdkLogger.debug("VideoEditorV2", "Preview: onDestroyView")

        // Pairs with prepareSurface in initViews, so each created view releases the surface holder
        // it prepared.
        binding.surfaceView.holder.let(viewModel::clearSurface)
    }

    override fun onPause() {
        super.onPause()

        SdkLogger.debug("VideoEditorV2", "Preview: onPause")

        // Together with onResume, playback follows the resumed state. Leaving the screen pauses,
        // and coming back always restarts playback, even if the user had paused it.
        viewModel.play(false)
    }

    override fun onResume() {
        super.onResume()

        SdkLogger.debug("VideoEditorV2", "Preview: onResume")

        viewModel.play(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        SdkLogger.debug("VideoEditorV2", "Preview: onViewCreated")

        // initViews runs first, so the board already has its image loader and callback, and the
        // surface is prepared, before observers deliver their first values.
        initViews()
        observeData()
    }

    private fun observeData() {
        with(binding) {
            viewModel.playerPositionData.nonNull().observe(viewLifecycleOwner) { positionMs ->
                timelineEffectEditorBoardView.setPosition(positionMs)
            }

            viewModel.screenViewportData.observe(viewLifecycleOwner) { screenViewport ->
                timelineEffectEditorBoardView.screenViewport = screenViewport
            }

            viewModel.playerPositionTextData.observe(viewLifecycleOwner) { positionText ->
                playbackTextView.text = positionText
            }

            viewModel.playerPositionPercentsData.observe(viewLifecycleOwner) { percents ->
                playbackSeekbar.progress = percents
            }

            viewModel.effectsData.nonNull().observe(viewLifecycleOwner) { effects ->
                val objectEffects = viewModel.obtainObjectEffects(effects)
                // After new effects are set, the current position is applied again (0 when no
                // position has arrived yet). This way the effects show for the current frame
                // without waiting for the next position update.
                binding.timelineEffectEditorBoardView.setEffects(objectEffects)
                binding.timelineEffectEditorBoardView.setPosition(viewModel.playerPositionData.value ?: 0L)
            }

            // The play button acts as a paused indicator: GONE while playing and VISIBLE
            // otherwise. Tapping the surface toggles playback.
            viewModel.playbackData.observe(viewLifecycleOwner) { isPlaying ->
                playButton.visibility = if (isPlaying) View.GONE else View.VISIBLE
            }
        }
    }

    private fun initViews() {
        with(binding) {
            // The lazy Koin delegate resolves the loader with the fragment's context as a
            // parameter when setImageLoader first reads it.
            val imageLoader by inject<ImageLoader> { parametersOf(requireContext()) }
            timelineEffectEditorBoardView.isGesturesEnabled = false
            timelineEffectEditorBoardView.setImageLoader(imageLoader)
            timelineEffectEditorBoardView.onActionCallback = boardActionCallback

            surfaceView.clipToOutline = true
            surfaceView.setOnClickListener { viewModel.togglePlay() }

            val holder = surfaceView.holder
            viewModel.prepareSurface(holder)

            // Edit and back do the same thing: they pop this preview off the parent's back stack.
            editButton.setOneFirePerIntervalClickListener {
                parentFragmentManager.popBackStack()
            }
            backButton.setOneFirePerIntervalClickListener {
                parentFragmentManager.popBackStack()
            }
            nextButton.setOneFirePerIntervalClickListener {
                actionCallback?.onPreviewNext()
            }
            downloadButton.setOneFirePerIntervalClickListener {
                // Playback is stopped before the host takes over the download flow.
                viewModel.play(false)
                actionCallback?.onPreviewDownload()
            }

            playbackSeekbar.setOnSeekBarChangeListener(seekProgressCallback)
        }
    }


}
