/*
 * Shows a full-screen preview of one image or video described by the PreviewArgs in the fragment
 * arguments. onViewCreated sizes the container to the screen, wires the two exit clicks, starts
 * the thumbnail load and schedules the opening animation. Once the thumbnail finishes loading, or
 * fails, a video item switches to a SurfaceView whose playback the view model drives. Lifecycle
 * callbacks pause, resume and release that playback only for video items. Each exit runs the
 * closing animation and pops the back stack only when it ends.
 */
package com.fenriro.sdk.gallery.ui.preview

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Size
import android.view.View
import android.view.ViewTreeObserver
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.calculateFitSize
import com.fenriro.sdk.core.ext.toPx
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.setVisibleOrGoneWithAlpha
import com.fenriro.sdk.gallery.R
import com.fenriro.sdk.gallery.databinding.FragmentPreviewBinding
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * The fragment for displaying previews of images and videos.
 *
 * The preview can be exited in 3 ways:
 * - Clicking on the select button on the screen. The source fragment will receive
 * [KEY_PREVIEW_RESULT] key with information about the selection.
 * - Clicking outside the preview. In this case, the source fragment will receive
 * [KEY_PREVIEW_RESULT] key with information about the selection unchanged.
 * - Exit with the system back button. The key will not be received.
 *
 * The arguments are passed as the [PreviewArgs] model using [EXTRA_PREVIEW_ARGS] key.
 */
internal class PreviewFragment : SdkBaseFragment(R.layout.fragment_preview) {
    private val binding by viewBinding(FragmentPreviewBinding::bind)
    private val viewModel: PreviewViewModel by viewModel()
    /**
     * The fragment itself is handed to Koin as the parameter for building the loader.
     */
    private val imageLoader: ImageLoader by inject {
        parametersOf(this)
    }

    /**
     * Built on first use without synchronization; a missing argument throws
     * IllegalArgumentException.
     */
    private val args: PreviewArgs by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<PreviewArgs>(EXTRA_PREVIEW_ARGS)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    /**
     * Created enabled, so every system back press is consumed here and runs the closing animation
     * before popping, without sending a fragment result.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            animateDisappearance {
                requireActivity().supportFragmentManager.popBackStack()
            }
        }
    }

    /**
     * Checks that the surface is still hidden because showVideo makes it visible first, so video
     * is prepared at most once even if both load callbacks fire.
     */
    private val isNeedToShowVideo: Boolean
        get() = args.isVideo && binding.previewVideoSurface.isVisible.not()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Passing the fragment as lifecycle owner ties the callback's registration to this
        // fragment's lifecycle.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onDestroy() {
        // Runs before super, while the view model is still reachable.
        viewModel.finishPreview()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        withVideo {
            viewModel.releaseVideo()
        }
    }

    override fun onPause() {
        super.onPause()
        withVideo {
            viewModel.pauseVideo()
        }
    }

    override fun onResume() {
        super.onResume()
        withVideo {
            viewModel.playVideo()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.apply {
            // Layers the video surface above other SurfaceViews in the window while it stays
            // behind the window's own views.
            previewVideoSurface.setZOrderMediaOverlay(true)
            resizePreviewContainer(root)

            previewActionBtn.apply {
                isSelected = args.isSelected
                text = if (args.isSelected) {
                    getString(R.string.preview_unselect)
                } else {
                    getString(R.string.preview_select)
                }
                setOneFirePerIntervalClickListener {
                    // The select button reports a changed selection; the blurred backdrop around
                    // it reports none.
                    sendResult(true)
                }
            }
            previewBlurView.setOneFirePerIntervalClickListener {
                sendResult(false)
            }

            loadMedia()
            animateAppearance()
        }
    }

    private fun animateAppearance() {
        with(binding) {
            // Waits for the first pre-draw so the container already has the size set by
            // resizePreviewContainer before animating from the thumbnail rectangle.
            previewContainer.viewTreeObserver.addOnPreDrawListener(
                object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        // Removed on the first call so the animation runs once; returning true
                        // lets that frame draw.
                        previewContainer.viewTreeObserver.removeOnPreDrawListener(this)
                        TransitionAnimationHelper.animateAppearance(
                            view = previewContainer,
                            initialPosRect = args.thumbPos,
                            durationMs = APPEARANCE_ANIMATION_MS
                        )
                        return true
                    }
                }
            )
        }
    }

    private fun animateDisappearance(onEnd: () -> Unit) {
        TransitionAnimationHelper.animateDisappearance(
            view = binding.previewContainer,
            durationMs = DISAPPEARANCE_ANIMATION_MS,
            onEnd = onEnd
        )
    }

    private fun loadMedia() {
        imageLoader.loadThumbnail(
            view = binding.previewImageView,
            uri = args.uri,
            onResourceReady = {
                if (isNeedToShowVideo) {
                    showVideo()
                }
            },
            onFailed = {
                if (isNeedToShowVideo) {
                    showVideo()
                }
            }
        )
    }

    private fun resizePreviewContainer(rootView: View) {
        val minHorizontalMargin = MIN_HORIZONTAL_MARGIN_DP.toPx
        val minVerticalMargin = MIN_VERTICAL_MARGIN_DP.toPx

        // API 30 and later read the current window bounds; older versions fall back to the default
        // display metrics.
        val displaySize = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val metric = requireActivity().windowManager.currentWindowMetrics
            val bounds = metric.bounds
            val width = bounds.right - bounds.left
            val height = bounds.bottom - bounds.top
            width to height
        } else {
            val realMetrics = DisplayMetrics()
            requireActivity().windowManager.defaultDisplay.getMetrics(realMetrics)
            realMetrics.widthPixels to realMetrics.heightPixels
        }

        val (displayWidth, displayHeight) = displaySize

        // Both margins are removed from each side; for example a 1080 px wide display with a 50 px
        // horizontal margin leaves 980 px of width.
        val containerMaxSize = Size(
            (displayWidth - minHorizontalMargin * 2).toInt(),
            (displayHeight - minVerticalMargin * 2).toInt()
        )

        // The media size is fitted into that maximum, and the result becomes the container's exact
        // width and height.
        val containerSize = args.mediaSize.calculateFitSize(containerSize = containerMaxSize)

        binding.previewContainer.updateLayoutParams<ConstraintLayout.LayoutParams> {
            height = containerSize.height
            width = containerSize.width
        }
    }

    private fun sendResult(selectionChanged: Boolean) {
        val result = PreviewResult(
            selectionChanged = selectionChanged,
            uri = args.uri
        )

        requireActivity().supportFragmentManager.apply {
            // The result is posted to the activity's fragment manager under the caller's request
            // key before the closing animation starts.
            setFragmentResult(args.requestKey, bundleOf(KEY_PREVIEW_RESULT to result))

            animateDisappearance {
                popBackStack()
            }
        }
    }

    private fun showVideo() {
        with(binding) {
            // Made visible before preparing so the surface holder gets a surface and
            // isNeedToShowVideo turns false.
            previewVideoSurface.isVisible = true

            viewModel.prepareVideo(
                surfaceHolder = previewVideoSurface.holder,
                uri = args.uri,
                onFirstFrameReceived = {
                    previewImageView.setVisibleOrGoneWithAlpha(false)
                }
            )
        }
    }

    /**
     * Lets the lifecycle callbacks skip every player call for image items.
     */
    private fun withVideo(action: () -> Unit) {
        if (args.isVideo) {
            action.invoke()
        }
    }

    companion object {
        const val KEY_PREVIEW_RESULT = "KEY_PREVIEW_RESULT"

        private const val EXTRA_PREVIEW_ARGS = "EXTRA_PREVIEW_ARGS"
        private const val MIN_HORIZONTAL_MARGIN_DP = 20f
        /**
         * Vertical margin is larger than horizontal, so the preview always leaves more space above
         * and below.
         */
        private const val MIN_VERTICAL_MARGIN_DP = 78f

        private const val APPEARANCE_ANIMATION_MS = 150L
        private const val DISAPPEARANCE_ANIMATION_MS = 150L

        const val TAG = "PreviewFragment"

        /**
         * Arguments travel in a Bundle, so the fragment can be rebuilt from them after recreation.
         */
        fun newInstance(args: PreviewArgs): PreviewFragment =
            PreviewFragment().apply {
                arguments = bundleOf(EXTRA_PREVIEW_ARGS to args)
            }
    }
}
