/*
 * Exposes connection state as a StateFlow, plus calls to start and stop listening.
 */
package com.fenriro.sdk.core.data

import kotlinx.coroutines.flow.StateFlow

interface ConnectionManager{
    val hasConnection : StateFlow<ConnectionState>

    fun startListenConnectionChanges()
    fun stopListenConnectionChanges()
}
