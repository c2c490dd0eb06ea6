/*
 * Fits the fragment's preview-open notification to a two-argument callback, ignoring both the flag
 * and the draft.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.veui.ui.editor.EditorFragment

/**
 * @see VideoEditorV2Fragment.initViews
 */
private class EditorPreviewOpenAction(
    private val fragment: VideoEditorV2Fragment,
) : (Boolean, Draft?) -> Unit {
    override fun invoke(flag: Boolean, draft: Draft?) {
        // Does nothing when the fragment has no action callback set.
        fragment.actionCallback?.onEditorOpenPreview()
    }
}
