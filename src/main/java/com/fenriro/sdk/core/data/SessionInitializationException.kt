/*
 * An exception carrying a message about a session that failed to initialize.
 */
package com.fenriro.sdk.core.data

class SessionInitializationException(message: String) : Exception(message)
