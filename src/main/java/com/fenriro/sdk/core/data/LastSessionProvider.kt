/*
 * Gives access to the last saved editor and trimmer sessions and their file.
 */
package com.fenriro.sdk.core.data

import java.io.File

interface LastSessionProvider {

    fun getLastEditorSession(supportsV2: Boolean): Session?

    fun getLastTrimmerSession(): Session?

    fun clearTrimmerSession()

    fun getSessionFile(): File

}
