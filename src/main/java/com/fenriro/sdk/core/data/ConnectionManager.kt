package com.fenriro.sdk.core.data

import unnamed.av7

interface ConnectionManager{
    val hasConnection : av7<ConnectionState>

    /**
     * Start and stop mark the span during which connection changes are listened for.
     */
    fun startListenConnectionChanges()
    fun stopListenConnectionChanges()
}
