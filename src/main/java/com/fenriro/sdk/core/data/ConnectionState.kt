package com.fenriro.sdk.core.data

enum class ConnectionState {
    UNDEFINED,
    CONNECTED,
    DISCONNECTED
}

/**
 * UNDEFINED (not known yet) counts as connected, so nothing is blocked before the first check.
 */
fun ConnectionState.isConnected() = this != ConnectionState.DISCONNECTED
