/*
 * Draws a clipped row of video thumbnails whose size comes from the view height and an aspect
 * ratio supplied by the host. On each size change it computes the slot size, reports it through
 * onLoadThumbs with the fractional count that fits the width, and rebuilds the rounded clip path.
 * Bitmaps and per-range metadata arrive through setThumbs and setThumbsMeta; each takes effect at
 * once only if the view is laid out, and otherwise waits for the next layout pass. onDraw then
 * places thumbs left to right, shifts later ones left after a partial range end, and center-crops
 * each into its slot.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import androidx.core.graphics.createBitmap
import androidx.core.view.ViewCompat
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import kotlin.math.max
import kotlin.math.roundToInt

class ThumbnailsView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attr, defStyle) {

    /**
     * onLoadThumbs receives the slot size and how many slots fit per screen; getThumbAspect
     * supplies width divided by height and is read before onLoadThumbs on each size change.
     */
    interface ActionCallback {
        fun onLoadThumbs(params: ThumbParams)
        fun getThumbAspect(): Float
    }

    /**
     * Thumbnail listener to handle thumbs actions.
     */
    var actionCallback: ActionCallback? = null

    /**
     * numPerScreen is fractional: a 1000 px wide view with 135 px slots reports about 7.41.
     */
    data class ThumbParams(val imageWidth: Int, val imageHeight: Int, val numPerScreen: Double)

    /**
     * Starts at 1 and is replaced on the first size change.
     */
    private var thumbWidth = 1
    private var thumbHeight = 1
    private val srcCropRect = Rect()
    private val bitmapDestRect = Rect()
    private var thumbnails: List<Bitmap?> = emptyList()
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    /**
     * Keyed by the last index of each video range in the combined list; missing indices read as
     * 1.0, a fully shown thumb.
     */
    private val remainderParts = SparseArray<Double>()
    /**
     * Empty until the first size change, so the clip hides all drawing until then.
     */
    private var cornersPath = Path()
    private val stubBitmap = createBitmap(1, 1)

    /**
     * Assigning this directly changes the corners only when the path is next rebuilt, on a size
     * change or through setCornerRadius.
     */
    internal var cornerRadius = 0f

    fun setCornerRadius(radius: Float) {
        cornerRadius = radius
        setupCornerPath()
        invalidate()
    }

    /**
     * Uses the current view size, so the path matches the view only after layout; onSizeChanged
     * rebuilds it for each new size.
     */
    private fun setupCornerPath() {
        cornersPath.reset()
        cornersPath.addRoundRect(
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            cornerRadius,
            cornerRadius,
            Path.Direction.CW
        )
    }

    /**
     * Center crop for a thumbWidth × thumbHeight slot. A 100×100 bitmap in a 135×90 slot scales to
     * 135 px high against 90, so dy = (135 − 90) / 135 × 100 / 2 ≈ 16.7 and the source rows become
     * 16..83, while dx stays 0.
     */
    private fun updateSrcCropRect(bitmap: Bitmap) {
        // calculation of the crop area to fit thumb inside the current view
        val imageSrcAspectH = bitmap.run {
            (height.toDouble() * thumbWidth.toDouble()) / width.toDouble()
        }
        val imageSrcAspectW = bitmap.run {
            (width.toDouble() * thumbHeight.toDouble()) / height.toDouble()
        }
        val dy = max(
            (imageSrcAspectH - thumbHeight.toDouble()) / imageSrcAspectH * bitmap.height.toDouble() / 2.0,
            0.0
        )

        val dx = max(
            (imageSrcAspectW - thumbWidth.toDouble()) / imageSrcAspectW * bitmap.width.toDouble() / 2.0,
            0.0
        )

        srcCropRect.set(
            dx.toInt(),
            dy.toInt(),
            (bitmap.width.toDouble() - dx).toInt(),
            (bitmap.height.toDouble() - dy).toInt()
        )
    }

    override fun onDraw(canvas: Canvas) {
        // Applied without save and restore, so the clip covers all later drawing in this call.
        canvas.clipPath(cornersPath)
        var compensation = 0
        thumbnails.forEachIndexed { idx, bitmap ->
            // In case when bitmap is not loaded (null) then use stub bitmap for a block
            val thumb = bitmap ?: stubBitmap
            // Consider last image compensation
            var leftPos = thumbWidth * idx - compensation
            // Unlike the picker, this rounds the shown part: with 135 px slots and remainder 0.3,
            // the shown 40.5 rounds to 41, so later thumbs shift left by 94.
            val remainderPart = remainderParts.get(idx, 1.0)
            // Compensate next picture on the right if the current image has remainder
            compensation += thumbWidth - (thumbWidth * remainderPart).roundToInt()
            val rightPos = leftPos + thumbWidth
            // Draw a bitmap only if its location is within the clip area.
            if (rightPos > 0 && leftPos < width) {
                bitmapDestRect.set(
                    leftPos,
                    0,
                    rightPos,
                    thumbHeight
                )
                // Recomputed for each bitmap, since every thumb, and the stub, can have its own
                // dimensions.
                updateSrcCropRect(thumb)
                canvas.drawBitmap(thumb, srcCropRect, bitmapDestRect, paint)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        thumbHeight = h
        // Falls back to the library default ratio when no callback is attached.
        val aspect = actionCallback?.getThumbAspect() ?: ThumbAspectProvider.DEFAULT_IMAGE_ASPECT_RATIO
        thumbWidth = (thumbHeight * aspect).roundToInt()

        // A fresh load is requested on every size change, since slot size and count may both have
        // changed.
        actionCallback?.onLoadThumbs(ThumbParams(thumbWidth, thumbHeight, w.toDouble() / thumbWidth))

        setupCornerPath()
    }

    fun setThumbs(thumbs: List<Bitmap?>) {
        // Applied at once only when laid out with no layout pending; otherwise a one-shot listener
        // applies this list after the next layout pass, when the slot size has been set.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            this.thumbnails = thumbs
            invalidate()
        } else {
            // Wait until the view will be laid out
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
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
                    // Removed first so the listener runs only once.
                    view.removeOnLayoutChangeListener(this)
                    this@ThumbnailsView.thumbnails = thumbs
                    invalidate()
                }
            })
        }
    }

    fun setThumbsMeta(meta: ThumbCollectorThread.ResultVideoThumbsMeta) {
        // The remainder keys are rebuilt only once the view is laid out, using the same cumulative
        // last-index scheme as the picker.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            // Example: ranges of 2 and 5 thumbs store their remainders under indices 1 and 6.
            remainderParts.clear()
            var thumbsCount = 0
            meta.videoRangesThumbsMeta.forEach {
                thumbsCount += it.thumbsCount
                remainderParts.put(thumbsCount - 1, it.lastThumbRemainderPart)
            }
            invalidate()
        } else {
            // Wait until the view will be laid out for the proper remainder batches rebuilding
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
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
                    // Runs once after the next layout pass and performs the same rebuild as the
                    // immediate branch, using the metadata passed to this call.
                    view.removeOnLayoutChangeListener(this)
                    remainderParts.clear()
                    var thumbsCount = 0
                    meta.videoRangesThumbsMeta.forEach {
                        thumbsCount += it.thumbsCount
                        remainderParts.put(thumbsCount - 1, it.lastThumbRemainderPart)
                    }
                    invalidate()
                }
            })
        }
    }
}
