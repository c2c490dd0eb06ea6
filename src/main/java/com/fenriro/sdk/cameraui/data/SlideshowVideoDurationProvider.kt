package com.fenriro.sdk.cameraui.data

/**
 * Length in milliseconds of the clip made from a photo.
 */
interface SlideshowVideoDurationProvider {
    fun getSlideshowVideoDuration(): Long
}
