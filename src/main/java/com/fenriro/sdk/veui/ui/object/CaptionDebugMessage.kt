/*
 * Formats a checkable caption as its text, a colon and its checked flag, for example "Hello :
 * true".
 */
package com.fenriro.sdk.veui.ui.`object`

import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.veui.captions.CaptionsData

internal object CaptionDebugMessage : (CheckableData<CaptionsData>) -> CharSequence {
    override operator fun invoke(caption: CheckableData<CaptionsData>): CharSequence {
        return "${caption.data.text} : ${caption.checked}"
    }
}
