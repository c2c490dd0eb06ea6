package com.fenriro.sdk.veui.domain.effects

/**
 * Where a music effect comes from: a picked track, a voice recording, or the camera's track.
 */
enum class MusicEffectType {
    TRACK,
    VOICE,
    CAMERA_TRACK
}
