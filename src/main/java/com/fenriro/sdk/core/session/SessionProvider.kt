/*
 * Base for objects that hold a current session of type T; subclasses load and clear it,
 * restoreSession simply reloads through updateCurrentSessionData, and the params file is fetched
 * from the injected provider on every read.
 */
package com.fenriro.sdk.core.session

import com.fenriro.sdk.core.data.SessionParamsProvider
import java.io.File

abstract class SessionProvider<out T>(
    private val sessionParamsProvider: SessionParamsProvider
) {

    abstract fun updateCurrentSessionData()

    abstract val currentSession: T

    abstract fun clearSession()

    val sessionParamsFile: File get() = sessionParamsProvider.getSessionParamsFile()

    fun restoreSession() = updateCurrentSessionData()
}

fun <T> SessionProvider<T>.getCurrentSession(): T = currentSession

fun SessionProvider<*>.getSessionParamsFile(): File = sessionParamsFile
