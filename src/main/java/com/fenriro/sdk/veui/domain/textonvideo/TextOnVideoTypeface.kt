/*
 * Pairs a named Typeface with where its font data lives, either a TTF file or a raw resource.
 * toFontBuffer loads the data from the file when one is set and from the resource otherwise.
 */
package com.fenriro.sdk.veui.domain.textonvideo

import android.content.Context
import android.graphics.Typeface
import androidx.annotation.RawRes

import com.fenriro.sdk.core.render.text.TextImageUtils

import java.io.File
import java.nio.Buffer

data class TextOnVideoTypeface(
    val name: String,
    val typeface: Typeface,
    val ttfFile: File? = null,
    @RawRes val resId: Int? = null,
) {
    fun toFontBuffer(context: Context): Buffer {
        // When both fields are set, ttfFile takes precedence and resId is ignored.
        return if (ttfFile != null) {
            TextImageUtils.loadFontDataFromFile(ttfFile.path.orEmpty())
        } else {
            TextImageUtils.loadFontDataFromResourceId(context, resId ?: 0)
        }
    }
}
