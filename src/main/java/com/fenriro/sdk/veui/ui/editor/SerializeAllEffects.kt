package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import kotlinx.coroutines.withContext

/**
 * Serializes all editor effects to a file.
 */
internal suspend fun EditorViewModel.serializeAllEffects(doAfterSerialization: () -> Unit = {}) {
    // Serialization finishes before the callback runs. The default callback does nothing.
    SessionJsonSerializer.serializeEditorEffects(sessionHelper.sessionParamsFile, serializedEditorEffectsHandler)
    // The callback is invoked on the main dispatcher
    withContext(CoroutineDispatcherProvider.Main) {
        doAfterSerialization()
    }
}
