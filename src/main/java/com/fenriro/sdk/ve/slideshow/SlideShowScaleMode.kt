package com.fenriro.sdk.ve.slideshow

/**
 * How a picture fills the video frame: wholly inside it, cropped to cover it, or halfway between.
 */
enum class SlideShowScaleMode {
    SCALE_INSIDE,
    SCALE_BALANCED,
    SCALE_OUTSIDE
}
