/*
 * A custom View that draws a round radio indicator: an outer ring, and an inner disc that takes
 * the checked color and shows serialNumber when checked. XML attributes read once in init set the
 * colors, the font, the shadow, and whether the ring stays visible when checked. Every size is
 * recomputed from the view width on each draw, and the circle is centered in the view.
 * updateCheckedState runs a ValueAnimator that grows or shrinks an erased hole in the inner disc
 * while isTransforming is set, and onDraw uses that flag to choose the animated or static path.
 */
package com.fenriro.sdk.gallery.ui.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.R as CoreUiR
import com.fenriro.sdk.gallery.R

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

class RadioButtonWithNumber
@JvmOverloads
constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attr, defStyle) {

    // Reused by drawTextCenter so measuring the label allocates no new Rect on each draw.
    private val serialNumberBounds: Rect = Rect()

    private var checkedColor = ContextCompat.getColor(context, CoreUiR.color.neutralLight)
    private var uncheckedColor = ContextCompat.getColor(context, CoreUiR.color.transparent)
    private var textColor = ContextCompat.getColor(context, CoreUiR.color.white)
    private var shadowColor = ContextCompat.getColor(context, CoreUiR.color.transparent)
    private var circleColor: Int = ContextCompat.getColor(context, CoreUiR.color.white)

    private var numberTypeface: Typeface? = Typeface.DEFAULT
    private var isTransforming = false
    private var innerCircleAnimatedRadius = 0f

    // SRC replaces the destination pixels instead of blending, so the disc fully overwrites the
    // ring beneath it.
    private val innerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
        this.style = Paint.Style.FILL
    }

    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    // CLEAR sets pixels to transparent, which punches the hole during the transition.
    private val transparentPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    // Lazy, so strokeWidth is taken from the width at first access and is not updated if the size
    // changes later. With width 100 and a shadow, this is 48 - 44 = 4.
    private val circlePaint: Paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = circleColor
            style = Paint.Style.FILL
            strokeWidth = circleRadius - innerCircleRadius
        }
    }

    private val textPaint: TextPaint by lazy(LazyThreadSafetyMode.NONE) {
        TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = textColor
            // The text size scales with the circle, for example 48 * 1.2 = 57.6 for a 100 px wide
            // view with a shadow.
            textSize = circleRadius * TEXT_TO_CIRCLE_RADIUS_RATIO
            typeface = numberTypeface
            textAlign = Paint.Align.LEFT
        }
    }
    private val showCheckedCircle: Boolean

    var serialNumber: String = ""

    var isChecked: Boolean = false

    init {
        context.obtainStyledAttributes(attr, R.styleable.RadioButtonWithNumber).run {
            checkedColor = getColor(R.styleable.RadioButtonWithNumber_checked_color, checkedColor)
            uncheckedColor = getColor(R.styleable.RadioButtonWithNumber_unchecked_color, uncheckedColor)
            textColor = getColor(R.styleable.RadioButtonWithNumber_text_color, textColor)

            showCheckedCircle = getBoolean(R.styleable.RadioButtonWithNumber_show_checked_circle, false)

            // The fallback of -1 and the check for a value above 0 both skip font loading when the
            // attribute is absent. A missing resource logs a warning and leaves the typeface null.
            val fontId = getResourceId(R.styleable.RadioButtonWithNumber_text_font_family, -1)
            if (fontId > 0) {
                numberTypeface = try {
                    ResourcesCompat.getFont(context, fontId)
                } catch (resourceNotFound: Resources.NotFoundException) {
                    SdkLogger.warning(TAG, "Cannot get font resource", resourceNotFound)
                    null
                }
            }
            circleColor = getColor(R.styleable.RadioButtonWithNumber_circle_color, Color.WHITE)

            shadowColor = getColor(R.styleable.RadioButtonWithNumber_shadow_color, shadowColor)

            // TypedArray must be recycled after its values are read.
            recycle()
        }
        // Software rendering is used so that setShadowLayer on the circle paints is drawn and the
        // CLEAR xfermode can cut through.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        innerPaint.color = uncheckedColor
        innerPaint.isDither = true
        maskPaint.color = uncheckedColor
    }

    private val applyShadow: Boolean
        get() = shadowColor != 0

    private val shadowRadius: Float
        get() = if (applyShadow) width / 2f - (width / 2f) * CIRCLE_STROKE_MULTIPLIER else 0f

    private val horizontalCenter: Float
        get() = width / 2f

    private val verticalCenter: Float
        get() = height / 2f

    private val circleRadius: Float
        get() = if (applyShadow) width / 2f - shadowRadius / 2 else width / 2f

    private val innerCircleRadius: Float
        get() = if (applyShadow) (width / 2f) * CIRCLE_STROKE_MULTIPLIER - shadowRadius / 2 else (width / 2f) * CIRCLE_STROKE_MULTIPLIER

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The ring is drawn when unchecked, and also when checked if showCheckedCircle is true.
        if (isChecked && showCheckedCircle || !isChecked) {
            drawOuterCircle(canvas)
        }
        // When checked with the ring hidden, the disc grows to the full circleRadius and covers
        // the ring's area.
        val radius = if (isChecked && !showCheckedCircle) {
            circleRadius
        } else {
            innerCircleRadius
        }
        if (isTransforming) {
            drawTransformingInnerCircle(canvas, radius)
        } else {
            drawInnerCircle(canvas, radius)
        }
        if (isChecked) {
            drawTextCenter(canvas, textPaint, serialNumber)
        }
    }

    private fun drawInnerCircle(canvas: Canvas, radius: Float) {
        innerPaint.color = if (isChecked) checkedColor else uncheckedColor
        var radiusForDraw = radius
        if (applyShadow) {
            innerPaint.setShadowLayer(shadowRadius, 0f, 0f, shadowColor)
            // This shrinks the disc by half the ring width so its shadow stays inside. For
            // example, 44 becomes 42 with width 100.
            radiusForDraw -= circlePaint.strokeWidth / 2
        }
        canvas.drawCircle(horizontalCenter, verticalCenter, radiusForDraw, innerPaint)
    }

    private fun drawOuterCircle(canvas: Canvas) {
        if (applyShadow) {
            circlePaint.setShadowLayer(shadowRadius, 0f, 0f, shadowColor)
        }
        // The ring is drawn as a filled circle of radius 44 + 2 = 46 for width 100 with a shadow.
        // The disc drawn afterwards covers its middle.
        canvas.drawCircle(horizontalCenter, verticalCenter, innerCircleRadius + circlePaint.strokeWidth / 2, circlePaint)
    }

    private fun drawTextCenter(canvas: Canvas?, paint: Paint, text: String) {
        paint.getTextBounds(text, 0, text.length, serialNumberBounds)
        canvas?.drawText(
            text,
            horizontalCenter - serialNumberBounds.width() / 2f - serialNumberBounds.left,
            verticalCenter + serialNumberBounds.height() / 2f - serialNumberBounds.bottom,
            paint
        )
    }

    private fun drawTransformingInnerCircle(canvas: Canvas, radius: Float) {
        // When unchecked, innerPaint keeps the color last set by drawInnerCircle, and only its
        // shadow is removed.
        if (isChecked) {
            innerPaint.color = checkedColor
        } else {
            innerPaint.clearShadowLayer()
        }

        canvas.drawCircle(horizontalCenter, verticalCenter, radius, innerPaint)

        // erase a circle inside
        canvas.drawCircle(horizontalCenter, verticalCenter, innerCircleAnimatedRadius, transparentPaint)

        // draw the small one with the background color inside
        canvas.drawCircle(horizontalCenter, verticalCenter, innerCircleAnimatedRadius, maskPaint)
    }

    /**
     * Should be called to change checked state and to show transformation animation
     */
    fun updateCheckedState(checked: Boolean) {
        // If the state is unchanged, no animation starts and the view only redraws.
        if (isChecked != checked) {
            isChecked = checked
            if (checked) {
                transformToChecked()
            } else {
                transformToUnChecked()
            }
        } else {
            invalidate()
        }
    }

    private fun transformToChecked() {
        isTransforming = true
        // The hole shrinks from the inner radius to 0, so the checked color appears to fill in
        // from the edge toward the center.
        val viewToEnlargeXAnimation = ValueAnimator.ofFloat(innerCircleRadius, 0f).apply {
            duration = ANIMATION_DURATION
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { animation ->
                innerCircleAnimatedRadius = animation.animatedValue as Float
                invalidate()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    // This clears the flag so onDraw returns to the static drawInnerCircle path.
                    isTransforming = false
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
        viewToEnlargeXAnimation.start()
    }

    private fun transformToUnChecked() {
        isTransforming = true
        // The hole grows from 0 to the inner radius, so the unchecked mask color spreads outward
        // over the disc.
        val viewToMinimizeXAnimation = ValueAnimator.ofFloat(0f, innerCircleRadius).apply {
            duration = ANIMATION_DURATION
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { animation ->
                innerCircleAnimatedRadius = animation.animatedValue as Float
                invalidate()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    isTransforming = false
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
        viewToMinimizeXAnimation.start()
    }

    companion object {
        private const val TAG = "CoreContextEx"

        /**
         * The inner disc's radius is this fraction of half the width, and the remaining 8% forms
         * the ring and the shadow band.
         */
        private const val CIRCLE_STROKE_MULTIPLIER = 0.92f

        private const val ANIMATION_DURATION = 250L

        private const val TEXT_TO_CIRCLE_RADIUS_RATIO = 1.2f
    }
}
