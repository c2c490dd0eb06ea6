package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.data.Draft

class NextActionHandler(private val fragment: EditorFragment) : (Boolean, Draft?) -> Unit {
    override fun invoke(p1: Boolean, p2: Draft?) {
        // Does nothing when the fragment has no action callback. The draft may be null.
        fragment.actionCallback?.onEditorNext(p1, p2)
    }
}
