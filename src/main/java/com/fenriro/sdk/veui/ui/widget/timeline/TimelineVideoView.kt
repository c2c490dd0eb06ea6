package com.fenriro.sdk.veui.ui.widget.timeline

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.ext.toPx
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

/**
 * Timeline Video View
 *
 * draw a set of video thumbnails
 */
class TimelineVideoView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attr, defStyle) {

    interface ActionCallback {
        /**
         * Returns aspect ratio (w / h) of video thumbnails
         */
        fun getAspect(): Float
    }

    var actionCallback: ActionCallback? = null

    /**
     * Scale factor to draw video thumbnails
     */
    var imageScaleFactor: Double = 1.0
        set(value) {
            if (field == value) {
                return
            }

            field = value

            invalidate()
        }

    /**
     * Scroll offset
     */
    var offset: Double = 0.0

    var cornerRadius: Float = 0f
        set(value) {
            field = value
            setupCornerPath()
            invalidate()
        }

    private var imageWidth: Int = 0
    private var images: List<Bitmap?> = emptyList()
    private val bitmapPaint: Paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val bitmapDestRect = RectF()
    private val srcCropRectF = RectF()
    private val srcCropRect = Rect()
    private val rectTransformationMatrix = Matrix()
    private val imageRect = RectF()

    /**
     * Rotation applied to the drawn thumbnails
     */
    var thumbsRotation: Rotation = Rotation.ROTATION_0
        set(value) {
            field = value
            updateImageRect(value)
            invalidate()
        }

    private fun updateImageRect(rotation: Rotation) {
        if (rotation.angle % 180 == 0) {
            imageRect.set(0f, 0f, imageWidth.toFloat(), imageHeight.toFloat())
        } else {
            imageRect.set(0f, 0f, imageHeight.toFloat(), imageWidth.toFloat())
        }
    }

    private val imageHeight: Int
        get() = height

    private val cornersPath = Path()

    var bgColor: Int = Color.WHITE
        set(value) {
            if (field == value) {
                return
            }

            field = value
            bgPaint.color = value

            invalidate()
        }

    private val bgPaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }

    /**
     * Clip before rotating so the clip stays in slot coordinates. For 90 or 270, the scale is
     * imageWidth / imageHeight on both axes. For example, 100/80 gives 1.25. For 0 or 180, the
     * scale is 1.
     */
    private fun applyTransformations(canvas: Canvas) {
        val cX = bitmapDestRect.centerX()
        val cY = bitmapDestRect.centerY()
        canvas.clipRect(bitmapDestRect)
        canvas.rotate(thumbsRotation.angle.toFloat(), cX, cY)
        canvas.scale(
            imageWidth / imageRect.width(),
            imageRect.height() / imageHeight,
            cX,
            cY
        )
    }

    /**
     * mapRect stores the bounding box of the rotated rect. At 90 degrees, width and height swap
     * around the same center.
     */
    private fun rotate(rectToRotate: RectF, degrees: Int) {
        rectTransformationMatrix.setRotate(degrees.toFloat(), rectToRotate.centerX(), rectToRotate.centerY())
        rectTransformationMatrix.mapRect(rectToRotate)
    }

    /**
     * src image from [images] is expected to be center_crop scaled for [imageWidth]x[imageHeight] rect
     *
     * so we have to reverse same logic to calculate correct sub-rect for src image
     */
    private fun updateSrcCropRect(bitmap: Bitmap) {
        // Example: bitmap 200x100 and slot 100x80 give a center-crop height of 50 and width of
        // 160. verticalInset becomes 0 and horizontalInset becomes 37.5, so the source is
        // (37, 0, 162, 100), which is the 1.25 slot aspect. At most one of the two insets is
        // above 0.
        val imageH = bitmap.height.toDouble()
        val imageW = bitmap.width.toDouble()
        val dstH = imageHeight.toDouble()
        val dstW = imageWidth.toDouble()
        val dstCenterCropHeight = imageH * dstW / imageW
        val dstCenterCropWidth = imageW * dstH / imageH
        val verticalInset = ((dstCenterCropHeight - dstH) / dstCenterCropHeight * imageH / 2.0).coerceAtLeast(0.0)
        val horizontalInset = ((dstCenterCropWidth - dstW) / dstCenterCropWidth * imageW / 2.0).coerceAtLeast(0.0)
        srcCropRect.set(horizontalInset.toInt(), verticalInset.toInt(), (imageW - horizontalInset).toInt(), (imageH - verticalInset).toInt())
    }

    /**
     * Drawn when both the slot's bitmap and the first bitmap are null.
     */
    private val stubBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

    /**
     * step is the slot width. skip is the number of whole slots scrolled past, and the translate
     * shifts by the remainder. For example, step 100 and offset 250 give skip 2 and a shift of
     * -50. The loop starts one slot earlier and runs to the end of the list. Slots beyond the
     * width are clipped.
     */
    override fun onDraw(canvas: Canvas) {
        canvas.clipPath(cornersPath)
        canvas.drawPath(cornersPath, bgPaint)
        val step = imageScaleFactor * imageWidth
        val skip = (offset / step).toInt()
        canvas.translate((skip * step - offset).toFloat(), 0f)
        for (i in (skip - 1).coerceAtLeast(0) until images.size) {
            val slotLeft = (i - skip) * step
            bitmapDestRect.set(slotLeft.toFloat(), 0f, (slotLeft + step).toFloat(), imageHeight.toFloat())

            // draw bitmap
            val count = canvas.save()
            // Each thumb gets its own clip, rotate and scale. The restore keeps them from
            // accumulating.
            try {
                // The loop runs only when images is non-empty, so first() has an element.
                val finalBitmap: Bitmap = images[i]
                    ?: images.first()
                    ?: stubBitmap

                updateSrcCropRect(finalBitmap)

                applyTransformations(canvas)

                // Both rects are rotated to match the canvas rotation. roundOut grows the source
                // rect to whole pixels.
                rotate(bitmapDestRect, thumbsRotation.angle)
                srcCropRectF.set(srcCropRect)
                rotate(srcCropRectF, thumbsRotation.angle)
                srcCropRectF.roundOut(srcCropRect)
                canvas.drawBitmap(finalBitmap, srcCropRect, bitmapDestRect, bitmapPaint)
            } finally {
                canvas.restoreToCount(count)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Falls back to 1.25 when no callback is set. imageWidth is computed only here.
        val aspectRatio = actionCallback?.getAspect() ?: ThumbAspectProvider.DEFAULT_IMAGE_ASPECT_RATIO
        imageWidth = (h * aspectRatio).roundToInt()
        updateImageRect(thumbsRotation)
        setupCornerPath()
    }

    private fun setupCornerPath() {
        // ROUND RECTANGLE WITH STANDARD LiNE WIDTH
        cornersPath.reset()
        // The path is also rebuilt when cornerRadius changes. It is inset by HORIZONTAL_PADDING_DP
        // on each horizontal side.
        cornersPath.addRoundRect(
            HORIZONTAL_PADDING_DP.toPx.toFloat(),
            0f,
            width - HORIZONTAL_PADDING_DP.toPx.toFloat(),
            height.toFloat(),
            cornerRadius,
            cornerRadius,
            Path.Direction.CW
        )
    }

    /**
     * Populate view with thumbs
     *
     * @param thumbs list of thumbnails, not null
     */
    fun setThumbs(thumbs: List<Bitmap?>) {
        images = thumbs
        invalidate()
    }

    companion object {
        private const val TAG = "TimelineVideoView"

        private const val HORIZONTAL_PADDING_DP = 1
    }
}
