/*
 * Collects connection states and overwrites the view model's hasConnection flag with a boolean on
 * every emission, so the flag always follows the latest state.
 */
package com.fenriro.sdk.veui.ui.editing

import com.fenriro.sdk.core.data.ConnectionState
import com.fenriro.sdk.core.data.isConnected
import kotlinx.coroutines.flow.FlowCollector

internal class CaptionsConnectionCollector(private val viewModel: CaptionsViewModel) : FlowCollector<ConnectionState> {
    override suspend fun emit(value: ConnectionState) {
        viewModel.hasConnection = value.isConnected()
    }
}
