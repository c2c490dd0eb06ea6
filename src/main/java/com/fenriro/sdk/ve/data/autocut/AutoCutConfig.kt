/*
 * Holds the two AutoCut URLs; isEmpty is true only when both are empty.
 */
package com.fenriro.sdk.ve.data.autocut

class AutoCutConfig(
    val audioDataUrl: String,
    val audioTracksUrl: String
) {
    fun isEmpty(): Boolean {
        return audioDataUrl.isEmpty() && audioTracksUrl.isEmpty()
    }
}
