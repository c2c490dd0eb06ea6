/*
 * Turns a checkable caption into a one-line debug string of its text and checked flag, for example
 * "Hello : true".
 */
package com.fenriro.sdk.veui.ui.editing

import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.veui.captions.CaptionsData

internal object CaptionDebugFormatter : (CheckableData<CaptionsData>) -> CharSequence {
    override operator fun invoke(data: CheckableData<CaptionsData>) = "${data.data.text} : ${data.checked}"
}
