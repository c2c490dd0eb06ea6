package com.fenriro.sdk.veui.data.captions

/**
 * Whether captions can be made for the clips: AVAILABLE, NO_SPEECH when no speech can be taken from
 * them (picture-in-picture), NOT_AVAILABLE otherwise.
 */
enum class CaptionProcessingValidationType {
    AVAILABLE,
    NO_SPEECH,
    NOT_AVAILABLE
}
