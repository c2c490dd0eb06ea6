/*
 * Holds the editor's observable session state: current effects and a drafts flag as state flows
 * that EditorSessionProvider fills from the session params file, plus parent effects loaded from
 * another file.
 */
package com.fenriro.sdk.veui.session

import com.fenriro.sdk.veui.data.SessionJsonSerializer.SerializedEditorEffects
import com.fenriro.sdk.veui.domain.SerializableAutoCutEffectsParams
import com.fenriro.sdk.veui.domain.SerializableColorParams
import kotlinx.coroutines.flow.MutableStateFlow

class EditorSession {

    val effects: MutableStateFlow<SerializedEditorEffects> = MutableStateFlow(EMPTY_EFFECTS)

    val isDraftsMode: MutableStateFlow<Boolean> = MutableStateFlow(false)

    var parentEffects: SerializedEditorEffects? = null

    companion object {

        /**
         * The value EditorSessionProvider.clearSession writes back to reset the stored effects.
         */
        val EMPTY_EFFECTS = SerializedEditorEffects(
            SerializableColorParams(""),
            1f,
            1f,
            emptyList(),
            emptyList(),
            emptyList(),
            SerializableAutoCutEffectsParams()
        )

    }
}
