package com.fenriro.sdk.core.media

/**
 * Holds resources (GL objects, codecs, players) that must be freed explicitly.
 */
interface ReleasableObject {
    fun release()
}
