package com.fenriro.sdk.veui.ui.`object`.data

/**
 * Actions related to the object editor flow.
 */
internal sealed class ObjectEditorFlowAction{

    /**
     * Requests creation of a new effect
     */
    object CreateEffect : ObjectEditorFlowAction()
}
