/*
 * Draws a note icon followed by a single line of description text, clipped to 80% of the view
 * width. The pair is shifted right by a scroll offset that is capped so the text does not run past
 * the end. onDraw recomputes the clipped text, its width and the largest allowed offset on every
 * pass. updateOffset clamps against the value from the most recent draw and then asks for a
 * redraw. The view is also a CoroutineScope, and its job is cancelled when the view leaves the
 * window.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.veui.R
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.JvmOverloads
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import com.fenriro.sdk.core.ui.R as CoreUiR

class AddSoundButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), CoroutineScope {

    private var maxOffset = 0
    private var offset = 0
    private var endPos = 0
    private var textWidth = 0
    private var coroutineJob = Job()
    /**
     * The scope's context is just coroutineJob, with no dispatcher, and the job is not recreated
     * after cancel().
     */
    override val coroutineContext: CoroutineContext
        get() = coroutineJob

    private var descriptionTypeface: Typeface? = Typeface.create(
        Typeface.DEFAULT,
        Typeface.NORMAL
    )

    private val descriptionTextBounds = Rect()
    private var descriptionText: String = ""
    /**
     * Runs requestLayout when it is posted or executed.
     */
    private val updateViewCallback = Runnable {
        requestLayout()
    }
    private val noteDrawable = resources.getDrawable(R.drawable.ic_v2_add_audio_small, context.theme)
    private val sideMargin =
        resources.getDimensionPixelSize(R.dimen.timeline_add_audio_effect_icon_vertical_margin)
    private val iconSize =
        resources.getDimensionPixelSize(R.dimen.timeline_add_audio_effect_icon_size)
    private var displayMode: Int
    private var descriptionTextColor: Int
    private var descriptionVisibility: Int
    private val descriptionTopPadding: Float
    private val descriptionStartPadding: Float
    private val descriptionBottomPadding: Float
    private var descriptionTextSize = 0
    private val textPaint: TextPaint
    private val pointerDrawable: Drawable

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // cancel() here is the CoroutineScope extension, which cancels coroutineJob and every
        // coroutine launched in this scope.
        cancel()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // descriptionVisibility holds a raw int from the attribute, and only View.VISIBLE (0)
        // draws. Any other value leaves the view blank.
        if (descriptionVisibility == View.VISIBLE) {
            //draw note icon
            textPaint.getTextBounds(
                descriptionText, 0, descriptionText.length,
                descriptionTextBounds
            )
            // breakText counts how many characters fit in 80% of the width. For a 500 px view that
            // limit is 400 px, and any characters beyond it are simply not drawn.
            endPos = textPaint.breakText(descriptionText, true, width * 0.8f, null)
            textWidth = textPaint.measureText(descriptionText.substring(0, endPos)).toInt()
            // maxOffset is the width minus the content row: margin, text, half margin, icon,
            // margin. For example, width 500, sideMargin 16, iconSize 24 and textWidth 200 give
            // 500 - 264 = 236. A row wider than the view makes it negative.
            maxOffset = width - (sideMargin + textWidth + sideMargin / 2 + iconSize + sideMargin)
            // The icon is centred vertically. With height 41 and icon 24, top is 8 and bottom is
            // 33, so an odd leftover adds one pixel to the icon height.
            val iconTop = (height - iconSize) / 2
            noteDrawable.setBounds(
                Rect(
                    sideMargin + offset,
                    iconTop,
                    sideMargin + iconSize + offset,
                    height - iconTop
                )
            )
            noteDrawable.draw(canvas)

            //draw music name
            canvas.drawText(
                descriptionText.substring(0, endPos),
                (sideMargin + iconSize + sideMargin / 2 + offset).toFloat(),
                descriptionTextBounds.height() + descriptionTopPadding,
                textPaint
            )
        }
    }

    /**
     * Both branches read the spec size, so displayMode does not change the result.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = if (displayMode == DISPLAY_MODE_WIDTH_FILLING) {
            MeasureSpec.getSize(widthMeasureSpec)
        } else {
            MeasureSpec.getSize(widthMeasureSpec)
        }
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // Padding is added to the spec size, and the result is held within what the parent
        // allows.
        setMeasuredDimension(
            View.resolveSize(widthSize + paddingStart + paddingEnd, widthMeasureSpec),
            heightSize
        )
    }

    fun setDescriptionText(description: String) {
        descriptionText = description
        // Only a redraw is requested, since onMeasure does not depend on the text.
        invalidate()
    }

    fun updateOffset(scroll: Int) {
        offset = scroll
        // maxOffset starts at 0 and is set only in onDraw, so offsets stay at or below 0 until the
        // first visible draw. A negative maxOffset pulls any positive scroll below zero.
        offset = min(scroll, maxOffset)
        invalidate()
    }

    companion object {
        const val DISPLAY_MODE_WIDTH_FILLING = 0
    }

    init {
        val typedArray =
            context.obtainStyledAttributes(
                attrs,
                R.styleable.SoundWaveView
            )
        displayMode = typedArray.getInteger(
            R.styleable.SoundWaveView_display_mode,
            DISPLAY_MODE_WIDTH_FILLING
        )
        descriptionTextColor = typedArray.getColor(
            R.styleable.SoundWaveView_description_text_color,
            ContextCompat.getColor(context, CoreUiR.color.surfaceDark)
        )
        descriptionVisibility = typedArray.getInt(
            R.styleable.SoundWaveView_description_text_visibility,
            View.VISIBLE
        )
        // -1 marks the attribute as absent, and the check below skips font loading in that case.
        val fontFamilyId = typedArray.getResourceId(
            R.styleable.SoundWaveView_description_text_font_family, -1
        )
        if (fontFamilyId > 0) {
            // A missing font leaves the typeface null, which the paint treats as its default face.
            descriptionTypeface = try {
                ResourcesCompat.getFont(context, fontFamilyId)
            } catch (e: Resources.NotFoundException) {
                SdkLogger.warning("CoreContextEx", "Cannot get font resource", e)
                null
            }
        }

        typedArray.recycle()

        descriptionTopPadding = resources.getDimension(R.dimen.timeline_add_audio_effect_icon_vertical_margin)
        descriptionStartPadding = resources.getDimension(R.dimen.timeline_add_audio_effect_icon_horizontal_margin)
        descriptionBottomPadding =  resources.getDimension(R.dimen.timeline_add_audio_effect_icon_vertical_margin)

        descriptionTextSize = resources.getDimensionPixelSize(R.dimen.timeline_add_audio_effect_text_size)
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        paint.textSize = descriptionTextSize.toFloat()
        paint.style = Paint.Style.FILL
        paint.color = descriptionTextColor
        paint.typeface = descriptionTypeface
        paint.textAlign = Paint.Align.LEFT
        textPaint = paint

        pointerDrawable = resources.getDrawable(R.drawable.bg_selected_music_effect, context.theme)
    }
}
