/*
 * Builds sticker effect parameters from a view whose tags hold a GIF drawable and its sticker
 * record; the width comes from a dimension resource and the height keeps the GIF's aspect ratio.
 */
package com.fenriro.sdk.veui.domain

import android.content.Context
import android.view.View
import com.fenriro.sdk.veui.R
import java.nio.ByteBuffer
import kotlin.math.roundToInt
import com.bumptech.glide.load.resource.gif.GifDrawable

data class StickerEffectCreationParams(
    val stickerBuffer: ByteBuffer,
    val width: Int,
    val height: Int,
    val hiResUrl: String,
    val title: String,
    val id: String
) {

    companion object {
        /**
         * Attempt to create [StickerEffectCreationParams] from some [View].
         * @param view initialized [View]
         * @return [StickerEffectCreationParams] or null if something went wrong while fulfilling fields
         */
        @JvmStatic
        fun create(view: View): StickerEffectCreationParams? {
            // When the view has no context this falls back to 0, which makes both width and height
            // 0.
            val defaultStickerWidthPx =
                view.context?.resources?.getDimensionPixelSize(R.dimen.editor_sticker_default_size)
                    ?: 0
            // Returns null unless both tags hold the expected types; the GIF's buffer becomes the
            // sticker bytes.
            val resource =
                view.getTag(R.id.tag_editor_sticker_resource) as? GifDrawable ?: return null
            val stickerData =
                view.getTag(R.id.tag_editor_sticker_data) as? Sticker ?: return null
            // Height is the width divided by the GIF aspect ratio, e.g. 100 px width and a 200x100
            // GIF give 100 / 2.0 = 50.
            val stickerHeight =
                (defaultStickerWidthPx / (resource.intrinsicWidth.toDouble() / resource.intrinsicHeight)).roundToInt()
            return StickerEffectCreationParams(
                stickerBuffer = resource.buffer,
                width = defaultStickerWidthPx,
                height = stickerHeight,
                hiResUrl = stickerData.originalUrl,
                title = stickerData.title,
                id = stickerData.id
            )
        }
    }
}
