/*
 * Wraps a resizable, movable content frame and a scale-handle icon in one FrameLayout, turning
 * touch gestures into position and size changes. Touch on the view goes to click, pinch and move
 * detectors as ActionConfig allows. Touch on the handle feeds a drag callback that also scales.
 * Both scale paths go through applyScale, which resizes the content's layout params and shifts the
 * view so it grows around its centre. onMeasure enlarges the view to hold the handle and stores
 * the handle position that dispatchDraw applies, while checkStartOrEnd brackets changes with
 * onStart and onEnd.
 */
package com.fenriro.sdk.veui.ui.widget.blur

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.isVisible
import com.fenriro.sdk.core.ui.gestures.ClickGestureDetector
import com.fenriro.sdk.core.ui.gestures.MoveGestureDetector
import com.fenriro.sdk.core.ui.gestures.ScaleGestureDetector
import com.fenriro.sdk.veui.R
import kotlin.jvm.JvmOverloads
import kotlin.math.abs
import kotlin.math.absoluteValue
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sin
import androidx.core.content.ContextCompat

@SuppressLint("ViewConstructor")
class BlurEffectView @JvmOverloads constructor(
    context: Context,
    private val borderType: BorderType,
    private val initialLayoutParams: ViewGroup.LayoutParams,
    private val config: ActionConfig = ActionConfig(),
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attr, defStyle) {

    /**
     * setPointerParams reads the scale icon from these attributes inside scalePointer's
     * initialiser, which runs before init recycles them.
     */
    private val styledAttributes = context.obtainStyledAttributes(
        attr, R.styleable.BlurEffectView
    )

    /**
     * Starts at the caller's layout params, and its foreground drawable matches the border type.
     */
    private val contentView = FrameLayout(context).apply {
        layoutParams = initialLayoutParams
        foreground = ContextCompat.getDrawable(
            context,
            when (borderType) {
                BorderType.Circle -> R.drawable.bg_selectable_blur_circle
                BorderType.Square -> R.drawable.bg_selectable_blur_square
            }
        )
    }

    /**
     * isAnyGestureInProgress is true between onStart and onEnd; isChanged is set by moves and
     * resizes, so onStart waits until something actually changed.
     */
    private var isAnyGestureInProgress = false
    private var isChanged = false
    /**
     * Fixed angle used by onMeasure to place the handle on a circle's edge.
     */
    private val angle = 0.7853981633974483
    /**
     * previousActionScale is the scale reached at the end of the last gesture and is the base for
     * the next one; previousStepScale is the last raw factor that was applied.
     */
    private var previousActionScale = 1f
    private var previousStepScale = 1f
    private var currentScale = 1f
    private val clickDetector = ClickGestureDetector(object : ClickGestureDetector.ActionCallback {
        override fun onClick() {
            actionCallback?.onClick()
        }
    })

    private val scaleDetector = ScaleGestureDetector(object : ScaleGestureDetector.ActionCallback {
        override fun onScale(scale: Float) {
            applyScale(scale)
        }

        override fun onEnd() {
            previousActionScale = currentScale
        }
    })

    private val moveDetector = MoveGestureDetector(object : MoveGestureDetector.ActionCallback {
        override fun onMove(moveX: Float, moveY: Float, fingerX: Float, fingerY: Float) {
            // The deltas pass through the view's transform matrix before being added to its
            // position.
            val pos = floatArrayOf(moveX, moveY)
            matrix.mapVectors(pos)
            this@BlurEffectView.x = this@BlurEffectView.x + pos[0]
            this@BlurEffectView.y = this@BlurEffectView.y + pos[1]
            isChanged = true
            actionCallback?.onChange()
        }
    })

    private val dragDetector = BlurDragTouchListener(BlurDragTouchCallback())

    private var scalePointerPosLeft = 0f
    private var scalePointerPosTop = 0f
    /**
     * The handle only reacts to touch when scaleByIconEnabled is set.
     */
    private val scalePointer: View = ImageView(context).apply {
        setPointerParams(this)
        if (config.scaleByIconEnabled) {
            setOnTouchListener(dragDetector)
        }
    }

    var actionCallback: ActionCallback? = null

    init {
        layoutParams = ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // Content is added first, so the handle draws on top of it.
        addView(contentView)
        addView(scalePointer)
        styledAttributes.recycle()
    }

    /**
     * Factors within 0.005 of the last applied one are skipped. Otherwise the factor multiplies
     * the base and is clamped: with a base of 1.5 and a factor of 1.2, the scale becomes 1.8, and
     * any result above 5 becomes 5.
     */
    private fun applyScale(scaleFactor: Float) {
        if (abs(scaleFactor - previousStepScale) > SCALE_THRESHOLD) {
            currentScale = (previousActionScale * scaleFactor).coerceIn(SCALE_RANGE)
            scaleContentView(currentScale)
            previousStepScale = scaleFactor
        }
    }

    /**
     * onStart fires only while some detector is active and something has changed. onEnd fires once
     * no detector is active, and only if a start was reported.
     */
    private fun checkStartOrEnd() {
        if (clickDetector.isInProgress
            || scaleDetector.isInProgress
            || moveDetector.isInProgress
            || dragDetector.isInProgress
        ) {
            if (!isAnyGestureInProgress && isChanged) {
                isAnyGestureInProgress = true
                actionCallback?.onStart()
            }
        } else {
            if (isAnyGestureInProgress) {
                isChanged = false
                isAnyGestureInProgress = false
                actionCallback?.onEnd()
            }
        }
    }

    private fun scaleContentView(
        scale: Float
    ) {
        // Size is computed from the initial params, so repeated calls don't compound. For example,
        // initial 200x100 at scale 1.5 gives 300x150; from 200x100 the view shifts left 50 and up
        // 25, keeping its centre in place. The resize is refused if it would be smaller than the
        // handle.
        val newWidth = (initialLayoutParams.width * scale).roundToInt()
        val newHeight = (initialLayoutParams.height * scale).roundToInt()
        if (newWidth < scalePointer.measuredWidth || newHeight < scalePointer.measuredHeight) return
        val (oldWidth, oldHeight) = contentView.layoutParams.width to contentView.layoutParams.height
        val dWidth = (newWidth - oldWidth) / 2
        val dHeight = (newHeight - oldHeight) / 2
        contentView.layoutParams = FrameLayout.LayoutParams(newWidth, newHeight)
        this@BlurEffectView.let {
            it.x -= dWidth
            it.y -= dHeight
        }
        isChanged = true
        actionCallback?.onChange()
    }

    private fun setPointerParams(imageView: ImageView) {
        // Falls back to a default icon when the attribute is absent. The drawable is fitted into a
        // blur_icon_size square with CENTER scaling, which keeps its aspect ratio.
        val pointResId = styledAttributes.getResourceId(
            R.styleable.BlurEffectView_blur_scale_icon,
            com.fenriro.sdk.core.ui.R.drawable.ic_default
        )
        val pointerDrawable = requireNotNull(ContextCompat.getDrawable(imageView.context, pointResId))
        val dimension = imageView.context.resources.getDimension(R.dimen.blur_icon_size)
        val size = dimension.toInt()
        imageView.layoutParams = FrameLayout.LayoutParams(size, size)
        val src = RectF(Rect(0, 0, pointerDrawable.intrinsicWidth, pointerDrawable.intrinsicHeight))
        val dst = RectF(0f, 0f, dimension, dimension)
        imageView.scaleType = ImageView.ScaleType.MATRIX
        imageView.imageMatrix = Matrix().apply {
            setRectToRect(src, dst, Matrix.ScaleToFit.CENTER)
        }
        imageView.setImageDrawable(pointerDrawable)
    }

    /**
     * Sets the content params directly, with no clamp, view shift or callbacks.
     */
    fun changeSize(params: ViewGroup.LayoutParams) {
        contentView.layoutParams = params
    }

    fun getContentHeight() = contentView.measuredHeight

    fun getContentWidth() = contentView.measuredWidth

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Square example: content 200x100 with a 40px handle gives a 240x140 view and a handle
        // centred at (200,100). A circle puts the handle on a radius of half the larger side, and
        // the view grows to hold it plus ADDITIONAL_SIZE.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val (contentWidth, contentHeight) =
            contentView.measuredWidth to contentView.measuredHeight
        val (pointWidth, pointHeight) = scalePointer.measuredWidth to scalePointer.measuredHeight
        var (pointX, pointY) = 0f to 0f
        // The scale pointer sits on the bottom-right corner (square) or on the circle's edge (circle)
        val (newLayoutWidth, newLayoutHeight) = when (borderType) {
            is BorderType.Square -> {
                pointX = contentWidth.toFloat()
                pointY = contentHeight.toFloat()
                (contentWidth + pointWidth) to (contentHeight + pointHeight)
            }
            is BorderType.Circle -> {
                val (centerX, centerY) = contentWidth / 2 to contentHeight / 2
                val radius = (max(contentWidth, contentHeight) / 2).toDouble()
                pointX = centerX + (cos(angle) * radius).toFloat()
                pointY = centerY + (radius * sin(angle)).toFloat()
                max(
                    contentWidth, (pointX + ADDITIONAL_SIZE).roundToInt() + pointWidth
                ) to max(
                    contentHeight, (ADDITIONAL_SIZE + pointY).roundToInt() + pointHeight
                )
            }
        }
        // Clamped at zero so the handle never sits left of or above the view.
        this@BlurEffectView.scalePointerPosLeft =
            (pointX - pointWidth / 2).coerceAtLeast(0f)
        this@BlurEffectView.scalePointerPosTop =
            (pointY - pointHeight / 2).coerceAtLeast(0f)
        setMeasuredDimension(newLayoutWidth, newLayoutHeight)
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Applies the position computed in the last measure pass before the children draw.
        scalePointer.let {
            it.x = scalePointerPosLeft
            it.y = scalePointerPosTop
        }
        super.dispatchDraw(canvas)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Always consumes the event. While a pinch is in progress, moves are skipped so fingers
        // don't drag the view during scaling.
        if (config.clickEnabled) {
            clickDetector.onTouchEvent(event)
        }
        if (config.scaleByPinchEnabled) {
            scaleDetector.onTouchEvent(event)
        }
        checkStartOrEnd()
        if(scaleDetector.isInProgress) return true
        if (config.moveEnabled) {
            moveDetector.onTouchEvent(event)
        }
        checkStartOrEnd()
        return true
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Runs before children see the event, so a finished handle drag can also end the gesture.
        checkStartOrEnd()
        return super.dispatchTouchEvent(ev)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // The handle is shown only while the view is selected.
        scalePointer.isVisible = selected
    }

    /**
     * Setting scaleX or scaleY resizes the content's layout instead of applying a render scale,
     * and both use the same value.
     */
    override fun setScaleX(scaleX: Float) {
        scaleContentView(scaleX)
    }

    override fun setScaleY(scaleY: Float) {
        scaleContentView(scaleY)
    }

    inner class BlurDragTouchCallback : BlurDragTouchListener.ActionCallback {
        /**
         * -1 marks that no drag start has been recorded yet.
         */
        private var previousX = -1f
        private var previousY = -1f

        // Scales the content by the signed distance the finger moved since the drag began
        override fun onLocation(x: Float, y: Float, fingerX: Float, fingerY: Float) {
            // Distance is measured from where the drag began. Moving 30 right and 40 down from a
            // 200 start gives a move of 50 and a factor of (200+100)/200 = 1.5. Any leftward or
            // upward component makes the move negative, so 50 left gives 0.5. Moves larger than
            // the initial width are ignored.
            if (previousX == -1f) previousX = fingerX
            if (previousY == -1f) previousY = fingerY
            val dx = fingerX - previousX
            val dy = fingerY - previousY
            val move = hypot(dx, dy) * (if (dx < 0 || dy < 0) -1 else 1)
            val size = initialLayoutParams.width
            if (size + 2 * move < 0 || move.absoluteValue > size) return
            applyScale((size + 2 * move) / size)
        }

        override fun onStart() = Unit

        override fun onEnd() {
            // Clears the start point and keeps the reached scale as the base for the next gesture.
            previousX = -1f
            previousY = -1f
            previousActionScale = currentScale
            checkStartOrEnd()
        }
    }

    sealed class BorderType {
        object Circle : BorderType()
        object Square : BorderType()
    }

    /**
     * Pinch, move and click are enabled by default; handle dragging is not.
     */
    data class ActionConfig(
        val scaleByPinchEnabled: Boolean = true,
        val scaleByIconEnabled: Boolean = false,
        val moveEnabled: Boolean = true,
        val clickEnabled: Boolean = true
    )

    interface ActionCallback {
        /**
         * onChange fires on every move or resize, and onClick forwards the click detector.
         */
        fun onChange()
        fun onClick()
        fun onStart()
        fun onEnd()
    }

    companion object {
        private const val ADDITIONAL_SIZE = 1f
        /**
         * SCALE_THRESHOLD filters tiny factor steps, and SCALE_RANGE bounds the scale applied
         * through applyScale.
         */
        private const val SCALE_THRESHOLD = .005
        private val SCALE_RANGE = 0.1f..5f
    }
}
