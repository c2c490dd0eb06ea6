/*
 * Builds alpha-only blur masks: the area to blur is opaque and the rest transparent.
 * createBlurMaskBitmap allocates a bitmap and hands it to drawBlurMask, which can also redraw an
 * existing bitmap in place from the effect's bounding box.
 */
package com.fenriro.sdk.veui.ext

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect.BlurEffect.ShapeType
import kotlin.math.min

/**
 * Creates a mask image that represents blurred areas on the screen.
 */
fun createBlurMaskBitmap(
    width: Int,
    height: Int,
    coordinates: ObjectEffectCoordinatesParams,
    type: ShapeType,
): Bitmap {
    // ALPHA_8 stores only coverage, so the white paint simply marks pixels fully opaque.
    val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8)
    bmp.drawBlurMask(coordinates, type)
    return bmp
}

/**
 * Clears the bitmap and draws the blurred area of the given shape in white.
 */
fun Bitmap.drawBlurMask(
    coordinates: ObjectEffectCoordinatesParams,
    type: ShapeType,
) {
    val paint = Paint()
    paint.color = Color.WHITE
    val canvas = Canvas(this)
    // CLEAR wipes earlier content so a reused bitmap shows only the new shape.
    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

    // Shape types other than Circle and Square draw nothing, leaving an empty mask.
    when (type) {
        is ShapeType.Circle -> {
            // The circle fits the shorter side, centred in the box: 100x60 at (10,20) gives radius
            // 30 at (60,50).
            val radius = min(coordinates.width, coordinates.height) / 2f
            val centerX = coordinates.x + coordinates.width / 2f
            val centerY = coordinates.y + coordinates.height / 2f
            canvas.drawCircle(centerX, centerY, radius, paint)
        }
        is ShapeType.Square -> {
            // The square is anchored top-left with the shorter side, so a 100x60 box draws 60x60.
            val side = min(coordinates.width, coordinates.height)
            val left = coordinates.x
            val top = coordinates.y
            val right = left + side
            val bottom = top + side

            canvas.drawRect(RectF(left, top, right, bottom), paint)
        }
        else -> {
        }
    }
}
