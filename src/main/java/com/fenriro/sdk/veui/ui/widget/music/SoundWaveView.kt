/*
 * Turns SoundRawData into one amplitude per bar and draws them as rounded bars centred vertically,
 * with the description text at the top. setSoundData stores the range and calls updateBlocks.
 * updateBlocks cancels any resampling still pending, launches a new one in the view's own scope on
 * the main dispatcher, and its result replaces blocks and asks for a redraw. When blockDurationMs
 * is zero or less, the bar count follows the width, so a size change resamples too; detaching
 * cancels pending work.
 */
package com.fenriro.sdk.veui.ui.widget.music

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.fenriro.sdk.core.domain.SoundRawData
import com.fenriro.sdk.veui.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Draws the sound wave of an audio range as bars, one per block of blockDurationMs, with its
 * description on top.
 */
open class SoundWaveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), CoroutineScope {

    /**
     * Parent of every launch: cancelChildren stops stale work but leaves this Job active, so later
     * launches still run.
     */
    private val job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Width of one bar with its gap, in pixels.
     */
    val blockWidth: Float = resources.getDimension(R.dimen.sound_wave_block_width) * 2

    /**
     * Audio time one bar stands for. Zero fits the whole range into the view's width.
     */
    var blockDurationMs: Float = 0f

    private var descriptionText: String = ""
    /**
     * Read once from XML; any value other than VISIBLE hides the text.
     */
    private val descriptionVisibility: Int
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val wavePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.music_editor_sound_wave)
    }
    /**
     * Reused for every bar, so drawing allocates no rectangle per bar.
     */
    private val barRect = RectF()

    private var soundWave: SoundRawData? = null
    private var audioDuration = 0L
    private var effectDuration = 0L
    private var offset = 0L
    private var blocks: List<Float> = emptyList()

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SoundWaveView)
        textPaint.color = typedArray.getColor(R.styleable.SoundWaveView_description_text_color, textPaint.color)
        descriptionVisibility = typedArray.getInt(R.styleable.SoundWaveView_description_text_visibility, VISIBLE)
        val fontFamilyId = typedArray.getResourceId(R.styleable.SoundWaveView_description_text_font_family, -1)
        // The attribute defaults to -1, so an absent font leaves the default typeface.
        if (fontFamilyId > 0) {
            textPaint.typeface = ResourcesCompat.getFont(context, fontFamilyId)
        }
        typedArray.recycle()
        textPaint.textSize = resources.getDimension(R.dimen.sound_wave_description_text_size)
    }

    fun setDescriptionText(description: String) {
        descriptionText = description
        invalidate()
    }

    /**
     * Shows the wave of soundWave from offset for effectDuration, out of audioDuration. Null clears it.
     */
    fun setSoundData(soundWave: SoundRawData?, audioDuration: Long, effectDuration: Long, offset: Long) {
        this.soundWave = soundWave
        this.audioDuration = audioDuration
        this.effectDuration = effectDuration
        this.offset = offset
        updateBlocks()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // With a fixed blockDurationMs the count depends only on effectDuration, so size changes
        // need no resampling.
        if (blockDurationMs <= 0f) updateBlocks()
    }

    private fun updateBlocks() {
        job.cancelChildren()
        val wave = soundWave
        // Example: 10000 ms at 500 ms per block gives 20 bars; with 0, a 300 px width and a
        // blockWidth of 6 give 50.
        val numberOfBlocks = if (blockDurationMs > 0f) effectDuration / blockDurationMs else width / blockWidth
        // Below one bar, including a width of 0 before layout, the bars are cleared instead of
        // resampled.
        if (wave == null || numberOfBlocks < 1f) {
            blocks = emptyList()
            invalidate()
            return
        }
        launch {
            blocks = wave.getResampleData(numberOfBlocks, effectDuration, audioDuration, offset)
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Heights are relative to the largest block, with 1 as the divisor when all are zero:
        // blocks 0.2 and 0.5 in 100 px give bars of 40 and 100 px.
        val maxValue = blocks.maxOrNull()?.takeIf { it > 0f } ?: 1f
        // Half of each slot is bar, the other half the gap.
        val barWidth = blockWidth / 2
        blocks.forEachIndexed { index, value ->
            val barHeight = (height - paddingTop - paddingBottom) * value / maxValue
            val left = paddingStart + index * blockWidth
            val centerY = (paddingTop + height - paddingBottom) / 2f
            barRect.set(left, centerY - barHeight / 2, left + barWidth, centerY + barHeight / 2)
            canvas.drawRoundRect(barRect, barWidth / 2, barWidth / 2, wavePaint)
        }
        if (descriptionVisibility == VISIBLE && descriptionText.isNotEmpty()) {
            // Number of characters that fit in 80% of the width; longer text is cut, not wrapped.
            val end = textPaint.breakText(descriptionText, true, width * 0.8f, null)
            // ascent is negative, so this baseline puts the text's top at the top padding.
            canvas.drawText(descriptionText, 0, end, paddingStart.toFloat(), paddingTop - textPaint.ascent(), textPaint)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        job.cancelChildren()
    }
}
