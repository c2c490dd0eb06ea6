/*
 * Pairs the captions data being edited with whether playback is running.
 */
package com.fenriro.sdk.veui.ui.captions.data

import com.fenriro.sdk.veui.captions.CaptionsData

internal data class CaptionsEditingData(
    val captionsData: CaptionsData,
    val isPlaying: Boolean
)
