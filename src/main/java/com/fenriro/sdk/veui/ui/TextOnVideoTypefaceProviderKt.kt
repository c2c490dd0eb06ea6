/*
 * Keeps only typefaces backed by a font resource or an existing TTF file.
 */
package com.fenriro.sdk.veui.ui

import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface

fun List<TextOnVideoTypeface>.getTextStyleFonts(): List<TextOnVideoTypeface> {
    return filter { typeface -> typeface.resId != null || (typeface.ttfFile?.exists() == true) }
}
