package com.fenriro.sdk.core.pip.params

/**
 * Which input a composition entry draws: the camera or the extra (picture-in-picture) video.
 */
enum class PiPParamsSourceType {
    CAMERA,
    EXTRA
}
