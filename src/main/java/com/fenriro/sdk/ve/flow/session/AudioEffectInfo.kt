/*
 * Holds a Long playback range together with a Long offset.
 */
package com.fenriro.sdk.ve.flow.session

data class AudioEffectInfo(
    val playbackRange: LongRange,
    val playbackOffset: Long
)
