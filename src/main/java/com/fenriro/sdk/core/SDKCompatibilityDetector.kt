/*
 * Tells whether this device can run the video editor.
 */
package com.fenriro.sdk.core

interface SDKCompatibilityDetector {
    fun supportsEditor(): Boolean
}
