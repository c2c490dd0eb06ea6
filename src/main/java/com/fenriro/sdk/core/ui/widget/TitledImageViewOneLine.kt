package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet

/**
 * Allows to set one line text for the main title with Ellipsize.END feature
 */
class TitledImageViewOneLine @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : TitledImageView(context, attr, defStyle) {

    /**
     * Runs after the parent's init, so these settings override any marquee or line settings made
     * from the description attributes.
     */
    init {
        binding.titledImageText.apply {
            setLines(1)
            ellipsize = TextUtils.TruncateAt.END
        }
    }
}
