/*
 * Bundles three microphone-mute flags, defaulting to false for normal mode and true for the other
 * two.
 */
package com.fenriro.sdk.cameraui.domain

import androidx.annotation.Keep

@Keep
data class CameraMuteMicConfig(
    val muteInNormalMode: Boolean = false,
    val muteInPipMode: Boolean = true,
    val muteWithAudioTrack: Boolean = true,
)
