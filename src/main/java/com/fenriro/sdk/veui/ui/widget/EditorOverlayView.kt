/*
 * Hosts the video editor overlay: it inflates the editor layout, forwards user actions to a host
 * Callback, and switches between panels through a single viewState integer. setState collapses the
 * panel that belongs to the old state, stores the new state, and then invalidateViewState expands
 * the panel for the new one. This gives panel animations a fixed order: out first, then in. While
 * a bottom panel is expanded, the surface and board views are scaled down and shifted so the video
 * stays visible above it. Navigation buttons lose clickability until each animation ends. A shared
 * timestamp, lastTimeClicked, throttles both button clicks and touch interception, so taps that
 * arrive within the click interval are swallowed.
 */
package com.fenriro.sdk.veui.ui.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.annotation.IntDef
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.whenStateAtLeast
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.ui.CheckableArEffectsAdapter
import com.fenriro.sdk.core.ui.ClickInterval
import com.fenriro.sdk.core.ui.ClickIntervalProvider
import com.fenriro.sdk.core.ui.ext.animate
import com.fenriro.sdk.core.ui.ext.animateAlpha
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.shiftToBottomAnimator
import com.fenriro.sdk.core.ui.ext.shiftToTopAnimator
import com.fenriro.sdk.core.ui.ext.translateYAnimator
import com.fenriro.sdk.core.ui.widget.TrackCutView
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ViewEditorOverlayBinding
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ext.scaleAnimator
import com.fenriro.sdk.veui.ui.ActionableEffectsAdapter
import com.fenriro.sdk.veui.ui.EffectsData
import com.fenriro.sdk.veui.ui.PlaybackControllerView
import com.fenriro.sdk.veui.ui.autocut.AutoCutMusicAdapter
import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackState
import com.fenriro.sdk.veui.ui.editor.EditorViewModel

import java.util.Stack

/**
 * Styled attributes come from the EditorOverlayView styleable. A missing icon attribute falls back
 * to ic_default, and a missing gradient leaves its fade view with its layout-defined visibility.
 */
internal class EditorOverlayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "EditorOverlayView"

        /**
         * State values are compared only by equality in when blocks and == checks, never by order.
         * Their numeric values matter only in that they must stay distinct.
         */
        const val NORMAL = 100
        const val SHOW_COLOR_EFFECTS = 101
        const val SHOW_VISUAL_EFFECTS = 102
        const val SHOW_TIME_EFFECTS = 103
        const val SHOW_TEXT_EDITOR = 106
        const val SHOW_MASK_EFFECTS = 108
        const val SHOW_AUTO_CUT_MUSIC = 109
        const val SHOW_AUTO_CUT_MUSIC_VOLUME = 110
        const val SHOW_AUTO_CUT_ADJUST_SOUND = 111

        /**
         * The board state and the text editor state do not slide a panel. Instead, animateControls
         * fades the editor option views out, and setState fades them back in on exit.
         */
        const val SHOW_BOARD = 107

        /**
         * SOURCE retention means the IntDef only guides lint; setState accepts any Int at runtime.
         * For an unknown new value, the old panel is still collapsed, but no branch of
         * invalidateViewState matches, so nothing expands.
         */
        @Retention(AnnotationRetention.SOURCE)
        @IntDef(
            NORMAL,
            SHOW_COLOR_EFFECTS,
            SHOW_VISUAL_EFFECTS,
            SHOW_TIME_EFFECTS,
            SHOW_BOARD,
            SHOW_TEXT_EDITOR,
            SHOW_MASK_EFFECTS,
            SHOW_AUTO_CUT_MUSIC,
            SHOW_AUTO_CUT_MUSIC_VOLUME,
            SHOW_AUTO_CUT_ADJUST_SOUND
        )
        annotation class ViewState
    }

    /**
     * Implemented by the host screen. Every call goes through the nullable callback field with a
     * safe call, so events are dropped while it is null; the only exception is getThumbAspect,
     * which has a fallback.
     */
    interface Callback {
        fun onLutIntensityChanged(intensity: Float)
        fun onColorEffectChecked(checkableEffect: CheckableArEffect)
        fun onAutoCutTrackClicked(autoCutTrack: AutoCutTrackState)
        /**
         * Queried by the timeline. When callback is null, the timeline gets
         * ThumbAspectProvider.DEFAULT_IMAGE_ASPECT_RATIO instead.
         */
        fun getThumbAspect(): Float
        fun onLoadThumbs(params: ThumbnailsView.ThumbParams)
        fun onOpenStickers()
        fun onBack()
        fun onDeleteAutoCutTrack()
        fun onTogglePlay()
        fun onDiscardRecommendedSound()
        fun onSaveRecommendedSound()
        /**
         * effectTypeId is the value that findEffectTypeIdByViewState returns for the state being
         * closed. It is the same id that was passed to onOpenEffects when that state was entered.
         */
        fun onDone(effectTypeId: Int)
        fun onCancel(effectTypeId: Int)
        fun onNext()
        fun onTrimVideo()
        fun onUndo()
        fun onStartTrackingTimeline()
        fun onStopTrackingTimeline()
        fun onTimeLinePositionChanged(position: Int)
        fun onOpenEffects(effectTypeId: Int)
        fun onOpenText()
        fun onOpenCaptions()
        fun onOpenInteractions()
        fun onEditMusic()
        fun onConfirmCancelVisualOrTimeEffects()
        fun onOpenBlur()
        fun onOpenAutoCut()
        fun onOriginalVideoVolumeChanged(volume: Int)
        fun onRecommendedSoundVolumeChanged(volume: Int)
        fun onRecommendedSoundsVolumeDiscard()
        fun onRecommendedSoundsVolumeSave()
        fun onRecommendedSoundSearch()
        fun openAutoCutAdjustSound()
        fun onAdjustViewCalculated(waveBlocksNumber: Int)
        fun onAutoCutAdjustSoundDiscard()
        fun onAutoCutAdjustSoundSave()
        fun changeAutoCutSoundPosition()

        fun onTimelineScrolled(timeMs: Long)
    }

    /**
     * Set from outside while an effect is being applied. While it is true, the effects list cannot
     * scroll horizontally, and both cancelEffectEditing and doneEffectEditing return without
     * acting.
     */
    var isEffectApplying = false

    /**
     * Minimum gap, in milliseconds, between accepted throttled actions. It is obtained once when
     * the view is constructed.
     */
    private var actionClickInterval: ClickInterval = ClickIntervalProvider.obtainInterval()
    /**
     * elapsedRealtime of the last accepted throttled click. Starting at 0 means the first click
     * passes as soon as the device uptime exceeds the interval.
     */
    private var lastTimeClicked = 0L
    /**
     * Written only by setState, and always followed there by invalidateViewState, so the visible
     * panel and this value change together.
     */
    @ViewState
    var viewState = NORMAL; private set

    /**
     * Pure delegation to the board view; this overlay keeps no viewport of its own.
     */
    var screenViewport: GlViewport?
        get() = binding.editorBoardView.screenViewport
        set(value) {
            binding.editorBoardView.screenViewport = value
        }

    val surfaceHolder: SurfaceHolder
        get() = binding.editorSurfaceView.holder

    /**
     * Reads the timeline view's effectsHistory. setEffectsHistory assigns a new stack to the same
     * property.
     */
    val videoEffectsHistory: Stack<ArrayList<TimeLineEntryPosition>>
        get() = binding.editorTimeLineView.effectsHistory

    /**
     * Mirrors animationInProgress. animateControls writes it directly, and the panel animations
     * write it through animationInProgressCallback. onTouchEvent checks it so that outside taps
     * are ignored while a panel is moving.
     */
    val isAnimationInProgress: Boolean
        get() = animationInProgress

    /**
     * Reused on every touch event, so onTouchEvent allocates no new Rect.
     */
    private val hitRect = Rect()

    /**
     * Assigned first in init. The lazy view sets below read it, so they must not be accessed
     * before inflation.
     */
    val binding: ViewEditorOverlayBinding
    private val iconBack: Int
    private val iconClose: Int
    private val iconTrim: Int
    private var musicResourcesArray: IntArray
    /**
     * Held so that the next animateControls call can cancel a running fade before starting its
     * own. Without this, two alpha animations would drive the same option views at once.
     */
    private var controlsAnimatorSet: AnimatorSet? = null
    /**
     * True between onStart and onEnd of the tracked animations.
     */
    private var animationInProgress = false
    internal val colorEffectsAdapter =
        CheckableArEffectsAdapter(
            R.layout.item_editor_lut
        )
    internal val visualEffectsAdapter = ActionableEffectsAdapter()
    /**
     * The first lambda forwards a track tap to the host. The second opens the adjust-sound panel
     * for that track through openAutoCutAdjustSound.
     */
    private val autoCutMusicAdapter = AutoCutMusicAdapter(
        onItemClicked = { callback?.onAutoCutTrackClicked(it) },
        {
            openAutoCutAdjustSound(it)
        })

    /**
     * Views that showActions fades in and out. It starts with the actions view and the back view,
     * then grows or shrinks as the music button, its background, the delete button and the trim
     * button appear or disappear. Being a set, it never holds duplicates. NONE skips locking, so
     * the first read must happen on a single thread.
     */
    internal val actionViews: MutableSet<View> by lazy(LazyThreadSafetyMode.NONE) {
        mutableSetOf(
            binding.editorActionsView,
            binding.editorBackView)
    }
    /**
     * Views that showEditorOptions toggles and animateControls fades. invalidateTrimButton adds or
     * removes the trim button here in step with actionViews.
     */
    private val editorOptionViews: MutableSet<View> by lazy(LazyThreadSafetyMode.NONE) {
        mutableSetOf(
            binding.editorBackView,
            binding.editorActionsView)
    }
    /**
     * enableClicksOnNavigationButtons sets isClickable on each of these views. Panel animations
     * turn clicks off in onStart and back on in onEnd.
     */
    private val navigationButtonViews: List<View> by lazy(LazyThreadSafetyMode.NONE) {
        binding.editorActionsView.binding.run {
            listOf(
                editorVisualEffectsBtn,
                editorMaskEffectsBtn,
                editorTimeEffectsBtn,
                editorLutsEffectsBtn,
                editorMusicBtn,
                editorNextButton,
                editorStickersBtn,
                editorTextBtn,
                editorCaptionsBtn,
                binding.editorBackView,
                binding.editorTrimBtn,
                editorBlurEffectsBtn,
                editorAutoCutBtn)
        }
    }
    /**
     * Kept for openAutoCutAdjustSound. It stays null until setImageLoader is called, and until
     * then no track cover is loaded.
     */
    private var imageLoader: ImageLoader? = null

    var callback: Callback? = null
    /**
     * The default handler copies animation progress into animationInProgress. If it is replaced,
     * isAnimationInProgress stops tracking panel animations unless the replacement writes that
     * field too.
     */
    var animationInProgressCallback: ((Boolean) -> Unit) = {
        animationInProgress = it
    }

    /**
     * Drives the trim button: invalidateTrimButton shows it only for DRAFTS.
     */
    private var closeButtonState = EditorCloseButtonState.NORMAL

    /**
     * Order matters here. binding and the styled attributes must be resolved before the init
     * helpers, because initTopActionViews reads iconBack and iconTrim. invalidateViewState runs
     * last, so the NORMAL layout is applied once every view is wired.
     */
    init {
        binding = ViewEditorOverlayBinding.inflate(LayoutInflater.from(context), this)

        // The TypedArray is recycled at the end of the apply block, so every attribute read has to
        // stay inside that block.
        val rawAttributes = context.obtainStyledAttributes(attrs, R.styleable.EditorOverlayView)

        rawAttributes.apply {
            iconBack = getResourceId(R.styleable.EditorOverlayView_editor_icon_back, com.fenriro.sdk.core.ui.R.drawable.ic_default)
            iconClose = getResourceId(R.styleable.EditorOverlayView_editor_icon_close, com.fenriro.sdk.core.ui.R.drawable.ic_default)
            iconTrim = getResourceId(R.styleable.EditorOverlayView_editor_icon_trim, com.fenriro.sdk.core.ui.R.drawable.ic_default)

            // A resource id of 0 means the attribute is absent, in which case the fade view is
            // left as the layout defines it.
            val topGradient = getResourceId(R.styleable.EditorOverlayView_editor_gradient_top, 0)
            if (topGradient != 0) {
                binding.editorTopFadeGradient.apply {
                    setImageResource(topGradient)
                    visibility = View.VISIBLE
                }
            }
            val bottomGradient = getResourceId(R.styleable.EditorOverlayView_editor_gradient_bottom, 0)
            if (bottomGradient != 0) {
                binding.editorBottomFadeGradient.apply {
                    setImageResource(bottomGradient)
                    visibility = View.VISIBLE
                }
            }

            // Both panels read the same background attribute. TypedArray.getDrawable returns null
            // when the attribute is missing, which clears the background.
            binding.editorVisualAndTimeEffectsParentView.background = getDrawable(R.styleable.EditorOverlayView_editor_effects_parent_view_background)
            binding.editorColorEffectsParentView.background = getDrawable(R.styleable.EditorOverlayView_editor_effects_parent_view_background)

            // The LUT intensity row starts hidden whatever the layout says.
            binding.lutIntensityContainer.visibility = GONE

            // 0 - mute, 1 - unmute
            musicResourcesArray = intArrayOf(
                getResourceId(R.styleable.EditorOverlayView_icon_music_off, com.fenriro.sdk.core.ui.R.drawable.ic_default),
                getResourceId(R.styleable.EditorOverlayView_icon_music_on, com.fenriro.sdk.core.ui.R.drawable.ic_default)
            )

            // The music button starts with the icon at index 1.
            binding.editorOverlayMusicTopBtn.setImageResource(musicResourcesArray[1])

            recycle()
        }

        // initTopActionViews, called next, depends on iconBack and iconTrim, which were assigned
        // in the block above.
        initEffectsPlaybackView()
        initTopActionViews()
        initColorEffectsView()
        initActionViews()
        initAutoCutMusicView()
        initVisualAndTimeEffectsViews()
        // viewState is still NORMAL here, so this runs onNormalState: action views fade to full
        // alpha and option views become visible.
        invalidateViewState()

        // Define empty click listener to intercept clicks
        // which are not handled by child views
        setOnClickListener(null)

        // Progress is divided by the bar's max to get an intensity. For example, with max 100,
        // progress 40 sends 0.4f to the host, while the label shows the raw "40".
        binding.lutIntensitySeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                callback?.onLutIntensityChanged(progress / binding.lutIntensitySeekBar.max.toFloat())
                binding.lutIntensityValue.text = "$progress"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    }

    /**
     * While the click interval has not yet passed since the last accepted click, every touch is
     * intercepted. The gesture then goes to this view's onTouchEvent instead of its children, so
     * taps right after an action never reach any button.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (isLastTimeClickGreaterInterval()) {
            super.onInterceptTouchEvent(ev)
        } else {
            true
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A touch outside of the color effects panel finishes color editing
        if (isColorState() && !isAnimationInProgress) {
            binding.editorColorEffectsParentView.getHitRect(hitRect)
            if (!hitRect.contains(event.x.toInt(), event.y.toInt())) {
                // The touch is consumed even when doneEffectEditing returns early because
                // isEffectApplying is set.
                doneEffectEditing()
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Entering the board state fades the option views out. Leaving it fades them back in via
     * setState.
     */
    fun onShowBoard(show: Boolean) {
        setState(if (show) SHOW_BOARD else NORMAL)
    }

    /**
     * Hides the board view and fades out the option views; leaving this state makes the board
     * visible again.
     */
    fun onShowTextEditor() {
        setState(SHOW_TEXT_EDITOR)
    }

    /**
     * Passes one loader to the board view and all three adapters, and keeps it for the cover image
     * in openAutoCutAdjustSound.
     */
    fun setImageLoader(imageLoader: ImageLoader) {
        binding.editorBoardView.setImageLoader(imageLoader)
        this.colorEffectsAdapter.imageLoader = imageLoader
        this.visualEffectsAdapter.imageLoader = imageLoader
        this.autoCutMusicAdapter.imageLoader = imageLoader
        this.imageLoader = imageLoader
    }

    /**
     * Switches the overlay to the given state, collapsing the panel of the current state first.
     *
     * @param newState state to be applied
     */
    fun setState(@ViewState newState: Int) {
        // The collapse animation is chosen by the old state. Moving from SHOW_AUTO_CUT_MUSIC to
        // the volume or adjust-sound state skips collapsing the music panel, because
        // animateExpandAutoCutState slides that panel down itself. Any other target collapses it
        // fully and restores the video scale.
        when (viewState) {
            SHOW_COLOR_EFFECTS -> animateCollapseColorEffects()
            SHOW_VISUAL_EFFECTS -> animateCollapseVisualEffects()
            SHOW_TIME_EFFECTS -> animateCollapseVisualEffects()
            SHOW_MASK_EFFECTS -> animateCollapseVisualEffects()
            SHOW_AUTO_CUT_MUSIC -> if (newState != SHOW_AUTO_CUT_MUSIC_VOLUME && newState != SHOW_AUTO_CUT_ADJUST_SOUND) animateCollapseAutoCutMusic()
            SHOW_AUTO_CUT_MUSIC_VOLUME -> animateCollapseAutoCutVolume()
            SHOW_AUTO_CUT_ADJUST_SOUND -> animateCollapseAutoCutAdjustSound()
            // Undoes what invalidateViewState did on entry: it fades the options back in and makes
            // the board visible again.
            SHOW_TEXT_EDITOR -> {
                animateControls(true)
                binding.editorBoardView.visibility = View.VISIBLE
            }
            SHOW_BOARD -> animateControls(true)
        }

        // The state is stored before invalidateViewState runs, because the expand helpers and
        // invalidateHint read viewState to decide what to show.
        viewState = newState
        invalidateViewState()
    }

    /**
     * Use this method to scroll to 'checked' effect in the LUT ribbon
     */
    internal fun scrollColorEffectsToChecked(scrollToFirstEnabled: Boolean = true) {
        // note we expect that there is only one checked effect
        val checked = colorEffectsAdapter.currentList.find { it.checked }
        // For example: a checked item at index 3 always scrolls; one at index 0 scrolls only when
        // scrollToFirstEnabled is true; no checked item gives -1 and no scroll. indexOf returns
        // the first equal item.
        val index = if (checked != null) colorEffectsAdapter.currentList.indexOf(checked) else -1
        if (index > 0 || (index == 0 && scrollToFirstEnabled)) {
            binding.editorColorEffectsRv.scrollToPosition(index)
        }
    }

    fun setConfig(config: String) {
        binding.viewEditorConfigViewer.editorConfigViewerText.text = config
    }

    fun setObjectEffects(effects: Set<ObjectEffect>) {
        binding.editorBoardView.setEffects(effects)
    }

    fun setThumbs(thumbs: List<Bitmap>) {
        binding.editorTimeLineView.setThumbs(thumbs)
    }

    fun setThumbsMeta(meta: ThumbCollectorThread.ResultVideoThumbsMeta) {
        binding.editorTimeLineView.setThumbsMeta(meta)
    }

    fun setAutoCutTracks(list: List<AutoCutTrackState>) {
        autoCutMusicAdapter.submitList(list)
    }

    /**
     * The observer scrolls to the top after the first insertion reported after this submit, then
     * unregisters itself. If the diff reports no insertion, it stays registered and fires on a
     * later insert instead.
     */
    fun setMusicListAndScrollToTop(list: List<AutoCutTrackState>) {
        autoCutMusicAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                binding.autoCutMusicList.scrollToPosition(0)
                autoCutMusicAdapter.unregisterAdapterDataObserver(this)
            }

        })
        autoCutMusicAdapter.submitList(list)
    }

    fun applyAutoCutMusicState(autoCutTrackName: String?) {
        // A non-null name shows the delete button and adds it to actionViews, so showActions fades
        // it along with the other controls. A null name restores the default label and takes the
        // button out of those fades.
        if (autoCutTrackName != null) {
            binding.editorOverlayMusicTopBtn.setDescription(autoCutTrackName)
            actionViews.add(binding.cameraOverlayMusicDeleteBtn)
        } else {
            binding.editorOverlayMusicTopBtn.setDescription(context.getString(R.string.editor_add_sound))
            actionViews.remove(binding.cameraOverlayMusicDeleteBtn)
        }
        binding.cameraOverlayMusicDeleteBtn.visibility = if (autoCutTrackName != null) View.VISIBLE else View.GONE
    }

    /**
     * containsAutoCutState decides both the visibility of the music button and its background and
     * whether they belong to actionViews. Repeated calls do not add duplicates because actionViews
     * is a set.
     */
    fun applyEffectsState(state: EditorViewModel.AppliedEffectsState) {
        binding.editorActionsView.applyEffectsState(state)
        binding.editorOverlayMusicTopBtnBackground.apply {
            if (state.containsAutoCutState) {
                actionViews.add(this)
                actionViews.add(binding.editorOverlayMusicTopBtn)
            } else {
                actionViews.remove(binding.editorOverlayMusicTopBtnBackground)
                actionViews.remove(binding.editorOverlayMusicTopBtn)
            }

            visibility = if (state.containsAutoCutState) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        binding.editorOverlayMusicTopBtn.apply {
            visibility = if (state.containsAutoCutState) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    /**
     * Locks or unlocks the apply, volume and search buttons of the music panel together.
     */
    fun changeRecommendedSoundControlsEnabling(isEnabled: Boolean) {
        binding.editorAutoCutMusicApplyBtn.isEnabled = isEnabled
        binding.editorMusicVolumeBtn.isEnabled = isEnabled
        binding.recommendedSoundSearchBtn.isEnabled = isEnabled
    }

    fun setTrackPlaybackPosition(position: Long) {
        binding.autoCutTrackCutView.setPlaybackPosition(position)
    }

    fun setEffects(effectsData: EffectsData) {
        // The scroll runs in submitList's commit callback, after the new list is applied, so
        // position 0 exists. An empty list or a false scrollToFirst skips it.
        this.visualEffectsAdapter.submitList(effectsData.effects) {
            if (effectsData.scrollToFirst && effectsData.effects.isNotEmpty()) {
                binding.editorVisualAndTimeEffectsRv.scrollToPosition(0)
            }
        }
    }

    fun startEffect(colorInt: Int) {

        // Timeline effect drawing is allowed only in the visual, time and mask states. In any
        // other state the call is dropped with a warning, and updateEffect and stopEffect follow
        // the same rule.
        when (viewState) {
            SHOW_VISUAL_EFFECTS, SHOW_TIME_EFFECTS, SHOW_MASK_EFFECTS -> {
                binding.editorTimeLineView.startEffect(colorInt)
            }
            else -> SdkLogger.warning(TAG, "Wrong view state ($viewState) to apply timeline effect")
        }
    }

    fun updateEffect(newPosition: Int) {
        when (viewState) {
            SHOW_VISUAL_EFFECTS, SHOW_TIME_EFFECTS, SHOW_MASK_EFFECTS -> {
                binding.editorTimeLineView.updateEffect(newPosition)
            }
            else -> SdkLogger.warning(TAG, "Wrong view state ($viewState) to apply timeline effect")
        }
    }

    fun stopEffect() {
        when (viewState) {
            SHOW_VISUAL_EFFECTS, SHOW_TIME_EFFECTS, SHOW_MASK_EFFECTS -> {
                binding.editorTimeLineView.stopEffect()
            }
            else -> SdkLogger.warning(TAG, "Wrong view state ($viewState) to apply timeline effect")
        }
    }

    fun removeLastOverlay() {
        // Outside the three timeline states the call is ignored silently, with no warning.
        if (viewState == SHOW_VISUAL_EFFECTS || viewState == SHOW_TIME_EFFECTS || viewState == SHOW_MASK_EFFECTS) {
            binding.editorTimeLineView.removeLastOverlay()
        }
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        // Every listener, including null, is wrapped, so the view always holds a non-null listener
        // and Android marks it clickable. The null call in init relies on this to consume clicks
        // that no child handles.
        val decoratorListener = DecoratorClickListener().also {
            it.outerClickListener = listener
        }
        super.setOnClickListener(decoratorListener)
    }

    fun setActionEffectCallback(callback: ActionableViewCallback) {
        this.visualEffectsAdapter.effectCallback = callback
    }

    fun setColorEffects(newEffects: List<CheckableArEffect>) {
        // The scroll waits for the diff commit and is wrapped in whenStateAtLeast with CREATED.
        // Passing false means a checked first item does not force a scroll to index 0.
        this.colorEffectsAdapter.submitList(newEffects) {
            whenStateAtLeast(Lifecycle.State.CREATED) {
                scrollColorEffectsToChecked(false)
            }
        }
    }

    fun changePlayState(playing: Boolean) {
        binding.editorEffectsPlaybackView.play(playing)
    }

    fun setProgressPosition(position: Int) {
        // The board always follows playback, taking the Int widened to Long. The timeline follows
        // only in the three timeline states.
        binding.editorBoardView.setPosition(position.toLong())
        when (viewState) {
            SHOW_VISUAL_EFFECTS, SHOW_TIME_EFFECTS, SHOW_MASK_EFFECTS ->
                binding.editorTimeLineView.setProgressPosition(position)
        }
    }

    fun setDuration(duration: Int) {
        binding.editorTimeLineView.setDuration(duration)
    }

    fun setEffectsHistory(history: Stack<ArrayList<TimeLineEntryPosition>>) {
        binding.editorTimeLineView.effectsHistory = history
    }

    /**
     * Shows or hides the wait dialog while users cannot interact with the editor.
     */
    fun showWaitDialog(show: Boolean, state: EditorWaitDialogState) {

        binding.editorWaitDialog.apply {
            visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    /**
     * Make full reset of values to their default states
     */
    fun reset() {
        // Plain states go straight to NORMAL. Auto-cut states go through their discard helpers,
        // which notify the host; the volume and adjust-sound discards return to
        // SHOW_AUTO_CUT_MUSIC rather than NORMAL. Effect states notify the host with onCancel and
        // their type id before returning to NORMAL.
        if ((viewState == NORMAL) || (viewState == SHOW_TEXT_EDITOR) || (viewState == SHOW_BOARD)) {
            setState(NORMAL)
        } else {
            when (viewState) {
                SHOW_AUTO_CUT_MUSIC -> discardRecommendedSound()
                SHOW_AUTO_CUT_MUSIC_VOLUME -> discardRecommendedSoundsVolume()
                SHOW_AUTO_CUT_ADJUST_SOUND -> discardRecommendedSoundsAdjustTrack()
                else -> {
                    val effectType = findEffectTypeIdByViewState() ?: return
                    callback?.onCancel(effectType)
                    setState(NORMAL)
                }
            }
        }
    }

    fun isVisualOrTimeEffectsState(): Boolean {
        return (viewState == SHOW_VISUAL_EFFECTS) || (viewState == SHOW_TIME_EFFECTS) || (viewState == SHOW_MASK_EFFECTS)
    }

    fun isColorState(): Boolean {
        return viewState == SHOW_COLOR_EFFECTS
    }

    fun isNormalState(): Boolean {
        return viewState == NORMAL
    }

    fun isTextEditorState(): Boolean {
        return viewState == SHOW_TEXT_EDITOR
    }

    fun showUndo(show: Boolean) {
        // INVISIBLE keeps the undo button's space in the layout, so neighbouring views do not
        // move.
        binding.editorEffectUndoBtn.visibility = if (show) VISIBLE else INVISIBLE
    }

    fun setCloseButtonState(state: EditorCloseButtonState) {
        // The stored state is applied to the back and trim buttons right away.
        closeButtonState = state
        invalidateBackButton()
        invalidateTrimButton()
    }

    fun allowBoardGestures(allow: Boolean) {
        // Panel expansions turn gestures off, and the collapses of the visual and colour panels
        // turn them back on.
        binding.editorBoardView.isGesturesEnabled = allow
    }

    var boardCallback: BoardView.OnActionCallback?
        get() = binding.editorBoardView.onActionCallback
        set(value) {
            binding.editorBoardView.onActionCallback = value
        }

    fun setSoundWave(soundWave: List<Float>) {
        binding.autoCutTrackCutView.setSoundWave(soundWave)
    }

    internal fun setAdjustTrackData(data: EditorViewModel.AdjustTrackData) {
        // requestLayout has just been called, so isLayoutRequested is normally true and the scroll
        // is deferred to the next layout pass, when the new durations have been laid out. The
        // one-shot listener removes itself before scrolling so it runs only once.
        binding.autoCutTrackCutView.setDurations(data.audioDurationMs, data.videoDurationMs)

        binding.autoCutTrackCutView.requestLayout()

        if(ViewCompat.isLaidOut(binding.autoCutTrackCutView) && !binding.autoCutTrackCutView.isLayoutRequested) {
            binding.autoCutTrackCutView.scrollToStart(data.startPosition)
        } else {
            binding.autoCutTrackCutView.addOnLayoutChangeListener(object :
                OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View?,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    binding.autoCutTrackCutView.removeOnLayoutChangeListener(this)
                    binding.autoCutTrackCutView.scrollToStart(data.startPosition)
                }
            })
        }
    }

    internal fun setAdjustTrackDurations(data: EditorViewModel.AdjustTrackDurations) {
        binding.timeStart.text = data.timeStart
        binding.trackDuration.text = data.trackDuration
    }

    /*
     * Click listener that helps to ignore all consecutive clicks
     * (so do nothing on click received if interval is not passed yet)
     */
    private fun View.handleOneActionPerInterval(onClick: (View) -> Unit) {
        setOnClickListener {
            if (isLastTimeClickGreaterInterval()) {
                lastTimeClicked = SystemClock.elapsedRealtime()
                onClick(it)
            }
        }
    }

    /**
     * For example, with a 500 ms interval and the last click at 10 000: at 10 400 the gap is 400,
     * so the result is false. At 10 501 it is true. A gap exactly equal to the interval still
     * counts as too soon.
     */
    private fun isLastTimeClickGreaterInterval(): Boolean =
        (SystemClock.elapsedRealtime() - lastTimeClicked) > actionClickInterval.milliseconds

    private fun initActionViews() = with(binding.editorActionsView) {
        binding.editorVisualEffectsBtn.handleOneActionPerInterval {
            setState(SHOW_VISUAL_EFFECTS)
            callback?.onOpenEffects(2001)
        }
        binding.editorMaskEffectsBtn.handleOneActionPerInterval {
            setState(SHOW_MASK_EFFECTS)
            callback?.onOpenEffects(1001)
        }
        binding.editorTimeEffectsBtn.handleOneActionPerInterval {
            setState(SHOW_TIME_EFFECTS)
            callback?.onOpenEffects(2002)
        }
        binding.editorLutsEffectsBtn.handleOneActionPerInterval {
            setState(SHOW_COLOR_EFFECTS)
            callback?.onOpenEffects(1000)
            // Runs after the state switch with scrollToFirstEnabled at its default of true, so a
            // checked first LUT is also brought into view.
            scrollColorEffectsToChecked()
        }
        binding.editorMusicBtn.handleOneActionPerInterval {
            callback?.onEditMusic()
        }
        binding.editorNextButton.apply {
            // Set once here. The Next click is throttled like the other action buttons.
            isActivated = true
            handleOneActionPerInterval {
                callback?.onNext()
            }
        }
        binding.editorStickersBtn.handleOneActionPerInterval {
            callback?.onOpenStickers()
        }
        // The config viewer toggles use the core extension's own throttling, not the shared
        // lastTimeClicked gate.
        binding.editorViewConfigBtn.setOneFirePerIntervalClickListener {
            this@EditorOverlayView.binding.viewEditorConfigViewer.editorConfigViewerParentView.visibility = View.VISIBLE
        }
        this@EditorOverlayView.binding.viewEditorConfigViewer.editorConfigViewerCloseView.setOneFirePerIntervalClickListener {
            this@EditorOverlayView.binding.viewEditorConfigViewer.editorConfigViewerParentView.visibility = View.GONE
        }
        binding.editorTextBtn.handleOneActionPerInterval {
            // Both text and interactions enter SHOW_TEXT_EDITOR, which hides the board and fades
            // out the option views before the host is notified.
            onShowTextEditor()
            callback?.onOpenText()
        }
        binding.editorCaptionsBtn.handleOneActionPerInterval {
            callback?.onOpenCaptions()
        }
        binding.editorInteractionsBtn.handleOneActionPerInterval {
            onShowTextEditor()
            callback?.onOpenInteractions()
        }
        binding.editorBlurEffectsBtn.handleOneActionPerInterval {
            callback?.onOpenBlur()
        }
        binding.editorAutoCutBtn.handleOneActionPerInterval {
            callback?.onOpenAutoCut()
        }
        // Ends the with block with Unit, so the expression body does not return the last listener
        // call's result.
        Unit
    }

    private fun initVisualAndTimeEffectsViews() = binding.editorVisualAndTimeEffectsRv.apply {
        // Item animations are off. The custom layout manager reads isEffectApplying on each scroll
        // attempt and refuses horizontal scrolling while an effect is being applied.
        itemAnimator = null
        layoutManager = object : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            override fun canScrollHorizontally(): Boolean {
                return !isEffectApplying
            }
        }
        this.adapter = visualEffectsAdapter

        // Timeline events are passed straight to the host. getThumbAspect falls back to the
        // default ratio when there is no callback.
        binding.editorTimeLineView.actionCallback = object : TimeLineEditorView.ActionCallback {
            override fun onUserStartTrackingTimeline() {
                callback?.onStartTrackingTimeline()
            }

            override fun onUserStopTrackingTimeline() {
                callback?.onStopTrackingTimeline()
            }

            override fun onProgressChanged(position: Int) {
                callback?.onTimeLinePositionChanged(position)
            }

            override fun getThumbAspect(): Float {
                return callback?.getThumbAspect() ?: ThumbAspectProvider.DEFAULT_IMAGE_ASPECT_RATIO
            }

            override fun onLoadThumbs(thumbParams: ThumbnailsView.ThumbParams) {
                callback?.onLoadThumbs(thumbParams)
            }
        }

        // Undo is not throttled. The host is told first, and then the last overlay is removed, but
        // only in the three timeline states.
        binding.editorEffectUndoBtn.setOnClickListener {
            callback?.onUndo()
            removeLastOverlay()
        }
    }

    private fun initColorEffectsView() = binding.editorColorEffectsRv.apply {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = colorEffectsAdapter
        itemAnimator = null
        // Only effect selection is forwarded to the host, through onColorEffectChecked.
        colorEffectsAdapter.actionCallback = object : CheckableArEffectsAdapter.ActionCallback {
                override fun onEffectSelected(checkableEffect: CheckableArEffect) {
                    callback?.onColorEffectChecked(checkableEffect)
                }

                override fun onStartDownloading(checkableEffect: CheckableArEffect, position: Int) {
                }

                override fun onCancelDownloading(checkableEffect: CheckableArEffect) {
                }
            }
    }

    private fun initEffectsPlaybackView() {
        // Connects the playback bar to the editing flow. Cancel only asks the host to confirm and
        // leaves the state as is; done goes through doneEffectEditing.
        val playbackCallback = object : PlaybackControllerView.Callback {
            override fun cancel() {
                cancelEffectEditing()
            }

            override fun done() {
                doneEffectEditing()
            }

            override fun switchPlayback() {
                this@EditorOverlayView.callback?.onTogglePlay()
            }
        }
        binding.editorEffectsPlaybackView.callback = playbackCallback
    }

    private fun initTopActionViews() {
        // The back icon is also applied to the config viewer's close view. Trim visibility follows
        // closeButtonState from the start, and the initial NORMAL state hides the trim button.
        invalidateBackButton()
        binding.editorBackView.apply {
            setOneFirePerIntervalClickListener {
                callback?.onBack()
            }
        }

        binding.editorTrimBtn.setImageResource(iconTrim)
        invalidateTrimButton()
        binding.editorTrimBtn.apply {
            setOneFirePerIntervalClickListener {
                callback?.onTrimVideo()
            }
        }
    }

    private fun initAutoCutMusicView() = with(binding) {
        // Tap on a track goes to the host; the adjust action opens the adjust-sound panel through
        // the adapter's second lambda.
        autoCutMusicList.layoutManager = LinearLayoutManager(context)
        autoCutMusicList.adapter = autoCutMusicAdapter

        cameraOverlayMusicDeleteBtn.handleOneActionPerInterval {
            callback?.onDeleteAutoCutTrack()
        }

        editorOverlayMusicTopBtn.handleOneActionPerInterval {
            // Enters the music state with id 2005, the same id that findEffectTypeIdByViewState
            // maps back from SHOW_AUTO_CUT_MUSIC.
            setState(SHOW_AUTO_CUT_MUSIC)
            callback?.onOpenEffects(2005)
        }

        editorMusicVolumeBtn.handleOneActionPerInterval {
            // The volume state is entered with 2006, an id that findEffectTypeIdByViewState does
            // not return, so reset handles this state through discardRecommendedSoundsVolume
            // instead.
            setState(SHOW_AUTO_CUT_MUSIC_VOLUME)
            callback?.onOpenEffects(2006)
        }
        editorAutoCutMusicApplyBtn.handleOneActionPerInterval {
            // The save is reported first. doneEffectEditing then sends onDone(2005) and returns to
            // NORMAL, unless isEffectApplying makes it return early.
            callback?.onSaveRecommendedSound()
            doneEffectEditing()
        }

        editorAutoCutMusicCloseBtn.handleOneActionPerInterval {
            discardRecommendedSound()
        }

        recommendedSoundSearchBtn.handleOneActionPerInterval {
            callback?.onRecommendedSoundSearch()
        }

        // Changes reach the host only in the volume state, whether or not the user made them.
        // Setting progress in any other state updates neither the host nor the label.
        recordedVideoVolumeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if(viewState == SHOW_AUTO_CUT_MUSIC_VOLUME) {
                    callback?.onOriginalVideoVolumeChanged(progress)
                    showVolumeText(recordedVideoVolumeValue, progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })

        externalVideoVolumeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if(viewState == SHOW_AUTO_CUT_MUSIC_VOLUME) {
                    // The host hears about the external volume only while its bar is enabled, but
                    // the label updates either way.
                    if(externalVideoVolumeSeekBar.isEnabled) {
                        callback?.onRecommendedSoundVolumeChanged(progress)
                    }
                    showVolumeText(externalVideoVolumeValue, progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })

        editorAutoCutVolumeCloseBtn.handleOneActionPerInterval {
            discardRecommendedSoundsVolume()
        }

        editorAutoCutVolumeApplyBtn.handleOneActionPerInterval {
            callback?.onRecommendedSoundsVolumeSave()
            setState(SHOW_AUTO_CUT_MUSIC)
        }

        // Both adjust-sound buttons use plain listeners, so the click throttle does not apply to
        // them.
        editorAutoCutAdjustSoundCloseBtn.setOnClickListener{
            discardRecommendedSoundsAdjustTrack()
        }

        editorAutoCutAdjustSoundApplyBtn.setOnClickListener {
            // Scrolling is stopped before the state changes. Any late scroll callbacks are gated
            // on SHOW_AUTO_CUT_ADJUST_SOUND and will be ignored.
            binding.autoCutTrackCutView.stopScrolling()
            setState(SHOW_AUTO_CUT_MUSIC)
            callback?.onAutoCutAdjustSoundSave()
        }

        autoCutTrackCutView.setLayoutListener(object : TrackCutView.OnLayoutListener {
            override fun onViewCalculated(blocksNumber: Int) {
                callback?.onAdjustViewCalculated(blocksNumber)
            }
        })

        // Both time callbacks reach the host only while the adjust-sound panel is the current
        // state.
        autoCutTrackCutView.setTimeChangeListener(object : TrackCutView.OnTimeChangeListener {
            override fun onTimeSelected(
                timeMs: Long,
                rangeMs: Long
            ) {
                if(viewState == SHOW_AUTO_CUT_ADJUST_SOUND) {
                    callback?.changeAutoCutSoundPosition()
                }
            }

            override fun onTimelineScrolled(timeMs: Long) {
                if(viewState == SHOW_AUTO_CUT_ADJUST_SOUND) {
                    callback?.onTimelineScrolled(timeMs)
                }
            }

        })
    }

    private fun discardRecommendedSoundsAdjustTrack() {
        // Stops scrolling, steps back to the music panel, and only then tells the host the
        // adjustment was discarded.
        binding.autoCutTrackCutView.stopScrolling()
        setState(SHOW_AUTO_CUT_MUSIC)
        callback?.onAutoCutAdjustSoundDiscard()
    }

    private fun showVolumeText(volumeValueView: TextView?, progress: Int) {
        // Formats progress through the number_percent string resource. A null view is skipped.
        volumeValueView?.text = context.getString(R.string.number_percent, progress)
    }

    private fun discardRecommendedSoundsVolume() {
        callback?.onRecommendedSoundsVolumeDiscard()
        setState(SHOW_AUTO_CUT_MUSIC)
    }

    private fun discardRecommendedSound() {
        // The host is notified before the music panel collapses back to NORMAL.
        callback?.onDiscardRecommendedSound()
        setState(NORMAL)
    }

    private fun onVisualOrTimeEffects() {
        animateExpandVisualEffects()
        invalidateHint()
    }

    private fun onShowColorEffects() {
        // The panel is first pushed down by its own height, so shiftToTopAnimator slides it up
        // from below. The visual panel is hidden so it cannot show behind the colour panel.
        binding.editorColorEffectsParentView.translationY = binding.editorColorEffectsParentView.height.toFloat()
        animateExpandColorEffects()
        binding.editorVisualAndTimeEffectsParentView.visibility = INVISIBLE
    }

    private fun onNormalState() {
        showActions(true)
        showEditorOptions(true)
    }

    /**
     * Expands or hides whatever the new state needs. NORMAL only restores actions and options,
     * because setState's collapse step has already moved the panels away.
     */
    private fun invalidateViewState() {

        when (viewState) {
            NORMAL -> onNormalState()
            SHOW_COLOR_EFFECTS -> onShowColorEffects()
            SHOW_VISUAL_EFFECTS, SHOW_TIME_EFFECTS, SHOW_MASK_EFFECTS -> onVisualOrTimeEffects()
            SHOW_TEXT_EDITOR -> {
                binding.editorBoardView.visibility = INVISIBLE
                animateControls(false)
            }
            SHOW_BOARD -> {
                animateControls(false)
            }
            SHOW_AUTO_CUT_MUSIC -> {
                animateExpandAutoCutMusic()
            }
            SHOW_AUTO_CUT_MUSIC_VOLUME -> {
                animateExpandAutoCutVolume()
            }
            SHOW_AUTO_CUT_ADJUST_SOUND -> {
                animateExpandAutoCutAdjustSound()
            }
        }
    }

    private fun invalidateTrimButton() {
        // Visibility and membership in both view sets change together, so fades and option toggles
        // include the trim button only while it is shown.
        binding.editorTrimBtn.visibility = if (closeButtonState == EditorCloseButtonState.DRAFTS) VISIBLE else GONE
        if (closeButtonState == EditorCloseButtonState.DRAFTS) {
            actionViews.add(binding.editorTrimBtn)
            editorOptionViews.add(binding.editorTrimBtn)
        } else {
            actionViews.remove(binding.editorTrimBtn)
            editorOptionViews.remove(binding.editorTrimBtn)
        }
    }

    private fun invalidateBackButton() {
        binding.editorBackView.setImageResource(iconBack)
        binding.viewEditorConfigViewer.editorConfigViewerCloseView.setImageResource(iconBack)
    }

    private fun invalidateHint() {
        // Visual effects and any other state fall back to the generic hint. Only the time and mask
        // states get their own text.
        val hint = when (viewState) {
            SHOW_TIME_EFFECTS -> context.getString(R.string.editor_effect_time_hint)
            SHOW_MASK_EFFECTS -> context.getString(R.string.editor_effect_masks_hint)
            else -> context.getString(R.string.editor_effect_hint)
        }
        binding.editorApplyEffectHint.text = hint
    }

    /**
     * Invalidate effects view to show all actions (e.g. done, cancel, playback)
     *
     * @param show true to show all controls
     */
    internal fun showActions(show: Boolean) {
        // Every view in actionViews is disabled for the duration of the fade and enabled again
        // when it ends, whatever the target alpha.
        val endAlpha = if (show) 1f else 0f
        actionViews.animateAlpha(endAlpha).animate(
            onStart = {
                actionViews.forEach { it.isEnabled = false }
            }, onEnd = {
                actionViews.forEach { it.isEnabled = true }
            })
    }

    fun showEditorOptions(show: Boolean) {
        editorOptionViews.forEach {
            // INVISIBLE rather than GONE, so hiding the options does not change the layout.
            it.visibility = if (show) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        }
    }


    fun showBoard(show: Boolean) {
        // In the text editor state the board stays hidden whatever show says.
        binding.editorBoardView.visibility = if (show && viewState != SHOW_TEXT_EDITOR) View.VISIBLE else View.GONE
    }

    private fun animateControls(isShow: Boolean) {
        // Showing makes the options visible at the start so the fade-in can be seen. Hiding waits
        // until the fade-out ends before making them INVISIBLE. This method writes
        // animationInProgress itself rather than through animationInProgressCallback.
        controlsAnimatorSet?.cancel()
        val endAlpha = if (isShow) 1f else 0f

        controlsAnimatorSet = editorOptionViews.animateAlpha(endAlpha).animate(
            onStart = {
                if (isShow) {
                    showEditorOptions(true)
                }
                animationInProgress = true
            },
            onEnd = {
                if (!isShow) {
                    showEditorOptions(false)
                }
                animationInProgress = false
            })
    }

    private fun animateExpandAutoCutMusic() {
        val marginTop = (binding.editorBackView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0
        val viewHeight = binding.editorAutoCutMusicParentView.height
        val extraMargin = context.resources.getDimensionPixelSize(R.dimen.editor_overlay_timeline_extra_margin)
        val screenHeight = resources.displayMetrics.heightPixels

        // Shrinks the video to fit above the panel. For example, with a 2000 px screen, 40 px top
        // margin and 600 px panel: (2000 - 40 - 600) / 2000 = 0.68.
        val scale = (screenHeight - marginTop - viewHeight) / (screenHeight * 1f)
        // The offset is minus half of (panel height minus margin), plus the extra margin, minus
        // the surface's current translationY. With a 600 px panel, 40 px margin, 20 px extra and
        // the surface at 0, that is -280 + 20 = -260 px.
        val translationBoard: Float = ((viewHeight - marginTop) / -2f) + extraMargin - binding.editorSurfaceView.translationY

        // these animations should be set for editorSurfaceView and editorBoardView, but with different viewports
        val animators: Array<Animator> = arrayOf(
            binding.editorSurfaceView.scaleAnimator(scale),
            binding.editorSurfaceView.translateYAnimator(translationBoard),
            binding.editorBoardView.scaleAnimator(scale),
            binding.editorBoardView.translateYAnimator(translationBoard),
            binding.editorAutoCutMusicParentView.shiftToTopAnimator()
        )

        val endAction = {
            enableClicksOnNavigationButtons(true)
        }
        // On start, the panel becomes visible, actions fade out, and board gestures and navigation
        // taps are turned off. On end, only taps come back; board gestures stay off until the
        // panel collapses.
        val startAction = {
            binding.editorAutoCutMusicParentView.visibility = VISIBLE
            showActions(false)
            allowBoardGestures(false)
            enableClicksOnNavigationButtons(false)
        }
        animators.animate(
            onStart = startAction,
            onEnd = endAction,
            onAnimationProgressListener = animationInProgressCallback)
    }

    private fun animateExpandAutoCutVolume() {
        animateExpandAutoCutState(binding.editorAutoCutMusicVolumeParentView)
    }

    private fun animateCollapseAutoCutAdjustSound() {
        animateCollapseAutoCutState(binding.editorAutoCutAdjustSoundParentView)
    }

    private fun animateExpandAutoCutAdjustSound() {
        animateExpandAutoCutState(binding.editorAutoCutAdjustSoundParentView)
    }

    /**
     * Shared by the volume and adjust-sound panels, which sit on top of the music state. It slides
     * the music panel down and the given panel up, rescaling the video for the given panel's
     * height. Actions and board gestures stay as the music state left them.
     */
    private fun animateExpandAutoCutState(parentView: View) {
        val marginTop = (binding.editorBackView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        val viewHeight = parentView.height
        val extraMargin = context.resources.getDimensionPixelSize(R.dimen.editor_overlay_timeline_extra_margin)
        val screenHeight = resources.displayMetrics.heightPixels

        val scale = (screenHeight - marginTop - viewHeight) / (screenHeight * 1f)
        // The shift is half the height difference plus the extra margin. For example, a 600 px
        // music panel and a 400 px volume panel with 20 px extra give (600 - 400) / 2 + 20 = 120
        // px.
        val translationBoard: Float = ((binding.editorAutoCutMusicParentView.height - parentView.height) / 2f) + extraMargin

        // these animations should be set for editorSurfaceView and editorBoardView, but with different viewports
        val animators: Array<Animator> = arrayOf(
            binding.editorSurfaceView.scaleAnimator(scale),
            binding.editorAutoCutMusicParentView.shiftToBottomAnimator(),
            binding.editorSurfaceView.translateYAnimator(translationBoard),
            binding.editorBoardView.scaleAnimator(scale),
            binding.editorBoardView.translateYAnimator(translationBoard),
            parentView.shiftToTopAnimator(),
        )

        val endAction = {
            enableClicksOnNavigationButtons(true)
        }
        val startAction = {
            parentView.visibility = VISIBLE
            enableClicksOnNavigationButtons(false)
        }
        animators.animate(
            onStart = startAction,
            onEnd = endAction,
            onAnimationProgressListener = animationInProgressCallback)
    }
    private fun animateCollapseAutoCutMusic() {
        val extraMargin = context.resources.getDimensionPixelSize(R.dimen.editor_overlay_timeline_extra_margin)
        val marginTop = (binding.editorBackView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        // Restores scale 1. The offset is half of (panel height minus margin), minus the extra
        // margin. With 600, 40 and 20 that gives 280 - 20 = 260 px, the same size with the
        // opposite sign to the expand offset when the surface started at 0.
        val translationBoard: Float = ((binding.editorAutoCutMusicParentView.height - marginTop) / 2f) - extraMargin

        val animators: Array<Animator> = arrayOf(
            binding.editorSurfaceView.scaleAnimator(1f),
            binding.editorSurfaceView.translateYAnimator(translationBoard),
            binding.editorBoardView.scaleAnimator(1f),
            binding.editorBoardView.translateYAnimator(translationBoard),
            binding.editorAutoCutMusicParentView.shiftToBottomAnimator()
        )

        // Actions fade back in at the start. The panel is made INVISIBLE and board gestures come
        // back only after the slide ends.
        val startAction = { showActions(true)
            enableClicksOnNavigationButtons(false)
            Unit
        }
        val endAction = {
            binding.editorAutoCutMusicParentView.visibility = INVISIBLE
            allowBoardGestures(true)
            enableClicksOnNavigationButtons(true)
        }
        animators.animate(
            onStart = startAction,
            onEnd = endAction,
            onAnimationProgressListener = animationInProgressCallback)
    }

    private fun animateCollapseAutoCutVolume() {
        animateCollapseAutoCutState(binding.editorAutoCutMusicVolumeParentView)
    }

    /**
     * Returns the video to the scale the music state uses, computed from the music panel's height.
     * It slides the given panel down and the music panel back up.
     */
    private fun animateCollapseAutoCutState(parentView: View) {
        val marginTop = (binding.editorBackView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        val autoCutMusicPanelHeight = binding.editorAutoCutMusicParentView.height
        val screenHeight = resources.displayMetrics.heightPixels
        val scale = (screenHeight - marginTop - autoCutMusicPanelHeight) / (screenHeight * 1f)

        val animators: Array<Animator> = arrayOf(
            binding.editorSurfaceView.scaleAnimator(scale),
            parentView.shiftToBottomAnimator(),
            binding.editorBoardView.scaleAnimator(scale),
            binding.editorAutoCutMusicParentView.shiftToTopAnimator()
        )

        val startAction = { showActions(true)
            enableClicksOnNavigationButtons(false)
            Unit
        }
        val endAction = {
            parentView.visibility = INVISIBLE
            enableClicksOnNavigationButtons(true)
        }
        animators.animate(
            onStart = startAction,
            onEnd = endAction,
            onAnimationProgressListener = animationInProgressCallback)
    }

    /**
     * Unlike the visual panel, expanding the colour panel neither scales nor moves the video.
     */
    private fun animateExpandColorEffects() {
        // Duration is 250 ms, with no delay.
        arrayOf(binding.editorColorEffectsParentView.shiftToTopAnimator()).animate(duration = 250, onStart = {
            binding.editorColorEffectsParentView.visibility = VISIBLE
            showActions(false)
            allowBoardGestures(false)
            enableClicksOnNavigationButtons(false)
        }, onEnd = {
            enableClicksOnNavigationButtons(true)
        }, onAnimationProgressListener = animationInProgressCallback)
    }

    private fun animateCollapseColorEffects() {
        // Actions reappear as soon as the slide starts, and board gestures come back when it ends.
        // The panel's visibility is not changed here.
        arrayOf(binding.editorColorEffectsParentView.shiftToBottomAnimator()).animate(duration = 250, onStart = {
            showActions(true)
            enableClicksOnNavigationButtons(false)
        }, onEnd = {
            allowBoardGestures(true)
            enableClicksOnNavigationButtons(true)
        }, onAnimationProgressListener = animationInProgressCallback)
    }

    private fun animateExpandVisualEffects() {
        // Same scale formula as the music panel, but the offset ignores the current translationY.
        // With a 2000 px screen, 40 px margin, 500 px panel and 20 px extra: scale 1460 / 2000 =
        // 0.73 and offset -230 + 20 = -210 px.
        val marginTop = (binding.editorBackView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0
        val viewHeight = binding.editorVisualAndTimeEffectsParentView.height
        val extraMargin = context.resources.getDimensionPixelSize(R.dimen.editor_overlay_timeline_extra_margin)
        val screenHeight = resources.displayMetrics.heightPixels

        val scale = (screenHeight - marginTop - viewHeight) / (screenHeight * 1f)
        val translationBoard: Float = ((viewHeight - marginTop) / -2f) + extraMargin

        // these animations should be set for editorSurfaceView and editorBoardView, but with different viewports
        val animators: Array<Animator> = arrayOf(
            binding.editorSurfaceView.scaleAnimator(scale),
            binding.editorSurfaceView.translateYAnimator(translationBoard),
            binding.editorBoardView.scaleAnimator(scale),
            binding.editorBoardView.translateYAnimator(translationBoard),
            binding.editorVisualAndTimeEffectsParentView.shiftToTopAnimator()
        )

        val endAction = {
            enableClicksOnNavigationButtons(true)
        }
        val startAction = {
            binding.editorVisualAndTimeEffectsParentView.visibility = VISIBLE
            showActions(false)
            allowBoardGestures(false)
            enableClicksOnNavigationButtons(false)
        }
        animators.animate(
            onStart = startAction,
            onEnd = endAction,
            onAnimationProgressListener = animationInProgressCallback)
    }

    private fun animateCollapseVisualEffects() {
        val extraMargin = context.resources.getDimensionPixelSize(R.dimen.editor_overlay_timeline_extra_margin)
        val marginTop = (binding.editorBackView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0
        // Mirror of the expand offset. With a 500 px panel, 40 px margin and 20 px extra, this is
        // 230 - 20 = 210 px.
        val translationBoard: Float = ((binding.editorVisualAndTimeEffectsParentView.height - marginTop) / 2f) - extraMargin


        val animators: Array<Animator> = arrayOf(
            binding.editorSurfaceView.scaleAnimator(1f),
            binding.editorSurfaceView.translateYAnimator(translationBoard),
            binding.editorBoardView.scaleAnimator(1f),
            binding.editorBoardView.translateYAnimator(translationBoard),
            binding.editorVisualAndTimeEffectsParentView.shiftToBottomAnimator()
        )

        // The panel is made INVISIBLE and board gestures are restored only once the slide down has
        // finished.
        val startAction = { showActions(true)
            enableClicksOnNavigationButtons(false)
            Unit
        }
        val endAction = {
            binding.editorVisualAndTimeEffectsParentView.visibility = INVISIBLE
            allowBoardGestures(true)
            enableClicksOnNavigationButtons(true)
        }
        animators.animate(
            onStart = startAction,
            onEnd = endAction,
            onAnimationProgressListener = animationInProgressCallback)
    }

    private fun cancelEffectEditing() {
        // Leaves the state untouched; onConfirmCancelVisualOrTimeEffects is the only thing sent to
        // the host.
        if (isEffectApplying) return

        callback?.onConfirmCancelVisualOrTimeEffects()
    }

    private fun doneEffectEditing() {
        // States without a type id (NORMAL, board, text editor, volume and adjust sound) are
        // ignored, so a stray done keeps the current state.
        if (isEffectApplying) return

        val effectType = findEffectTypeIdByViewState()
        if (effectType != null) {
            callback?.onDone(effectType)
            setState(NORMAL)
        }
    }

    /**
     * Each id matches the one passed to onOpenEffects when that state was entered. The volume id
     * 2006 has no entry here.
     */
    private fun findEffectTypeIdByViewState(): Int? = when (viewState) {
        SHOW_VISUAL_EFFECTS -> 2001
        SHOW_COLOR_EFFECTS -> 1000
        SHOW_TIME_EFFECTS -> 2002
        SHOW_MASK_EFFECTS -> 1001
        SHOW_AUTO_CUT_MUSIC -> 2005
        else -> null
    }

    /* Class to let us see outer OnClickListener calls*/
    inner class DecoratorClickListener : View.OnClickListener {

        /**
         * Holds whatever was passed to setOnClickListener. When it is null, clicks are still
         * consumed but nothing runs.
         */
        var outerClickListener: View.OnClickListener? = null

        override fun onClick(view: View?) {
            outerClickListener?.onClick(view)
        }
    }

    /**
     * Only isClickable changes, so the views' enabled look stays the same. The throttle timestamp
     * is not touched.
     */
    internal fun enableClicksOnNavigationButtons(enabled: Boolean) {

        for (view in navigationButtonViews) {
            view.isClickable = enabled
        }

    }

    internal fun disableLutProgress() {
        // Progress is pushed to max and the bar disabled. If progress was below max, the listener
        // still fires and reports intensity 1.0 to the host.
        binding.lutIntensitySeekBar.progress = binding.lutIntensitySeekBar.max
        binding.lutIntensityValue.isEnabled = false
        binding.lutIntensitySeekBar.isEnabled = false
    }

    internal fun enableLutProgress() {
        // The bar is enabled before progress is reset to max, so any resulting change reaches the
        // listener and is reported as 1.0.
        binding.lutIntensityValue.isEnabled = true
        binding.lutIntensitySeekBar.isEnabled = true
        binding.lutIntensitySeekBar.progress = binding.lutIntensitySeekBar.max

    }

    fun setRecommendedSoundsVolume(recommendedSoundsVolume: AdvancedAudioVolumeParams) {
        // Each row's enabled state follows its availability, while progress and labels are set
        // regardless. The bar listeners forward these values to the host only in
        // SHOW_AUTO_CUT_MUSIC_VOLUME, and the external one only while enabled.
        binding.recordedVideoVolumeSeekBar.isEnabled = recommendedSoundsVolume.originalAvailable
        binding.recordedVideoVolumeValue.isEnabled = recommendedSoundsVolume.originalAvailable
        binding.recordedVideoVolumeTitle.isEnabled = recommendedSoundsVolume.originalAvailable

        binding.recordedVideoVolumeSeekBar.progress = recommendedSoundsVolume.originalVolume
        showVolumeText(binding.recordedVideoVolumeValue, recommendedSoundsVolume.originalVolume)

        binding.externalVideoVolumeTitle.isEnabled = recommendedSoundsVolume.additionalAvailable
        binding.externalVideoVolumeValue.isEnabled = recommendedSoundsVolume.additionalAvailable
        binding.externalVideoVolumeSeekBar.isEnabled = recommendedSoundsVolume.additionalAvailable

        binding.externalVideoVolumeSeekBar.progress = recommendedSoundsVolume.additionalVolume
        showVolumeText(binding.externalVideoVolumeValue, recommendedSoundsVolume.additionalVolume)

    }

    private fun openAutoCutAdjustSound(track: AutoCutTrackState) {
        // The state switches first, so the adjust panel animates in while the track texts and
        // cover are filled. The host is notified last. Without an imageLoader, the cover is not
        // loaded.
        setState(SHOW_AUTO_CUT_ADJUST_SOUND)
        binding.autoCutTrackName.text = track.autoCutTrack.trackName
        binding.autoCutTrackArtist.text = track.autoCutTrack.artist

        imageLoader?.loadImage(
            binding.autoCutTrackCover,
            Uri.parse(track.autoCutTrack.imageUrl),
            cornerRadiusPx = resources.getDimensionPixelSize(R.dimen.auto_cut_music_collection_image_rounding)
        )

        callback?.openAutoCutAdjustSound()
    }
}
