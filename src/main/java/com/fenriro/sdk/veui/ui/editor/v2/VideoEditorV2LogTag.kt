/*
 * Supplies the fixed view model log tag as a callable object.
 */
package com.fenriro.sdk.veui.ui.editor.v2

private object VideoEditorV2LogTag : () -> String {
    override fun invoke(): String {
        return "VideoEditorV2VM"
    }
}
