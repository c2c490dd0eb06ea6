/*
 * Overlays a GL video viewport with child views for object effects (text, sticker, interaction and
 * blur), lets the user drag, scale, rotate or delete them, and reports every change through
 * OnActionCallback in video coordinates. setEffects reconciles the child views against a new
 * effect set: it creates or updates each view, places it with setCoordinates and stacks the views
 * by creation time. Each view carries its effect in a tag, which is how later lookups and gesture
 * callbacks find it. Touches go to GestureCallback or BlurGestureCallback, which convert view
 * positions back through calculateNewCoordinatesParams. Video size comes from onActionCallback, so
 * the callback must be set before effects are placed.
 */
package com.fenriro.sdk.veui.ui.widget

import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Size
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.core.view.isVisible
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.intValue
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.ui.ext.animate
import com.fenriro.sdk.core.ui.ext.animateAlpha
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.core.ui.gestures.MultiTouchGestureDetector
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ViewEditorBoardBinding
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.sameHiRes
import com.fenriro.sdk.veui.ui.widget.blur.BlurEffectView
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class BoardView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {
    companion object {
        /**
         * Scale a dragged view shrinks to while its finger is over the delete button.
         */
        private const val SCALE_FACTOR_DELETE = 0.5f
        private const val TAG = "BoardView"
        private const val COLOR_ANIMATION_DURATION_MS = 250L
    }

    /**
     * Supplies videoSize for every coordinate conversion and receives start, move, end, delete and
     * click events; most paths read it through requireActionCallback.
     */
    var onActionCallback: OnActionCallback? = null

    /**
     * Throws IllegalStateException when no callback is set, so sizing and positioning code cannot
     * run before onActionCallback is assigned.
     */
    private val requireActionCallback: OnActionCallback
        get() = checkNotNull(onActionCallback) { "Callback must not be null" }

    /**
     * Changing the viewport relayouts the board, so onLayout recomputes the clip, and resizes and
     * repositions every known effect view.
     */
    var screenViewport: GlViewport? = null
        set(value) {
            field = value
            requestLayout()
            updateEffectsView()
        }

    private var imageLoader: ImageLoader? = null
    var isGesturesEnabled: Boolean = true
    /**
     * Last effect set passed to setEffects, stored even when no viewport exists yet, so
     * updateEffectsView can build the views once screenViewport arrives.
     */
    internal var objectEffects = setOf<ObjectEffect>()
    private val clipRect = Rect()

    /**
     * Index 0 holds the inactive background color and index 1 the active one; the init block fills
     * both.
     */
    private var backgroundColors = IntArray(0)
    /**
     * Created on first use from both colors; later runs restart it from the current animated
     * color, so a reversal mid-fade has no jump.
     */
    private val backgroundColorAnimator by lazy(LazyThreadSafetyMode.NONE) {
        ValueAnimator().apply {
            setIntValues(backgroundColors[0], backgroundColors[1])
            setEvaluator(ArgbEvaluator())
            addUpdateListener { animator ->
                setBackgroundColor(animator.animatedValue as Int)
            }
            duration = COLOR_ANIMATION_DURATION_MS
        }
    }
    /**
     * Computed once on first access from the delete image's on-screen position, grown by the
     * padding dimension on every side, and reused after that; it is in screen coordinates to match
     * the finger position passed to onMove.
     */
    private val deleteBtnRect by lazy(LazyThreadSafetyMode.NONE) {
        val location = IntArray(2)
        val deleteImagePadding =
            context.resources.getDimensionPixelSize(R.dimen.board_delete_btn_padding)
        binding.editorBoardDeleteImage.getLocationOnScreen(location)
        Rect(
            location[0] - deleteImagePadding,
            location[1] - deleteImagePadding,
            location[0] + binding.editorBoardDeleteImage.width + deleteImagePadding,
            location[1] + binding.editorBoardDeleteImage.height + deleteImagePadding
        )
    }

    internal val binding = ViewEditorBoardBinding.inflate(LayoutInflater.from(context), this)
    private val deleteBtnColors: IntArray
    private val deleteButtonVisible: Boolean
    /**
     * View whose gesture is in progress; while set, touches on any other effect view are refused.
     */
    private var currentViewInTouch: View? = null
    /**
     * Kept so a new show or hide can cancel a fade that is still running.
     */
    private var deleteImageAnimatorSet: AnimatorSet? = null

    init {
        // Fixed to left-to-right because view.x values are computed from the left edge of the
        // viewport.
        layoutDirection = LAYOUT_DIRECTION_LTR

        // Missing color attributes fall back to transparent and the delete icon to a default
        // drawable; the delete button is shown unless the attribute turns it off.
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.BoardView)
        val activeColor =
            typedArray.getColor(R.styleable.BoardView_editor_board_background_color_active, Color.TRANSPARENT)
        val inactiveColor =
            typedArray.getColor(R.styleable.BoardView_editor_board_background_color_inactive, Color.TRANSPARENT)
        backgroundColors = intArrayOf(inactiveColor, activeColor)

        val deleteActiveColor =
            typedArray.getColor(R.styleable.BoardView_editor_board_delete_button_color_active, Color.TRANSPARENT)
        val deleteInactiveColor =
            typedArray.getColor(R.styleable.BoardView_editor_board_delete_button_color_inactive, Color.TRANSPARENT)
        deleteBtnColors = intArrayOf(deleteInactiveColor, deleteActiveColor)

        val deleteIconRes = typedArray.getResourceId(
            R.styleable.BoardView_editor_board_icon_delete,
            com.fenriro.sdk.core.ui.R.drawable.ic_default
        )
        binding.editorBoardDeleteImage.setImageResource(deleteIconRes)

        deleteButtonVisible = typedArray.getBoolean(R.styleable.BoardView_editor_board_delete_visible, true)
        typedArray.recycle()
    }

    /**
     * Wires one detector per effect view; the detector reports through a GestureCallback bound to
     * that view.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun addGestureListener(
        view: View,
        actionConfig: MultiTouchGestureDetector.ActionConfig = MultiTouchGestureDetector.ActionConfig()
    ) {
        val detector = MultiTouchGestureDetector(GestureCallback(view), actionConfig)
        view.apply {
            // Returning false lets the event fall through when gestures are off or another view
            // owns the current gesture; only the active view feeds its detector and consumes the
            // event.
            setOnTouchListener { v, event ->
                if (!isGesturesEnabled) return@setOnTouchListener false
                val isActive = currentViewInTouch == null || currentViewInTouch == v
                if (isActive) {
                    detector.onTouchEvent(event)
                }
                isActive
            }
        }
    }

    /**
     * Fades the board background from whatever color it shows now toward the active or inactive
     * color.
     */
    private fun animateChangeBackgroundColor(show: Boolean) {
        val animator = backgroundColorAnimator
        val currentColor: Int = animator.animatedValue as Int
        val targetColor: Int = backgroundColors[show.intValue()]
        animator.apply {
            cancel()
            setIntValues(currentColor, targetColor)
            start()
        }
    }

    /**
     * Does nothing when the delete button is turned off; otherwise cancels any running fade and
     * fades to full or zero alpha over 250 ms.
     */
    private fun animateDeleteButton(show: Boolean) {
        if (!deleteButtonVisible) return
        deleteImageAnimatorSet?.cancel()
        val alpha = if (show) 1f else 0f
        val animator = binding.editorBoardDeleteImage.animateAlpha(alpha)
        // The image becomes visible before fading in and INVISIBLE after fading out, so it keeps
        // its layout space and stays hidden when not needed.
        deleteImageAnimatorSet = animate(
            arrayOf(animator),
            250L,
            onStart = {
                if (show) binding.editorBoardDeleteImage.isVisible = true
            },
            onEnd = {
                if (!show) binding.editorBoardDeleteImage.visibility = View.INVISIBLE
            },
        )
    }

    /**
     * Converts a board-space box to video coordinates by scaling by video/viewport and shifting by
     * half the size gap between the video and the board as projected into video units;
     * setCoordinates applies the inverse.
     */
    private fun calculateNewCoordinatesParams(
        screenViewport: GlViewport,
        newWidth: Int,
        newHeight: Int,
        x: Float,
        y: Float,
        scale: Float = 0f,
        rotation: Float = 0f
    ): ObjectEffectCoordinatesParams {
        val (videoWidth, videoHeight) = requireActionCallback
            .videoSize.let { it.width.toFloat() to it.height.toFloat() }

        val (viewportWidth, viewportHeight) =
            (screenViewport.width.toFloat() to screenViewport.height.toFloat())

        // Example: video 1920x1080, viewport 960x540, board 1000 wide gives 1920 - 1000*2 = -80,
        // so view x 100 maps to 100*2 - 40 = 160.
        val videoWidthDiff = videoWidth - this.width * videoWidth / viewportWidth
        val videoHeightDiff = videoHeight - this.height * videoHeight / viewportHeight
        return ObjectEffectCoordinatesParams(
            x = x * videoWidth / viewportWidth + videoWidthDiff / 2,
            y = y * videoHeight / viewportHeight + videoHeightDiff / 2,
            width = newWidth * videoWidth / viewportWidth,
            height = newHeight * videoHeight / viewportHeight,
            scale = scale,
            rotation = rotation
        )
    }

    /**
     * Blur views use their own styled context and handle touch themselves through
     * BlurGestureCallback rather than a MultiTouchGestureDetector.
     */
    private fun createBlurEffect(effect: ObjectEffect.BlurEffect) =
        BlurEffectView(
            ContextThemeWrapper(
                context,
                context.getResIdFromAttr(R.attr.blurEffectViewStyle)
            ),
            borderType = when (effect.type) {
                is ObjectEffect.BlurEffect.ShapeType.Circle -> BlurEffectView.BorderType.Circle
                is ObjectEffect.BlurEffect.ShapeType.Square -> BlurEffectView.BorderType.Square
            },
            initialLayoutParams = createViewLayoutParams(effect),
        ).apply {
            id = View.generateViewId()
            setEffect(this, effect)
            // Scale and rotation are not applied to blur views; only their position is set here,
            // and their size comes from the layout params.
            setCoordinates(this, effect.coordinatesParams, false, false)
            isVisible = false
            actionCallback = BlurGestureCallback(this)
            isSelected = effect.selected
        }

    /**
     * Effect views start hidden by default; setPosition later shows those whose timeline range
     * holds the current position.
     */
    private fun createInteractionEffectView(effect: ObjectEffect.InteractionEffect, visible: Boolean = false) =
        ImageView(context).apply {
            id = View.generateViewId()
            setEffect(this, effect)
            layoutParams = createViewLayoutParams(effect)
            setImageBitmap(effect.bitmap)
            setCoordinates(this, effect.coordinatesParams)
            addGestureListener(this)
            isVisible = visible
        }

    private fun createStickerEffectView(effect: ObjectEffect.StickerEffect, visible: Boolean = false) =
        ImageView(context).apply {
            id = View.generateViewId()
            setEffect(this, effect)
            layoutParams = createViewLayoutParams(effect)
            // Asks the loader for the sticker at the effect's size in video pixels, rounded; with
            // no loader set the view stays empty.
            imageLoader?.loadSticker(
                this@apply,
                effect.uri,
                effect.isHiRes,
                effect.coordinatesParams.width.roundToInt(),
                effect.coordinatesParams.height.roundToInt()
            )
            setCoordinates(this, effect.coordinatesParams)
            addGestureListener(this)
            isVisible = visible
        }

    private fun createTextEffectView(effect: ObjectEffect.TextEffect, visible: Boolean = false) =
        ImageView(context).apply {
            id = View.generateViewId()
            setEffect(this, effect)
            layoutParams = createViewLayoutParams(effect)
            setImageBitmap(effect.bitmap)
            setCoordinates(this, effect.coordinatesParams)
            addGestureListener(this)
            isVisible = visible
        }

    /**
     * Converts the effect size from video pixels to viewport pixels; example: width 480 in a
     * 1920-wide video on a 960-wide viewport gives 240. Throws when no viewport is set.
     */
    private fun createViewLayoutParams(effect: ObjectEffect): ViewGroup.LayoutParams {
        val screenViewport = requireNotNull(screenViewport)
        val videoSize = requireActionCallback.videoSize
        return LayoutParams(
            (effect.coordinatesParams.width / videoSize.width * screenViewport.width).roundToInt(),
            (effect.coordinatesParams.height / videoSize.height * screenViewport.height).roundToInt()
        )
    }

    /**
     * The view is removed first; the owner is then told through onDelete, but only if the view
     * carried an effect.
     */
    private fun deleteEffect(view: View) {
        removeView(view)
        getEffect(view)?.let {
            onActionCallback?.onDelete(it)
        }
    }

    internal fun getEffect(view: View): ObjectEffect? {
        return view.getTag(R.id.tag_object_effect) as? ObjectEffect
    }

    /**
     * Hit-tests the touch point against each child's hit rect; a tap that lands on no child is
     * reported as a click on nothing.
     */
    private fun onPointerDown(event: MotionEvent) {
        val x = event.x.toInt()
        val y = event.y.toInt()
        val rect = Rect()
        val touchedView = children.firstOrNull {
            it.getHitRect(rect)
            rect.contains(x, y)
        }

        if (touchedView == null) {
            onActionCallback?.onClick(null)
        }
    }

    /**
     * Copies the views first because removeView changes children during the loop. The delete image
     * is never removed, and a view stays only if its tagged effect equals one in the new set.
     */
    internal fun removeOldEffects(views: Sequence<View>, newEffects: Set<ObjectEffect>) {
        val viewsToRemove = views.toMutableList() // Create a mutable copy for iteration
        for (view in viewsToRemove) {
            if (view.id == binding.editorBoardDeleteImage.id) continue
            if (newEffects.any { it == getEffect(view) }.not()) {
                removeView(view)
            }
        }
    }

    /**
     * Updates an existing blur view in place when one holds an equal effect, otherwise adds a new
     * one.
     */
    internal fun setBlurEffect(effect: ObjectEffect.BlurEffect) {
        val view = this.children.firstOrNull { getEffect(it) == effect }
        (view as? BlurEffectView)?.apply {
            isSelected = effect.selected
            setEffect(this, effect)
        } ?: run {
            addView(createBlurEffect(effect))
        }
    }

    /**
     * Inverse of calculateNewCoordinatesParams; returns early with no viewport. Example with the
     * same sizes: x 160 gives (160 + 40) / 1920 * 960 = 100. Scale and rotation are optional,
     * which lets blur views skip them.
     */
    private fun setCoordinates(
        view: View,
        coordinates: ObjectEffectCoordinatesParams,
        applyScale: Boolean = true,
        applyRotation: Boolean = true
    ) {
        val screenViewport = screenViewport ?: return
        val videoSize = requireActionCallback.videoSize
        val (videoWidth, videoHeight) = (videoSize.width.toFloat() to videoSize.height.toFloat())

        val (viewportWidth, viewportHeight) =
            (screenViewport.width.toFloat() to screenViewport.height.toFloat())

        val videoWidthDiff = videoWidth - this.width * videoWidth / viewportWidth
        val videoHeightDiff = videoHeight - this.height * videoHeight / viewportHeight
        view.x = (coordinates.x - (videoWidthDiff / 2)) / videoWidth * viewportWidth
        view.y = (coordinates.y - (videoHeightDiff / 2)) / videoHeight * viewportHeight
        if (applyScale) {
            view.scaleX = coordinates.scale
            view.scaleY = coordinates.scale
        }
        if (applyRotation) {
            view.rotation = coordinates.rotation
        }
    }

    /**
     * The tag is the single link from a view back to its effect, read by getEffect.
     */
    private fun setEffect(view: View, value: ObjectEffect) {
        view.setTag(R.id.tag_object_effect, value)
    }

    /**
     * An existing view with an equal effect is left as is; otherwise a new view is built and
     * added.
     */
    internal fun setInteractionEffect(effect: ObjectEffect.InteractionEffect) {
        val view = this.children.firstOrNull { getEffect(it) == effect }
        (view as? ImageView)
            ?: addView(createInteractionEffectView(effect))
    }

    internal fun setStickerEffect(effect: ObjectEffect.StickerEffect) {
        val view = this.children.firstOrNull { getEffect(it) == effect } as? ImageView
        view?.apply {
            val oldEffect = getEffect(this) as ObjectEffect.StickerEffect
            // Reloads the bitmap only when sameHiRes reports false, so a plain position or size
            // change keeps the current image; the tag is refreshed either way.
            if (oldEffect.sameHiRes(effect) == false) {
                imageLoader?.loadSticker(
                    this,
                    effect.uri,
                    effect.isHiRes,
                    effect.coordinatesParams.width.roundToInt(),
                    effect.coordinatesParams.height.roundToInt()
                )
            }
            setEffect(this, effect)
        } ?: addView(createStickerEffectView(effect))
    }

    internal fun setTextEffect(effect: ObjectEffect.TextEffect) {
        val view = this.children.firstOrNull { getEffect(it) == effect } as? ImageView

        // Empty text removes the view and fires onDelete, and nothing is added for a new effect
        // with empty text.
        if (effect.appearanceParams.text.isEmpty()) {
            view?.let { deleteEffect(it) }
            return
        }

        // An existing text view gets the new bitmap, size and position; otherwise a new view is
        // built.
        view?.let {
            it.setImageBitmap(effect.bitmap)
            setEffect(it, effect)
            it.layoutParams = createViewLayoutParams(effect)
            setCoordinates(it, effect.coordinatesParams)
        }
            ?: run {
                addView(createTextEffectView(effect))
            }
    }

    /**
     * Resizes and repositions the view of each stored effect for the current viewport, and creates
     * views for effects that have none.
     */
    private fun updateEffectsView() {
        with(objectEffects) {
            this.forEach { effect ->
                val view = children.firstOrNull { getEffect(it) == effect }
                if (view != null) {
                    if (view is ImageView) {
                        view.layoutParams = createViewLayoutParams(effect)
                        setCoordinates(view, effect.coordinatesParams)
                    } else if (view is BlurEffectView) {
                        view.changeSize(createViewLayoutParams(effect))
                        setCoordinates(view, effect.coordinatesParams, false, false)
                    }
                } else {
                    addView(
                        when (effect) {
                            is ObjectEffect.TextEffect -> createTextEffectView(effect)
                            is ObjectEffect.StickerEffect -> createStickerEffectView(effect)
                            is ObjectEffect.InteractionEffect -> createInteractionEffectView(effect)
                            is ObjectEffect.BlurEffect -> createBlurEffect(effect)
                        }
                    )
                }
            }
        }
    }

    fun setImageLoader(imageLoader: ImageLoader) {
        this.imageLoader = imageLoader
    }

    /**
     * With gestures off, the board intercepts every touch, so no effect view receives it.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (isGesturesEnabled) super.onInterceptTouchEvent(ev) else true
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // Clips drawing to the viewport rectangle so effect views dragged past the video edges are
        // cut off.
        val screenViewport = screenViewport ?: return
        clipRect.set(
            /* left = */ screenViewport.x,
            /* top = */ screenViewport.y,
            /* right = */ screenViewport.x + screenViewport.width,
            /* bottom = */ screenViewport.y + screenViewport.height
        )

        clipBounds = clipRect
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Only ACTION_DOWN is checked, so a click on nothing is reported once per gesture.
        if (event?.actionMasked == MotionEvent.ACTION_DOWN) {
            onPointerDown(event)
        }

        return super.onTouchEvent(event)
    }

    fun setEffects(objectEffects: Set<ObjectEffect>) {
        // Positions depend on the board size, so the update runs now only if the board is laid out
        // with no layout pending; otherwise it waits for the next layout.
        if (ViewCompat.isLaidOut(this) && isLayoutRequested.not()) {
            SdkLogger.debug(TAG, "set effects = $objectEffects")
            this.objectEffects = objectEffects.toSet()
            // Without a viewport the set is only stored; setting screenViewport later builds the
            // views.
            screenViewport ?: return

            removeOldEffects(this.children, objectEffects)

            objectEffects.forEach { effect ->
                when (effect) {
                    is ObjectEffect.TextEffect -> {
                        setTextEffect(effect)
                    }

                    is ObjectEffect.StickerEffect -> {
                        setStickerEffect(effect)
                    }

                    is ObjectEffect.InteractionEffect -> {
                        setInteractionEffect(effect)
                    }

                    is ObjectEffect.BlurEffect -> {
                        setBlurEffect(effect)
                    }
                }
            }
            // Only views that hold an effect take the next z value
            var z = 0f
            // Sorting by creation time gives z 0, 1, 2 by age; example: timestamps 30, 10, 20 get
            // z 2, 0, 1. The delete image is skipped and keeps its own z.
            children.sortedBy { getEffect(it)?.creationTimestampMs }.forEach { view ->
                if (getEffect(view) != null) {
                    view.z = z
                    z += 1f
                }
            }
        } else {
            // One-shot listener: it removes itself first and then runs the same steps as the
            // immediate branch, with the set captured at call time.
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removing the listener before the work runs means later layouts do not replay
                    // this set.
                    view.removeOnLayoutChangeListener(this)
                    SdkLogger.debug(TAG, "set effects = $objectEffects")
                    this@BoardView.objectEffects = objectEffects.toSet()
                    screenViewport ?: return

                    removeOldEffects(this@BoardView.children, objectEffects)

                    objectEffects.forEach { effect ->
                        when (effect) {
                            is ObjectEffect.TextEffect -> {
                                setTextEffect(effect)
                            }

                            is ObjectEffect.StickerEffect -> {
                                setStickerEffect(effect)
                            }

                            is ObjectEffect.InteractionEffect -> {
                                setInteractionEffect(effect)
                            }

                            is ObjectEffect.BlurEffect -> {
                                setBlurEffect(effect)
                            }
                        }
                    }

                    // Same creation-time z ordering as the immediate branch.
                    var z = 0f
                    children.sortedBy { getEffect(it)?.creationTimestampMs }.forEach { child ->
                        if (getEffect(child) != null) {
                            child.z = z
                            z += 1f
                        }
                    }

                }
            })
        }

    }

    /**
     * Shows only the effects whose timeline range contains the given position.
     **/
    fun setPosition(positionMs: Long) {
        // The range is inclusive at both ends; example: start 1000 and duration 500 show the view
        // for positions 1000 through 1500. Children without an effect are skipped.
        children.filter { it.id != binding.editorBoardDeleteImage.id }
            .mapNotNull { getEffect(it)?.let { effect -> it to effect } }
            .forEach { (view, effect) ->
                view.isVisible =
                    positionMs in LongRange(effect.startOnTimelineMs, effect.startOnTimelineMs + effect.effectDurationMs)
            }
    }

    /**
     * Size of the video; effect coordinates are expressed in these pixels.
     */
    interface OnActionCallback {
        val videoSize: Size
        fun onStartAction(effect: ObjectEffect)
        fun onMove(effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams)
        fun onEndAction(effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams)
        fun onDelete(effect: ObjectEffect)
        fun onClick(effect: ObjectEffect?)
    }

    /**
     * Carries the gesture state of one effect view; the board's touch listener feeds its detector.
     */
    inner class GestureCallback(private val view: View) : MultiTouchGestureDetector.ActionCallback {
        private var isRotateGestureInProgress = false
        private var isScaleGestureInProgress = false
        private var isDeleteAction = false
        /**
         * Scale to restore when the finger leaves the delete area.
         */
        private var scaleBeforeDelete = 1f

        /**
         * Reports the view's own size, position, scale and rotation, all converted to video
         * coordinates.
         */
        private fun calculateNewCoordinatesParams(screenViewport: GlViewport): ObjectEffectCoordinatesParams =
            this@BoardView.calculateNewCoordinatesParams(
                screenViewport,
                view.width,
                view.height,
                view.x,
                view.y,
                view.scaleX,
                view.rotation
            )

        /**
         * Delete is offered only during a plain drag, not while a scale or rotate gesture runs.
         */
        private fun isDeleteActionAllowed(): Boolean = !isScaleGestureInProgress && !isRotateGestureInProgress

        override fun onClick() {
            getEffect(view)?.let { effect ->
                onActionCallback?.onClick(effect)
            }
        }

        /**
         * The delta is mapped through the view's matrix, which applies its scale and rotation and
         * ignores its translation, before being added to the view's position.
         */
        override fun onMove(moveX: Float, moveY: Float, fingerX: Float, fingerY: Float) {
            val mappedPoint = floatArrayOf(moveX, moveY)
            view.matrix.mapVectors(mappedPoint)

            view.x += mappedPoint[0]
            view.y += mappedPoint[1]

            val isInDeleteRect = deleteButtonVisible && deleteBtnRect.contains(fingerX.roundToInt(), fingerY.roundToInt())
            val isDeleteActionAllowed = isDeleteActionAllowed()
            val isEnabledDeleteAction = isInDeleteRect && isDeleteActionAllowed
            // Example: a view at scale 2 entering the delete area saves 2 and shrinks to 0.5; on
            // leaving it goes back to 2, and after that it keeps its own scale.
            if (isEnabledDeleteAction && !isDeleteAction) scaleBeforeDelete = view.scaleX
            val scaledValue = when {
                isEnabledDeleteAction -> SCALE_FACTOR_DELETE
                isDeleteAction -> scaleBeforeDelete
                else -> view.scaleX
            }
            view.scaleX = scaledValue
            view.scaleY = scaledValue
            isDeleteAction = isEnabledDeleteAction

            // Tints the delete icon with the active color while the drop would delete, and with
            // the inactive color otherwise.
            binding.editorBoardDeleteImage.setColorFilter(
                deleteBtnColors[isDeleteAction.intValue()],
                PorterDuff.Mode.MULTIPLY
            )

            // Move events need a viewport; without one the view still moves but nothing is
            // reported.
            val screenViewport = screenViewport ?: return
            getEffect(view)?.let { effect ->
                onActionCallback?.onMove(effect, calculateNewCoordinatesParams(screenViewport))
            }
        }

        /**
         * Rotation deltas build up on the view and reach the owner only through the next onMove or
         * onEnd.
         */
        override fun onRotate(rotation: Float) {
            view.rotation += rotation
        }

        /**
         * Each change of the scale or rotate state shows or hides the delete button to match
         * whether delete is allowed.
         */
        override fun onRotateEnd() {
            isRotateGestureInProgress = false
            animateDeleteButton(isDeleteActionAllowed())
        }

        override fun onRotateStart() {
            isRotateGestureInProgress = true
            animateDeleteButton(isDeleteActionAllowed())
        }

        override fun onScale(scale: Float) {
            // Text scales between 0.05 and 4, other effects between 0.2 and 10; example: text at
            // 3.5 scaled by 1.5 gives 5.25, clamped to 4.
            val (minScale, maxScale) = if (getEffect(view) is ObjectEffect.TextEffect) {
                0.05f to 4f
            } else {
                0.2f to 10f
            }
            val newScale = max(minScale, min(view.scaleX * scale, maxScale))
            view.scaleX = newScale
            view.scaleY = newScale
        }

        override fun onScaleEnd() {
            isScaleGestureInProgress = false
            animateDeleteButton(isDeleteActionAllowed())
        }

        override fun onScaleStart() {
            isScaleGestureInProgress = true
            animateDeleteButton(isDeleteActionAllowed())
        }

        /**
         * Claims the touch for this view so other effect views refuse touches until onEnd clears
         * it.
         */
        override fun onStart() {
            animateChangeBackgroundColor(true)
            currentViewInTouch = view
            getEffect(view)?.let { effect ->
                onActionCallback?.onStartAction(effect)
            }

            animateDeleteButton(isDeleteActionAllowed())
            isDeleteAction = false
            // The dragged view is raised, then the delete image is raised above it so it stays
            // visible and reachable.
            view.bringToFront()
            binding.editorBoardDeleteImage.bringToFront()
        }

        /**
         * Releases the touch claim and hides the delete button whatever the outcome.
         */
        override fun onEnd() {
            animateChangeBackgroundColor(false)
            currentViewInTouch = null
            animateDeleteButton(false)

            // A drop over the delete area removes the view and fires only onDelete, with no
            // onEndAction.
            if (isDeleteAction) {
                deleteEffect(view)
                return
            }

            val screenViewport = screenViewport ?: return
            getEffect(view)?.let { effect ->
                onActionCallback?.onEndAction(effect, calculateNewCoordinatesParams(screenViewport))
            }
        }
    }

    /**
     * Bridges a BlurEffectView's own gesture events to OnActionCallback; it does not set
     * currentViewInTouch.
     */
    inner class BlurGestureCallback(private val view: BlurEffectView) : BlurEffectView.ActionCallback {

        /**
         * Uses the blur view's content size instead of its view size as the effect's width and
         * height.
         */
        private fun calculateNewCoordinatesParams(screenViewport: GlViewport): ObjectEffectCoordinatesParams =
            this@BoardView.calculateNewCoordinatesParams(
                screenViewport,
                view.getContentWidth(),
                view.getContentHeight(),
                view.x,
                view.y,
                view.scaleX,
                view.rotation
            )

        override fun onClick() {
            getEffect(view)?.let { effect ->
                onActionCallback?.onClick(effect)
            }
        }

        override fun onStart() {
            animateChangeBackgroundColor(true)
            getEffect(view)?.let { effect ->
                onActionCallback?.onStartAction(effect)
            }
        }

        /**
         * Each change reports the current position, size, scale and rotation as a move.
         */
        override fun onChange() {
            val screenViewport = screenViewport ?: return
            getEffect(view)?.let { effect ->
                onActionCallback?.onMove(effect, calculateNewCoordinatesParams(screenViewport))
            }
        }

        /**
         * The background fades back even when no viewport is set; only the end report needs one.
         */
        override fun onEnd() {
            animateChangeBackgroundColor(false)
            val screenViewport = screenViewport ?: return
            getEffect(view)?.let { effect ->
                onActionCallback?.onEndAction(effect, calculateNewCoordinatesParams(screenViewport))
            }
        }

    }

}
