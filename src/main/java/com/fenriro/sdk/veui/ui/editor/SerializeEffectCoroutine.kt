package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.SessionJsonSerializerHelper
import com.fenriro.sdk.veui.domain.effects.ObjectEffect

/**
 * Writes one object effect to the session file; when no params are produced, nothing is written.
 */
private fun serializeEffectCoroutine(viewModel: EditorViewModel, effect: ObjectEffect) {
    val sessionFile = viewModel.sessionHelper.getSessionParamsFile()
    val params =
        SessionJsonSerializerHelper.prepareObjectEffectForSerialization(
            effect,
            viewModel.sessionHelper
        )
    if (params != null) {
        SessionJsonSerializer.serializeObjectEffect(sessionFile, params)
    }
}
