/*
 * Text editing screen for text placed on a mask. It reuses the inherited text editor but turns off
 * appearance params. When processing, it passes the text and its resolved foreground color to a
 * TextOnMaskHandler, and done simply closes the fragment.
 */
package com.fenriro.sdk.veui.ui.text

import android.os.Bundle
import android.view.View
import com.fenriro.sdk.core.data.TextOnMaskHandler
import com.fenriro.sdk.core.ext.SdkLogger
import androidx.core.content.ContextCompat
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.getKoinScope

class TextOnMaskFragment : AbstractTextFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): TextOnMaskFragment {
            return TextOnMaskFragment()
        }

        const val TAG = "TextOnMaskFragment"
    }

    /**
     * Fetched from Koin on first use and then reused, with synchronized initialization.
     */
    private val textOnMaskHandler: TextOnMaskHandler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        this.getKoin().get<TextOnMaskHandler>(TextOnMaskHandler::class, null, null)
    }

    override fun onDone() {
        closeTextFragment()
    }

    override fun processText() {
        // The foreground resource is resolved to a color value, and 0 is sent when the fragment
        // has no context.
        textOnMaskHandler.applyText(
            text = text,
            colorForeground = context?.let { ContextCompat.getColor(it, currentForegroundTextColorRes) } ?: 0
        )
    }

    override fun getSupportsAppearanceParams(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        SdkLogger.debug(TAG, "onViewCreated")
    }

    override fun onResume() {
        super.onResume()
        SdkLogger.debug(TAG, "onResume")
    }

    override fun onPause() {
        super.onPause()
        SdkLogger.debug(TAG, "onPause")
    }
}
