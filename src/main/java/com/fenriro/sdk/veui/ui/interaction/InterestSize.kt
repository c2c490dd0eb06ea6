/*
 * Maps an interest label's length to a text size and padding dimension pair. Sizes are tried from
 * smallest border upward, and the first whose lengthBorder is at least the length wins.
 */
package com.fenriro.sdk.veui.ui.interaction

import androidx.annotation.DimenRes
import com.fenriro.sdk.veui.R

/**
 * Interest text sizes. Text size depends on total text length
 */
internal enum class InterestSize(
    val lengthBorder: Int,
    @DimenRes val textSizeResId: Int,
    @DimenRes val paddingResId: Int,
) {
    SIZE1(
        lengthBorder = 16,
        textSizeResId = R.dimen.interaction_interest_text_size_1,
        paddingResId = R.dimen.interaction_interest_padding_1,
    ),
    SIZE2(
        lengthBorder = 22,
        textSizeResId = R.dimen.interaction_interest_text_size_2,
        paddingResId = R.dimen.interaction_interest_padding_2,
    ),
    SIZE3(
        lengthBorder = 30,
        textSizeResId = R.dimen.interaction_interest_text_size_3,
        paddingResId = R.dimen.interaction_interest_padding_3,
    ),
    SIZE4(
        lengthBorder = 40,
        textSizeResId = R.dimen.interaction_interest_text_size_4,
        paddingResId = R.dimen.interaction_interest_padding_4,
    );

    companion object {
        /**
         * Null maps to SIZE1. A 20-character text exceeds 16 but fits 22, so it gets SIZE2. A
         * 45-character text exceeds every border and still gets SIZE4.
         */
        fun findBestSize(text: CharSequence?): InterestSize {
            if (text == null) {
                return SIZE1
            }

            // The branches rely on borders rising from SIZE1 to SIZE4, so reordering the entries
            // or their borders would change which size wins.
            return when {
                text.length <= SIZE1.lengthBorder -> SIZE1
                text.length <= SIZE2.lengthBorder -> SIZE2
                text.length <= SIZE3.lengthBorder -> SIZE3
                text.length <= SIZE4.lengthBorder -> SIZE4
                // Text longer than every border falls back to the last size
                else -> SIZE4
            }
        }
    }
}
