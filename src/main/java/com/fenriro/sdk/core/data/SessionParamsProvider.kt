package com.fenriro.sdk.core.data

import java.io.File

interface SessionParamsProvider {
    /**
     * The file the current session's parameters are kept in.
     */
    fun getSessionParamsFile(): File
}

class SessionInitializationException(message: String) : Exception(message)
