/*
 * Blurs a bitmap with RenderScript's intrinsic Gaussian blur, working on a copy and returning that
 * copy.
 */
package com.fenriro.sdk.core.ui.widget.blur

import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

interface IBlur {
    /**
     * A blurred copy of [bitmap]; [radius] is in pixels, 0 < radius <= 25.
     */
    fun blur(bitmap: Bitmap, radius: Float): Bitmap
}

@Suppress("DEPRECATION")
class BlurImpl(private val renderScript: RenderScript) : IBlur {

    override fun blur(bitmap: Bitmap, radius: Float): Bitmap {
        // A mutable ARGB_8888 copy, so the caller's bitmap stays as it was and the result can be
        // written back into the copy.
        val source = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val input = Allocation.createFromBitmap(renderScript, source)
        val output = Allocation.createTyped(renderScript, input.type)
        ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript)).apply {
            // Clamped to the 0.1..25 range that the intrinsic accepts.
            setRadius(radius.coerceIn(0.1f, 25f))
            setInput(input)
            forEach(output)
            destroy()
        }
        output.copyTo(source)
        input.destroy()
        output.destroy()
        return source
    }
}
