/*
 * Shows a horizontal strip of video thumbnails with a draggable pointer, and turns the pointer's x
 * position into a playback time. On each size change it sizes every thumb slot from the view
 * height, asks the callback how many slots cover the width, and sets the pointer's clamp limits.
 * The host then supplies bitmaps through setThumbs and per-range metadata through setThumbsMeta.
 * onDraw lays the bitmaps out left to right, shifts later thumbs left after a range's partial last
 * thumb, and center-crops each bitmap into its slot. Touches move the pointer and report a
 * millisecond position scaled against the metadata's total duration.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import androidx.annotation.Dimension
import androidx.core.graphics.createBitmap
import androidx.core.graphics.withClip
import androidx.core.graphics.withTranslation
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.veui.R
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.roundToLong

class ThumbnailPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    companion object {
        /**
         * Width-to-height ratio for thumb slots; onSizeChanged divides the view height by it, so a
         * 90 px tall view gives 51 px wide slots.
         */
        private const val DEFAULT_THUMBS_ASPECT = 16F / 9F
    }

    /**
     * The host implements both: onLoadThumbs gets the number of slots needed to cover the width on
     * every size change, and onPositionChanged gets the pointer time after each handled touch
     * event.
     */
    interface ActionCallback {
        fun onLoadThumbs(imagesCountPerScreen: Int)
        fun onPositionChanged(positionMs: Long)
    }

    /**
     * Callback for thumbnails view actions.
     */
    var actionCallback: ActionCallback? = null

    /**
     * Slot height in pixels, from the thumbnail_picker_image_height attribute or the library
     * dimension; fixed once init has run.
     */
    @Dimension
    private val imageHeight: Int

    /**
     * Recomputed on each size change and kept at 1 or more, so the slot-count division in
     * onSizeChanged never divides by zero.
     */
    private var imageWidth = 0
    /**
     * Full view width, used as the denominator when pointer x is turned into a fraction of the
     * total duration.
     */
    private var imageAreaWidth = 0f
    /**
     * Top of the thumb row; it centers rows of imageHeight vertically in the view.
     */
    private var imageBaseline = 0

    /**
     * Pointer left edge in pixels, kept in range by onTouchEvent.
     */
    private var currentPosition = 0f
    private var maxPosition = 0f

    private var thumbsMeta: ThumbCollectorThread.ResultVideoThumbsMeta? = null
    private var touchPositionOffset = 0f
    private var images: List<Bitmap?> = emptyList()
    /**
     * Maps the index of each video range's last thumb to the visible fraction of that thumb;
     * indices not in the map read as 1.0, a fully shown thumb.
     */
    private var remainderParts: SparseArray<Double> = SparseArray<Double>()

    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val bitmapDestRect = Rect()
    private val srcCropRect = Rect()
    private val cornersPath = Path()

    private val pointerDrawable: Drawable

    @Dimension
    private val cornerRadius: Float

    /**
     * With currentPosition 250, width 1000 and a 10,000,000 µs total, it passes 2,500,000 µs
     * through CoreTimeUtils.micro2milli. Nothing is reported until setThumbsMeta has been called.
     */
    private fun notifyPositionChanged() {
        thumbsMeta?.let {
            actionCallback?.onPositionChanged(CoreTimeUtils.micro2milli(((currentPosition / imageAreaWidth).toDouble() * it.totalDurationMicroSec).roundToLong()))
        }
    }

    /**
     * Reruns the size-dependent setup at the current size, which recomputes slot and pointer
     * geometry and calls onLoadThumbs again; it does not schedule a redraw itself.
     */
    fun forceInvalidate() {
        onSizeChanged(width, height, width, height)
    }

    override fun onDraw(canvas: Canvas) {
        // Draw thumbs bitmaps
        cornersPath.apply {
            reset()
            // The clip spans only the slots for the current images, not the full view width, so
            // the rounded right corner falls at the end of the strip; the pointer is drawn inside
            // this clip too, so it is cut to the thumb row.
            addRoundRect(
                0f,
                imageBaseline.toFloat(),
                (imageWidth * images.size).toFloat(),
                (imageHeight + imageBaseline).toFloat(),
                cornerRadius,
                cornerRadius,
                Path.Direction.CW
            )
        }

        // Running pixel shift applied to every following slot once a range's last thumb is only
        // partly shown.
        var compensation = 0
        canvas.withClip(cornersPath) {
            images.forEachIndexed { idx, bitmap ->
                // In case when bitmap is not loaded (null) then use stub bitmap for a block
                val imageBitmap = bitmap ?: stubBitmap
                // Consider last image compensation
                var leftPos = imageWidth * idx - compensation
                // Example: with 51 px slots and remainder 0.4 at index 2, compensation grows by
                // round(51 × 0.6) = 31, so index 3 starts at 153 − 31 = 122 and, being drawn
                // later, covers all but 20 px of thumb 2.
                val remainderPart = remainderParts.get(idx, 1.0)
                // Compensate next picture on the right if the current image has remainder
                compensation += (imageWidth * (1 - remainderPart)).roundToInt()
                val rightPos = leftPos + imageWidth
                // Draw a bitmap only if its location is within the clip area.
                if (rightPos > 0 && leftPos < imageAreaWidth) {
                    bitmapDestRect.set(
                        leftPos,
                        imageBaseline,
                        rightPos,
                        imageHeight + imageBaseline
                    )
                    // calculation of the crop area to fit thumb inside the current view
                    val imageSrcAspectH = imageBitmap.run {
                        (height.toDouble() * bitmapDestRect.width().toDouble()) / width.toDouble()
                    }
                    // The two values are the bitmap height when scaled to the slot width and the
                    // bitmap width when scaled to the slot height; whichever one overflows the
                    // slot marks the axis to crop.
                    val imageSrcAspectW = imageBitmap.run {
                        (width.toDouble() * bitmapDestRect.height().toDouble()) / height.toDouble()
                    }
                    val dy = max(
                        (imageSrcAspectH - bitmapDestRect.height().toDouble()) / imageSrcAspectH * imageBitmap.height.toDouble() / 2.0,
                        0.0
                    )
                    // Each overflowing side loses half the excess, in bitmap pixels. A 160×90
                    // bitmap in a 51×90 slot scales to 160 px wide, so dx = (160 − 51) / 160 × 160
                    // / 2 = 54.5 and the source columns become 54..105.
                    val dx = max(
                        (imageSrcAspectW - bitmapDestRect.width().toDouble()) / imageSrcAspectW * imageBitmap.width.toDouble() / 2.0,
                        0.0
                    )
                    srcCropRect.set(
                        dx.toInt(),
                        dy.toInt(),
                        (imageBitmap.width.toDouble() - dx).toInt(),
                        (imageBitmap.height.toDouble() - dy).toInt()
                    )
                    canvas.drawBitmap(imageBitmap, srcCropRect, bitmapDestRect, bitmapPaint)
                }
            }
            // Do not show the pointer when timeline is disabled.
            if (isEnabled) {
                // Draw pointer at the touch location
                withTranslation(currentPosition, 0f) {
                    pointerDrawable.draw(this)
                }
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Slot width follows only the height, so a purely horizontal resize keeps the slot size
        // and changes only the requested count.
        imageWidth = (h / DEFAULT_THUMBS_ASPECT).roundToInt().coerceAtLeast(1)
        // If pointer drawable doesn't provide its width (pointer drawable specified as "@color/.."), use the image width
        pointerDrawable.setBounds(
            0,
            0,
            if (pointerDrawable.intrinsicWidth == -1) {
                imageWidth
            } else {
                pointerDrawable.intrinsicWidth
            },
            height
        )
        // Keeps the whole pointer inside the view: at width 1000 with a 24 px pointer, its left
        // edge stops at 976.
        maxPosition = w.toFloat() - pointerDrawable.bounds.width()
        imageAreaWidth = w.toFloat()
        // Negative when the view is shorter than imageHeight, which moves the row up by half the
        // difference.
        imageBaseline = (h - imageHeight) / 2
        // Half the pointer width, subtracted from touch x so the pointer's center tracks the
        // finger.
        touchPositionOffset = pointerDrawable.bounds.width().toFloat() / 2
        // Rounds the count up so a partial slot at the right edge also gets a thumb: width 1000
        // with 51 px slots gives 19 full slots plus a partial one, so 20 are requested.
        val imageCount = w / imageWidth
        actionCallback?.onLoadThumbs(if (imageCount * imageWidth < w) imageCount + 1 else imageCount)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // ignore touches when timeline is disabled
        if (!isEnabled) return true

        // Clamped in three steps: no further right than the last image's left edge, no lower than
        // 0, and no higher than maxPosition. With no images the first bound is negative, so the
        // lower bound of 0 applies.
        currentPosition = min(
            max(
                min(
                    event.x - paddingLeft - touchPositionOffset,
                    ((images.size - 1) * imageWidth).toFloat()
                ),
                0f
            ),
            maxPosition
        )

        notifyPositionChanged()

        invalidate()
        // Returning true claims the gesture, so the move events after the down keep coming to this
        // view.
        return true
    }

    /**
     * Stores the given list as it is; null entries are drawn with the stub bitmap. The list size
     * sets both the clip width and the pointer's right limit.
     */
    fun setThumbs(thumbs: List<Bitmap?>) {
        this.images = thumbs
        invalidate()
    }

    fun setThumbsMeta(meta: ThumbCollectorThread.ResultVideoThumbsMeta) {
        thumbsMeta = meta
        // Cleared first so keys from earlier metadata do not carry over.
        remainderParts.clear()
        var thumbsCount = 0
        // Example: ranges of 3 and 4 thumbs store their remainders under indices 2 and 6, the last
        // thumb of each range in the combined list.
        meta.videoRangesThumbsMeta.forEach {
            thumbsCount += it.thumbsCount
            remainderParts.put(thumbsCount - 1, it.lastThumbRemainderPart)
        }
        invalidate()
    }

    /**
     * Each attribute has a fallback, and the typed array is recycled once it has been read, as the
     * framework requires.
     */
    init {
        val styledAttributes =
            context.obtainStyledAttributes(attrs, R.styleable.ThumbnailPickerView)
        imageHeight = styledAttributes.getDimensionPixelSize(
            R.styleable.ThumbnailPickerView_thumbnail_picker_image_height,
            context.resources.getDimensionPixelSize(R.dimen.thumbnail_picker_image_height)
        )
        pointerDrawable = styledAttributes.getDrawable(R.styleable.ThumbnailPickerView_thumbnail_picker_pointer)
            ?: resources.getDrawable(R.drawable.ic_thumbnail_picker_pointer, context.theme)

        cornerRadius = styledAttributes.getDimension(R.styleable.ThumbnailPickerView_thumbnail_corner_radius, 0f)

        styledAttributes.recycle()
    }

    /**
     * Single-pixel placeholder for null thumbnails; it goes through the same crop and is stretched
     * over the whole slot.
     */
    private val stubBitmap = createBitmap(1, 1)
}
