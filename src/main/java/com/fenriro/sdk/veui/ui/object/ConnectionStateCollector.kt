package com.fenriro.sdk.veui.ui.`object`

import com.fenriro.sdk.core.data.ConnectionState
import com.fenriro.sdk.core.data.isConnected
import unnamed.gv2

internal class ConnectionStateCollector(private val model: ObjectEffectEditorViewModel) :
    gv2<ConnectionState> {
    /**
     * Only stores the connected flag on the model; nothing else reacts here.
     */
    override suspend fun emit(state: ConnectionState) {
        model.hasConnection = state.isConnected()
    }
}
