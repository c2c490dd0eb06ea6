package com.fenriro.sdk.core.domain

/**
 * Why the gallery is opened; decides what it shows and where the picked media go.
 */
enum class OpenGalleryMode {
    NORMAL,
    AUTOCUT,
    GREEN_SCREEN,
    GREEN_SCREEN_REQUEST,
    ADD_TO_TRIMMER,
    ADD_TO_VIDEO_EDITING
}
