/*
 * Pairs each caption language with a display string resource and a language-region code; the two
 * Arabic entries differ only in region.
 */
package com.fenriro.sdk.veui.captions

import androidx.annotation.StringRes
import com.fenriro.sdk.veui.R

enum class CaptionsLanguage(@StringRes val resId: Int, val code: String) {
    ENGLISH(R.string.language_english, "en-US"),

    MANDARIN(R.string.language_mandarin, "zh-CN"),

    PORTUGUESE(R.string.language_portuguese, "pt-BR"),

    SPANISH(R.string.language_spanish, "es-US"),

    ARABIC(R.string.language_arabic, "ar-SA"),

    ARABIC_GULF(R.string.language_arabic_gulf, "ar-AE"),
}
