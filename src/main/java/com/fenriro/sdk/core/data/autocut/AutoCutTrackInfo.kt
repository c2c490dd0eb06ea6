/*
 * Track metadata in which every text field may be null.
 */
package com.fenriro.sdk.core.data.autocut

data class AutoCutTrackInfo(
    val name: String?,
    val artist: String?,
    val image: String?,
    val track: String?,
    val duration: Long
)
