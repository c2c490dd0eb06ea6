/*
 * Hosts the editor for one interactive overlay on the video: a question, quiz, poll or interest
 * view, chosen from the effect being edited or else from the type just added in the shared
 * EditorViewModel. onViewCreated records the window insets, then initView inflates the view,
 * stores it as interactionOnVideoCallback and attaches its adapters. The first layout pass that
 * reports a keyboard height sets the bottom margins and plays the enter animation once. Done
 * validates the view, calls finishEdit and plays the ready animation, which swaps the old effect
 * for a new one built from the view's bitmap, position and params. Both Done and Cancel end in
 * closeScreen, guarded by animationCloseInProgress.
 */
package com.fenriro.sdk.veui.ui.interaction

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.ParcelUuid
import android.view.View
import android.view.WindowInsets
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.view.drawToBitmap
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getInputMethodManager
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.animate
import com.fenriro.sdk.core.ui.ext.animateAlpha
import com.fenriro.sdk.core.ui.ext.doOnApplyWindowInsets
import com.fenriro.sdk.core.ui.ext.layoutInflater
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.showTopToast
import com.fenriro.sdk.core.ui.ext.translateYAnimator
import com.fenriro.sdk.core.ui.ext.updateMargin
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.InterestLoadingException
import com.fenriro.sdk.veui.databinding.FragmentEditorInteractionOnVideoBinding
import com.fenriro.sdk.veui.domain.InteractionOnVideoType
import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.InteractionRole
import com.fenriro.sdk.veui.domain.InterestData
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ext.plusIf
import com.fenriro.sdk.veui.ext.scaleAnimator
import com.fenriro.sdk.veui.ui.AbstractEditEffectFragment
import com.fenriro.sdk.veui.ui.InteractionOnVideoAppearanceParamsProvider
import com.fenriro.sdk.veui.ui.SuggestedInterestsAdapter
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import com.fenriro.sdk.veui.ui.widget.InteractionOnVideoCallback
import com.fenriro.sdk.veui.ui.widget.InterestView
import com.fenriro.sdk.veui.ui.widget.PollView
import com.fenriro.sdk.veui.ui.widget.QuestionView
import com.fenriro.sdk.veui.ui.widget.QuizView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Receives interest queries from InterestView through InterestQueryListener, and readiness changes
 * from the interaction view through OnInteractionReadyListener, which set the Done button's alpha.
 */
class InteractionOnVideoFragment : AbstractEditEffectFragment(R.layout.fragment_editor_interaction_on_video), InterestQueryListener,
    OnInteractionReadyListener {

    companion object {
        const val TAG = "InteractionOnVideoFragment"
        private const val ALPHA_OPAQUE = 1f
        private const val ALPHA_TRANSPARENT = 0f
        private const val ALPHA_HALF_OPAQUE = 0.5f

        /**
         * A null uuid opens the editor for a new interaction; previousEffect reads the uuid back
         * from the same "EXTRA_EFFECT_UUID" key.
         */
        @JvmStatic
        fun newInstance(effectUuid: ParcelUuid?): InteractionOnVideoFragment =
            InteractionOnVideoFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("EXTRA_EFFECT_UUID", effectUuid)
                }
            }
    }

    private val editorViewModel by sharedViewModel<EditorViewModel>()
    private val interactionViewModel by viewModel<InteractionOnVideoViewModel>()
    /**
     * Null when no uuid was passed, or when the effect found for it is not an InteractionEffect.
     * When non-null, its params seed the view and it is removed from the editor once Done
     * finishes.
     */
    private val previousEffect by lazy(LazyThreadSafetyMode.NONE) {
        val uuid = requireArguments().getParcelable<ParcelUuid>("EXTRA_EFFECT_UUID")
        uuid?.let(editorViewModel::findObjectEffectByUuid) as? ObjectEffect.InteractionEffect
    }
    private val binding by viewBinding(FragmentEditorInteractionOnVideoBinding::bind)
    /**
     * Assigned only in provideInteractionView, so every lazy below that reads it must first be
     * touched after initView.
     */
    private lateinit var interactionOnVideoCallback: InteractionOnVideoCallback

    override fun getViewsToApplyInsets(): Sequence<View> = emptySequence()

    /**
     * Insets may not have arrived on the first layout pass. In that case the margin update waits
     * for the insets callback, because the enter animation it may start reads translateYValue from
     * lastWindowInsets.
     */
    override val doAfterOnGlobalLayout: (Int) -> Unit = { keyboardHeight ->
        if (!::lastWindowInsets.isInitialized) {
            requireView().doOnApplyWindowInsets { insets ->
                lastWindowInsets = insets
                updateBottomMargins(keyboardHeight)
            }
        } else {
            updateBottomMargins(keyboardHeight)
        }
    }

    /**
     * Evaluated once, on first use, against the view type fixed in provideInteractionView; only
     * question and quiz views get the appearance pager.
     */
    private val applyDrawableAdapter by lazy(LazyThreadSafetyMode.NONE) {
        interactionOnVideoCallback is QuestionView || interactionOnVideoCallback is QuizView
    }
    private val applyInterestAdapter by lazy(LazyThreadSafetyMode.NONE) {
        interactionOnVideoCallback is InterestView
    }
    /**
     * Set by the Done and Cancel handlers before closing starts, so repeated taps cannot launch a
     * second close animation; closeScreen clears it.
     */
    private var animationCloseInProgress: Boolean = false
    /**
     * True until the first updateBottomMargins call has played the enter animation; while true,
     * handleDoneBtnVisibility keeps Done fully transparent.
     */
    private var shouldAnimateScreenOpen = true
    private lateinit var lastWindowInsets: WindowInsets

    private val appearanceParamsProvider: InteractionOnVideoAppearanceParamsProvider by inject()
    /**
     * defaultParams uses element 0, so question and quiz defaults need at least one appearance
     * entry.
     */
    private val appearanceParams by lazy(LazyThreadSafetyMode.NONE) {
        appearanceParamsProvider.provideAppearanceParams()
    }
    /**
     * Tapping a color sends that appearance straight to the interaction view; the page size comes
     * from the current screen width.
     */
    private val drawableAdapter by lazy(LazyThreadSafetyMode.NONE) {
        EditorInteractionAppearanceAdapter(
            appearanceParams = appearanceParams,
            countOnPage = calculateColorCountOnPage()
        ).apply {
            onColorPickerClicked = { params ->
                interactionOnVideoCallback.setAppearanceParams(params)
            }
        }
    }
    /**
     * Tapping a suggestion replaces the view's params with an Interest holding the tapped item.
     */
    private val suggestedInterestsAdapter: SuggestedInterestsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        SuggestedInterestsAdapter().apply {
            onInterestClick = {
                interactionOnVideoCallback.params = InteractionParams.Interest(it)
            }
        }
    }

    private val topViewsToAnimate: List<TextView> by lazy(LazyThreadSafetyMode.NONE) {
        listOf(
            binding.editorInteractionCancelBtn,
            binding.editorInteractionDoneBtn
        )
    }

    /**
     * Target alpha for Done at the end of the enter animation. It is opaque when editing an
     * existing effect or creating a new poll, and half opaque for any other new interaction.
     */
    private val doneBtnAlpha: Float by lazy(LazyThreadSafetyMode.NONE) {
        if (previousEffect != null) {
            ALPHA_OPAQUE
        } else {
            if (interactionOnVideoCallback !is PollView) {
                ALPHA_HALF_OPAQUE
            } else {
                ALPHA_OPAQUE
            }
        }
    }

    /**
     * Counts the color items that fit across the screen, by integer division. Example: width 1080
     * px, padding 40 px per side gives 1000 px; item margin 8 px twice plus item size 48 px gives
     * 64 px; 1000 / 64 = 15 items per page.
     */
    private fun calculateColorCountOnPage(): Int {
        val margin = resources.getDimensionPixelSize(R.dimen.editor_text_viewpager_horizontal_padding)
        val availableWidth = resources.displayMetrics.widthPixels - margin * 2
        val oneSideOfitemWithMargin = resources.run {
            getDimensionPixelSize(R.dimen.editor_text_color_min_item_margin) * 2 +
                getDimensionPixelSize(R.dimen.editor_text_color_item_size)
        }
        return availableWidth / oneSideOfitemWithMargin
    }

    /**
     * Enabled from attach, so the system back gesture and closeScreen's onBackPressed both land
     * here. It resets the fragment tagged "EditorFragment" and then pops this fragment.
     */
    private val onBackCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            (parentFragmentManager
                .findFragmentByTag("EditorFragment") as SdkBaseFragment)
                .resetState()
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * Hides the bottom controls and top buttons before leaving, so they stay hidden while the back
     * callback pops the fragment.
     */
    private fun closeScreen() {
        if (applyDrawableAdapter) {
            binding.editorInteractionDrawableViewPager.isGone = true
        }
        if (applyInterestAdapter) {
            binding.interactionInterestRecyclerView.isGone = true
        }
        topViewsToAnimate.forEach { view ->
            view.isGone = true
        }
        requireActivity().onBackPressed()
        animationCloseInProgress = false
    }

    /**
     * Poll views match neither branch and get no extra controls. For quiz and question, the
     * adapter pre-checks the view's current appearance, if it has one.
     */
    private fun configureView() {
        when (interactionOnVideoCallback) {
            is QuestionView,
            is QuizView -> {
                binding.editorInteractionDrawableViewPager.adapter = drawableAdapter
                interactionOnVideoCallback.params.appearanceParams?.let {
                    drawableAdapter.check(it)
                }
            }
            is InterestView -> {
                (interactionOnVideoCallback as InterestView).setQueryListener(this)
                observeInterestData()
                binding.interactionInterestRecyclerView.apply {
                    layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                    hasFixedSize()
                    adapter = suggestedInterestsAdapter
                }
            }
        }
    }

    /**
     * Top buttons fade out and move up by the top inset. Whichever bottom control is in use fades
     * from opaque and moves down by the same inset. Cancel and ready share this exit set.
     */
    private fun exitTopAndBottomViewsAnimation(): Array<ValueAnimator> =
        (topViewsToAnimate.animateAlpha(ALPHA_TRANSPARENT) +
            topViewsToAnimate.map { it.translateYAnimator(-1 * translateYValue) })
            .plusIf(
                applyDrawableAdapter,
                arrayOf(
                    binding.editorInteractionDrawableViewPager.animateAlpha(ALPHA_OPAQUE, ALPHA_TRANSPARENT),
                    binding.editorInteractionDrawableViewPager.translateYAnimator(translateYValue)
                )
            )
            .plusIf(
                applyInterestAdapter,
                arrayOf(
                    binding.interactionInterestRecyclerView.animateAlpha(ALPHA_OPAQUE, ALPHA_TRANSPARENT),
                    binding.interactionInterestRecyclerView.translateYAnimator(translateYValue)
                )
            )

    /**
     * The top system-window inset in pixels. Reading it before any insets callback has run throws,
     * because lastWindowInsets is lateinit.
     */
    private val translateYValue: Float
        get() = lastWindowInsets.systemWindowInsetTop.toFloat()

    /**
     * Prefers the edited effect's type; otherwise it peeks at the just-added event without
     * consuming it. A null or unlisted type throws.
     */
    private fun defaultParams(): InteractionParams {
        val type = previousEffect?.params?.type
            ?: editorViewModel.interactionOnVideoJustAdded.value?.peekContent()
        return when (type) {
            InteractionOnVideoType.QUESTION -> InteractionParams.Question(appearance = appearanceParams[0])
            InteractionOnVideoType.QUIZ -> InteractionParams.Quiz(appearance = appearanceParams[0])
            InteractionOnVideoType.POLL -> InteractionParams.Poll()
            InteractionOnVideoType.INTEREST -> InteractionParams.Interest(InterestData(""))
            else -> throw IllegalStateException("Unknown interaction type")
        }
    }

    /**
     * Called by the interaction view whenever its validity changes. Before the enter animation has
     * run the button stays at 0, so that animation can fade it in to doneBtnAlpha.
     */
    private fun handleDoneBtnVisibility(isViewReady: Boolean) {
        binding.editorInteractionDoneBtn.alpha = if (shouldAnimateScreenOpen) {
            ALPHA_TRANSPARENT
        } else {
            if (isViewReady) {
                ALPHA_OPAQUE
            } else {
                ALPHA_HALF_OPAQUE
            }
        }
    }

    /**
     * Success replaces the suggestion list. Only InterestLoadingException shows a toast, offset
     * below the Done button; any other failure is ignored.
     */
    private fun handleInterestData(interestsData: InterestResult) {
        when (interestsData) {
            is InterestResult.Success -> {
                suggestedInterestsAdapter.submitList(interestsData.interests)
            }
            is InterestResult.Failure -> {
                if (interestsData.exception is InterestLoadingException) {
                    context?.showTopToast(
                        text = getString(R.string.interaction_interest_err_loading),
                        topOffsetPx = binding.editorInteractionDoneBtn.height,
                    )
                }
            }
        }
    }

    /**
     * The interaction view is inflated detached and added here. configureView runs after that,
     * because it depends on the callback assigned during inflation.
     */
    private fun initView() {
        binding.run {
            // Add selected interaction type view
            provideInteractionView()?.let {
                editorInteractionViewContainer.addView(it)
                configureView()
            }

            editorInteractionDoneBtn.setOneFirePerIntervalClickListener {
                // Validation is delegated to the interaction view. A failure shows its error text
                // and shakes the container, while success closes only if no close is already
                // running.
                interactionOnVideoCallback.validate(
                    doOnSuccess = {
                        if (!animationCloseInProgress) {
                            animationCloseInProgress = true
                            onDoneClickInternal()
                        }
                    },
                    doOnFailure = { errorText ->
                        context?.showTopToast(
                            text = errorText,
                            topOffsetPx = editorInteractionDoneBtn.height,
                        )
                        showInteractionViewInvalid()
                    }
                )
            }

            // Shares the close guard with Done, so only one of Cancel or Done can start closing.
            editorInteractionCancelBtn.setOneFirePerIntervalClickListener {
                if (!animationCloseInProgress) {
                    animationCloseInProgress = true
                    playCancelAnimation()
                }
            }
        }
    }

    private fun observeInterestData() {
        interactionViewModel.interestsData
            .nonNull()
            .observe(viewLifecycleOwner) { interestData -> handleInterestData(interestData) }
    }

    /**
     * Shrinks the container to scale 0 and fades it out together with the shared exit set over 250
     * ms, then hides it and leaves without saving anything.
     */
    private fun playCancelAnimation() {
        binding.run {
            val animation = arrayOf(
                editorInteractionViewContainer.scaleAnimator(0f),
                editorInteractionViewContainer.animateAlpha(ALPHA_OPAQUE, ALPHA_TRANSPARENT)
            )
            val collectionAnimation = animation + exitTopAndBottomViewsAnimation()
            collectionAnimation.animate(
                duration = 250L,
                onAnimationEnd = {
                    editorInteractionViewContainer.isGone = true
                    closeScreen()
                }
            )
        }
    }

    /**
     * Scales the container to 1 and fades it in, fades Cancel to opaque and Done to doneBtnAlpha,
     * and moves the top buttons down by the top inset. Bottom controls fade in from 0 while moving
     * up by that inset.
     */
    private fun playEnterAnimation() {
        binding.run {
            val animation = arrayOf(
                editorInteractionViewContainer.scaleAnimator(1f),
                editorInteractionViewContainer.animateAlpha(ALPHA_TRANSPARENT, ALPHA_OPAQUE)
            ).plus(
                editorInteractionCancelBtn.animateAlpha(ALPHA_TRANSPARENT, ALPHA_OPAQUE)
            ).plus(
                editorInteractionDoneBtn.animateAlpha(ALPHA_TRANSPARENT, doneBtnAlpha)
            ) + topViewsToAnimate.map { it.translateYAnimator(translateYValue) }

            val collectionAnimation = animation.plusIf(
                applyDrawableAdapter,
                arrayOf(
                    editorInteractionDrawableViewPager.animateAlpha(0f, ALPHA_OPAQUE),
                    editorInteractionDrawableViewPager.translateYAnimator(-1 * translateYValue)
                )
            ).plusIf(
                applyInterestAdapter,
                arrayOf(
                    interactionInterestRecyclerView.animateAlpha(0f, ALPHA_OPAQUE),
                    interactionInterestRecyclerView.translateYAnimator(-1 * translateYValue)
                )
            )

            // The views are made visible only when the animation starts, and the overshoot
            // interpolator makes the scale and moves pass their targets briefly before settling.
            collectionAnimation.animate(
                duration = 250L,
                onAnimationStart = {
                    editorInteractionViewContainer.isVisible = true
                    if (applyDrawableAdapter) {
                        editorInteractionDrawableViewPager.isVisible = true
                    }
                    if (applyInterestAdapter) {
                        interactionInterestRecyclerView.isVisible = true
                    }
                    topViewsToAnimate.forEach { view ->
                        view.isVisible = true
                    }
                },
                interpolator = OvershootInterpolator(),
            )
        }
    }

    /**
     * The fade view goes transparent and the container slides down by the top inset while the
     * shared exit set runs. Results are written only at the end of that animation.
     */
    private fun playReadyAnimation() {
        binding.run {
            (arrayOf(
                editorInteractionFadeView.animateAlpha(0f),
                editorInteractionViewContainer.translateYAnimator(translateYValue)
            ) + exitTopAndBottomViewsAnimation()).animate(
                duration = 250L,
                onAnimationEnd = {
                    previousEffect?.let { editorViewModel.removeObjectEffect(it, true) }
                    editorViewModel.putFullRangedInteractionEffect(
                        x = editorInteractionViewContainer.x,
                        y = editorInteractionViewContainer.y,
                        bitmap = resultBitmap,
                        params = interactionOnVideoCallback.params
                    )
                    closeScreen()
                }
            )
        }
    }

    /**
     * Inflates against the container for its layout params without attaching. Each listed layout's
     * root must implement InteractionOnVideoCallback, or the cast below throws.
     */
    private fun provideInteractionView(): View {
        val type = previousEffect?.params?.type
            ?: editorViewModel.interactionOnVideoJustAdded.value?.peekContent()

        val view = when (type) {
            InteractionOnVideoType.QUESTION -> requireContext().layoutInflater.inflate(
                R.layout.view_interaction_question, binding.editorInteractionViewContainer, false
            )
            InteractionOnVideoType.QUIZ -> requireContext().layoutInflater.inflate(
                R.layout.view_interaction_quiz, binding.editorInteractionViewContainer, false
            )
            InteractionOnVideoType.POLL -> requireContext().layoutInflater.inflate(
                R.layout.view_interaction_poll, binding.editorInteractionViewContainer, false
            )
            InteractionOnVideoType.INTEREST -> requireContext().layoutInflater.inflate(
                R.layout.view_interaction_interest, binding.editorInteractionViewContainer, false
            )
            else -> throw IllegalStateException("Invalid Interaction view type")
        }
        interactionOnVideoCallback = view as InteractionOnVideoCallback

        // The view is set up as an author, reports readiness back to this fragment, and starts
        // from the old effect's params or fresh defaults.
        interactionOnVideoCallback.userRole = InteractionRole.AUTHOR
        interactionOnVideoCallback.setOnInteractionReadyListener(this)
        interactionOnVideoCallback.params = previousEffect?.params ?: defaultParams()
        return view
    }

    /**
     * Shakes the container by rotating it 0, -10, 10 and back to 0 degrees, with a duration from
     * resources.
     */
    private fun showInteractionViewInvalid() {
        ObjectAnimator
            .ofFloat(
                binding.editorInteractionViewContainer, View.ROTATION, 0f, -10f, 10f, 0f
            )
            .apply {
                interpolator = DecelerateInterpolator()
                duration = resources.getInteger(R.integer.interaction_invalid_animation_duration).toLong()
                start()
            }
    }

    /**
     * Both bottom controls sit above the keyboard. Example: keyboard 800 px plus a 24 px bottom
     * margin gives 824 px. The flag flips after the first call, so the enter animation plays only
     * once.
     */
    private fun updateBottomMargins(margin: Int) {
        binding.editorInteractionDrawableViewPager.apply {
            updateMargin(
                bottom = margin + resources.getDimensionPixelSize(R.dimen.interaction_bottom_margin)
            )
        }
        binding.interactionInterestRecyclerView.apply {
            updateMargin(
                bottom = margin + resources.getDimensionPixelSize(R.dimen.interaction_bottom_margin)
            )
        }

        if (shouldAnimateScreenOpen) {
            playEnterAnimation()
            shouldAnimateScreenOpen = !shouldAnimateScreenOpen
        }
    }

    /**
     * Renders only the interaction view, not its container, into a new ARGB_8888 bitmap each time
     * it is read, so it needs a laid-out view.
     */
    private val resultBitmap: Bitmap
        get() = (interactionOnVideoCallback as View).drawToBitmap(Bitmap.Config.ARGB_8888)

    /**
     * Forwards the raw query, possibly null, to the view model, whose results feed
     * observeInterestData.
     */
    override fun sendQuery(query: String?) {
        interactionViewModel.processQuery(query)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering with this fragment as lifecycle owner ties the back callback to the
        // fragment's lifecycle.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackCallback)
    }

    /**
     * finishEdit runs first. The ready animation is posted so it starts in a later main-thread
     * pass, after finishEdit has returned and the view has handled any changes it queued.
     */
    override fun onDoneClickInternal() {
        interactionOnVideoCallback.finishEdit()
        binding.editorRootView.post {
            playReadyAnimation()
        }
    }

    override fun onInteractionReady(isViewReady: Boolean) {
        handleDoneBtnVisibility(isViewReady)
    }

    override fun onStart() {
        super.onStart()
        SdkLogger.debug(TAG, "onStart")
        // Asks for the soft keyboard implicitly when the screen starts.
        context?.getInputMethodManager()?.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
    }

    override fun onStop() {
        super.onStop()
        SdkLogger.debug(TAG, "onStop")
        // Hides the keyboard using this fragment's window token; the token is null once the view
        // is gone.
        context?.getInputMethodManager()?.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stores the insets so translateYValue can be read when doAfterOnGlobalLayout fires.
        requireView().doOnApplyWindowInsets { windowInsets ->
            lastWindowInsets = windowInsets
        }

        SdkLogger.debug(TAG, "onViewCreated")
        initView()
        // Editing starts only after initView, because that is where the callback is assigned.
        interactionOnVideoCallback.startEdit()
    }
}
