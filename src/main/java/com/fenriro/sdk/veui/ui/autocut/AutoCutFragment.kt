/*
 * Drives the AutoCut screen by collecting screen states from the activity-shared view model and
 * showing the matching view group for each one. While loading, it runs a looping shrink-spin-fade
 * animation on a video thumbnail and shows progress text. When themes arrive, it fills a
 * horizontal list whose taps apply a theme through the view model. The Done button saves the
 * chosen theme, then either goes back or hands the current videos to the host callback. The video
 * list must be in the arguments before onCreate, and the preview surface holder is prepared in
 * onViewCreated and released in onDestroyView. The animator set and the progress-collection job
 * are replaced on each Loading state and cleared when loading ends or the view is destroyed.
 */
package com.fenriro.sdk.veui.ui.autocut

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.ext.addSystemWindowMargins
import com.fenriro.sdk.core.ui.ext.doOnApplyWindowInsets
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.stopIfRunning
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentAutocutBinding
import com.fenriro.sdk.veui.domain.EditorAlertType
import com.fenriro.sdk.veui.ui.PlayState
import java.lang.ref.WeakReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

/**
 * Screen where the user picks an AutoCut theme for the selected videos.
 * AutoCut has 4 different states: Loading, Presenting (for users to choose a theme), Restoring, and Error.
 * */
internal class AutoCutFragment : Fragment(R.layout.fragment_autocut), AutoCutProgressDialog.Callback {

    /**
     * Koin's sharedViewModel scopes this to the host activity, so other fragments of the same
     * activity get the same instance.
     */
    private val viewModel: AutoCutViewModel by sharedViewModel()
    /**
     * Koin builds the loader with this fragment passed as its construction parameter.
     */
    private val imageLoader: ImageLoader by inject { parametersOf(this) }
    private val binding by viewBinding(FragmentAutocutBinding::bind)
    /**
     * Created on first access in setupViews; a tap on a theme goes straight to
     * viewModel.applyTheme.
     */
    private val themesAdapter: AutoCutThemeAdapter by lazy {
        AutoCutThemeAdapter(viewModel::applyTheme, imageLoader)
    }

    //true if you open AutoCut from the Video Editor
    private var isOpenedFromEditor = false

    //animator which allows you to imitate changing images in animation loading mode
    private var animatorSet: AnimatorSet? = null
    /**
     * Collects processing progress only while loading; observeProcessingProgress replaces it and
     * cancelAnimatedProgress cancels and clears it.
     */
    private var processingProgressJob: Job? = null
    /**
     * Set in onAttach and cleared in onDetach; when null, Done outside the editor flow does
     * nothing.
     */
    private var actionCallback: OnActionCallback? = null

    companion object {
        const val TAG = "AutoCut"
        private const val ARG_VIDEO_LIST = "videoList"
        private const val ARG_OPEN_FROM_EDITOR = "isOpenFromEditor"

        /**
         * Builds the only arguments bundle onCreate reads; a fragment created without it fails in
         * onCreate.
         */
        fun newInstance(
            videos: VideoRangeList,
            isOpenFromEditor: Boolean
        ) = AutoCutFragment().apply {
            arguments = bundleOf(
                ARG_VIDEO_LIST to videos,
                ARG_OPEN_FROM_EDITOR to isOpenFromEditor
            )
        }
    }

    /**
     * Main interaction point for interop between AutoCut and Video Editor
     */
    interface OnActionCallback {
        /**
         * Called when user choose and apply AutoCut theme, to return user to Video Editor with choosed videos
         */
        fun onAutoCutOpenEditor(videoRanges: List<VideoRecordRange>)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment is preferred over the host context; when neither implements the
        // callback, an error is logged and the callback stays null.
        actionCallback = when {
            parentFragment is OnActionCallback -> parentFragment as OnActionCallback
            this.context is OnActionCallback -> this.context as OnActionCallback
            else -> {
                if (this.context == null) {
                    SdkLogger.error(this::class.java.simpleName, "Fragment not attached to host")
                } else {
                    SdkLogger.error(this::class.java.simpleName, "Can not get ${OnActionCallback::class.java.simpleName} callback")
                }
                null
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle or key falls back to false, meaning opened outside the editor.
        isOpenedFromEditor = arguments?.getBoolean(ARG_OPEN_FROM_EDITOR) ?: false
        // requireArguments throws when there is no bundle, and requireNotNull throws with the
        // given message when the list is missing, so the view model is never initialised without
        // videos.
        viewModel.init(
            requireNotNull(requireArguments().getParcelable<VideoRangeList>(ARG_VIDEO_LIST)) {
                "'parcelable' data must be set!"
            }.data
        )
    }

    override fun onDetach() {
        super.onDetach()
        // Dropped so the fragment keeps no reference to its former host.
        actionCallback = null
    }

    /**
     * Called by the progress dialog when the user cancels it.
     */
    override fun onLoadingCancel() {
        viewModel.cancelDownloading()
    }

    override fun onStart() {
        super.onStart()
        viewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        viewModel.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applySystemInsets(view)

        // The same holder is passed to releaseResources in onDestroyView, pairing setup and
        // teardown per view.
        viewModel.prepare(binding.autocutVideoPreview.holder)
        setupViews()
        handleScreenState()
        observeEvents()
    }

    /**
     * Called by the progress dialog; routes through the activity's back dispatcher like the back
     * and cancel buttons.
     */
    override fun onBackClicked() {
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cancelAnimatedProgress()
        viewModel.releaseResources(binding.autocutVideoPreview.holder)
        animatorSet?.stopIfRunning()
        animatorSet = null
    }

    /**
     * Customize UI in accordance with insets
     */
    private fun applySystemInsets(view: View) {
        // Only the preview gets system-window margins; the other views keep their layout
        // positions.
        view.doOnApplyWindowInsets { insets ->
            binding.autocutVideoPreview.addSystemWindowMargins(insets)
        }
    }

    /**
     * Setup appropriate UI clicks handling i.e. replay video, choose theme, done, and etc.
     */
    private fun setupViews() {
        binding.apply {
            autocutBackView.setOneFirePerIntervalClickListener {
                activity?.onBackPressedDispatcher?.onBackPressed()
            }
            autocutCancelButton.setOneFirePerIntervalClickListener {
                activity?.onBackPressedDispatcher?.onBackPressed()
            }

            autocutPlayButton.setOneFirePerIntervalClickListener { viewModel.togglePlay() }

            //Action Process to it handle apply theme and open Editor
            autocutDoneButton.setOneFirePerIntervalClickListener {
                // The theme is saved in both branches before navigating, with the flag telling the
                // view model which flow it serves.
                viewModel.saveTheme(isOpenedFromEditor)
                if (isOpenedFromEditor) {
                    activity?.onBackPressedDispatcher?.onBackPressed()
                } else {
                    // Hands over the view model's video list as it is at the moment of the click.
                    actionCallback?.onAutoCutOpenEditor(viewModel.videos.value)
                }
            }

            autocutThemesRecyclerView.layoutManager = LinearLayoutManager(
                context,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            autocutThemesRecyclerView.adapter = themesAdapter
        }
    }

    /**
     * Component that handles screen states for each particular state.
     */
    private fun handleScreenState() {
        // Any state other than PAUSED counts as playing, so the button then shows the pause icon.
        viewModel.playStateData.observe(
            viewLifecycleOwner,
            { state ->
                val isPlaying = state != PlayState.PAUSED
                invalidatePlayState(isPlaying)
            }
        )

        // Bound to the view lifecycle, so collection stops when the view is destroyed;
        // startExecutionTime is local to this coroutine and -1 means no loading is being timed.
        viewLifecycleOwner.lifecycleScope.launch {
            var startExecutionTime = -1L

            viewModel.screenState.collect { state ->
                SdkLogger.debug(TAG, "Received screen state = $state")
                when (state) {
                    /**
                     LOADING mode with process animating image view with transitions to thumbnail of the original video
                     */
                    AutoCutState.Loading -> {
                        // Only the first Loading after a reset records the start, so repeated
                        // Loading emissions do not restart timing: Loading at 1000 ms, Loading
                        // again at 1500 ms, then Presenting at 4000 ms logs 3000.
                        if (startExecutionTime == -1L) {
                            startExecutionTime = SystemClock.elapsedRealtime()
                        }
                        binding.apply {
                            autoCutErrorGroup.isVisible = false
                            presentingGroup.isVisible = false
                            autocutLoadingGroup.isVisible = true
                            autocutLoadingBackground.isVisible = true
                            autocutBackView.isVisible = true
                        }
                        // Each Loading emission restarts the animation; animateImageView stops any
                        // previous set first.
                        animateImageView()
                        // Each Loading emission restarts progress collection; the previous job is
                        // cancelled first, so only one collector runs.
                        observeProcessingProgress()
                    }

                    /**
                     Presenting mode with list of themes to choose from
                     */
                    is AutoCutState.Presenting -> {
                        if (startExecutionTime > -1L) {
                            val processingTime = SystemClock.elapsedRealtime() - startExecutionTime
                            startExecutionTime = -1L
                            SdkLogger.debug(TAG, "=== PROCESSING TIME = $processingTime")
                        }

                        binding.apply {
                            autocutLoadingBackground.isVisible = false
                            autocutLoadingGroup.isVisible = false
                            autoCutErrorGroup.isVisible = false
                            autocutBackView.isVisible = false
                            presentingGroup.isVisible = true

                            // The warning subtitle is hidden only outside the editor flow; from
                            // the editor its visibility is left unchanged.
                            if (!isOpenedFromEditor) {
                                autocutWarningSubtitle.isVisible = false
                            }
                        }

                        themesAdapter.submitList(state.themes)

                        // Playback starts automatically only when the fragment is resumed; a
                        // Presenting state received while merely started leaves playback alone.
                        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                            viewModel.play(true)
                        }

                        // Stops progress text updates; the loading group holding that text is
                        // already hidden above.
                        cancelAnimatedProgress()
                    }

                    is AutoCutState.Restoring -> {
                        // Same timing log as Presenting; unlike Presenting, this state neither
                        // autoplays nor changes the warning subtitle.
                        if (startExecutionTime > -1L) {
                            val processingTime = SystemClock.elapsedRealtime() - startExecutionTime
                            startExecutionTime = -1L
                            SdkLogger.debug(TAG, "=== PROCESSING TIME = $processingTime")
                        }

                        binding.apply {
                            autocutLoadingBackground.isVisible = false
                            autocutLoadingGroup.isVisible = false
                            autoCutErrorGroup.isVisible = false
                            autocutBackView.isVisible = false
                            presentingGroup.isVisible = true
                        }

                        themesAdapter.submitList(state.themes)
                        cancelAnimatedProgress()
                    }

                    AutoCutState.Error -> {
                        // Resets the timer so the next Loading after a retry is timed from its own
                        // start.
                        startExecutionTime = -1L
                        animatorSet?.stopIfRunning()
                        animatorSet = null
                        binding.apply {
                            autocutLoadingGroup.isVisible = false
                            presentingGroup.isVisible = false
                            autocutLoadingBackground.isVisible = true
                            autoCutErrorGroup.isVisible = true
                            autocutBackView.isVisible = true

                            // Re-set on every Error emission, replacing the earlier listener;
                            // retry goes through viewModel.restart.
                            autocutErrorButton.setOneFirePerIntervalClickListener {
                                viewModel.restart()
                            }
                        }
                        cancelAnimatedProgress()
                    }
                }
            }
        }
    }

    private fun invalidatePlayState(play: Boolean) {
        if (play) {
            binding.autocutPlayButton.setImageResource(R.drawable.ic_player_action_pause)
        } else {
            binding.autocutPlayButton.setImageResource(R.drawable.ic_player_action_play)
        }
    }

    private fun observeEvents() {
        // Each of these observers acts only when contentIfNotHandled yields a non-null value;
        // showNow adds the dialog synchronously to the child fragment manager.
        viewModel.showLoadingDialog.observe(viewLifecycleOwner) { event ->
            event?.contentIfNotHandled?.let {
                AutoCutProgressDialog.newInstance(isOpenedFromEditor)
                    .showNow(childFragmentManager, "AutoCutProgressDialog")
            }
        }
        viewModel.showTryAgainDialog.observe(viewLifecycleOwner) { event ->
            event?.contentIfNotHandled?.let {
                // Only the confirm action does work, by retrying the theme; the two other actions
                // are empty, and the context is passed weakly and may be null.
                viewModel.confirmationDialogProvider.show(
                    WeakReference(context),
                    childFragmentManager,
                    EditorAlertType.TRY_AGAIN_AUTO_CUT,
                    false,
                    { viewModel.retryTheme() },
                    {},
                    {}
                )
            }
        }
        viewModel.scrollAutoCutThemePosition.observe(viewLifecycleOwner) { event ->
            event?.contentIfNotHandled?.let {
                // Scrolls the theme list to the position carried by the event.
                binding.autocutThemesRecyclerView.scrollToPosition(it)
            }
        }
    }

    private fun observeProcessingProgress() {
        processingProgressJob?.cancel()
        processingProgressJob = viewLifecycleOwner.lifecycleScope.launch {
            viewModel.progressState.collect {
                // Each emitted progress value is formatted into the processing string resource.
                binding.processingTextView.text = getString(R.string.autocut_processing_progress, it)
            }
        }
    }

    /**
     * UI animation for image view in processing state
     */
    private fun animateImageView() {
        // Any running set is stopped before the new one replaces it, so two sets never animate the
        // same view.
        animatorSet?.stopIfRunning()
        animatorSet = AnimatorSet()

        imageLoader.loadThumbnail(
            binding.imagePreview,
            viewModel.firstVideoUri
        )

        // A full spin takes 1300 ms; scale and alpha use half that with REVERSE, so each spin
        // holds one shrink-and-regrow and one fade-out-and-in.
        val rotation = 650L * 2
        val rotateAnimation =
            ObjectAnimator.ofFloat(binding.imagePreview, View.ROTATION, 0f, 360f).apply {
                duration = rotation
                interpolator = LinearInterpolator()
                repeatMode = ObjectAnimator.RESTART
                repeatCount = ObjectAnimator.INFINITE
            }

        val scaleXAnimation =
            ObjectAnimator.ofFloat(binding.imagePreview, View.SCALE_X, 1f, 0.4f).apply {
                duration = rotation / 2
                interpolator = LinearInterpolator()
                repeatMode = ObjectAnimator.REVERSE
                repeatCount = ObjectAnimator.INFINITE
            }

        val scaleYAnimation =
            ObjectAnimator.ofFloat(binding.imagePreview, View.SCALE_Y, 1f, 0.4f).apply {
                duration = rotation / 2
                interpolator = LinearInterpolator()
                repeatMode = ObjectAnimator.REVERSE
                repeatCount = ObjectAnimator.INFINITE
            }

        // Thumbnails alternate only when a second video exists; otherwise the first video's
        // thumbnail stays for the whole loop.
        viewModel.secondVideoUri?.let { secondVideoThumbnail ->
            scaleYAnimation.addListener(object : Animator.AnimatorListener {
                var i = 0
                var isInitialImage = true

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                    // Swap the thumbnail on every second repeat
                    if (i++ % 2 == 0) {
                        if (isInitialImage) {
                            imageLoader.loadThumbnail(
                                binding.imagePreview,
                                secondVideoThumbnail
                            )
                            isInitialImage = false
                        } else {
                            imageLoader.loadThumbnail(
                                binding.imagePreview,
                                viewModel.firstVideoUri
                            )
                            isInitialImage = true
                        }
                    }
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
        }
        // AccelerateInterpolator keeps the image mostly visible early in each forward pass and
        // fades it quickly near the end.
        val alphaAnimation = ObjectAnimator.ofFloat(binding.imagePreview, View.ALPHA, 1f, 0f).apply {
            duration = rotation / 2
            interpolator = AccelerateInterpolator()
            repeatMode = ObjectAnimator.REVERSE
            repeatCount = ObjectAnimator.INFINITE
        }

        // All four start together, and their matching durations keep scale, fade and spin in
        // phase.
        animatorSet?.playTogether(
            rotateAnimation,
            scaleXAnimation,
            scaleYAnimation,
            alphaAnimation
        )
        animatorSet?.start()
    }

    /**
     * Stops the collection of progress hints during processing.
     * */
    private fun cancelAnimatedProgress() {
        // Only the progress job is stopped here; the animator set is handled separately in
        // onDestroyView and in the Error state.
        SdkLogger.debug(TAG, "Fragment: Cancel animated progress")
        processingProgressJob?.cancel()
        processingProgressJob = null
    }
}
