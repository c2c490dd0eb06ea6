package com.fenriro.sdk.veui.domain

interface ThumbAspectProvider {

    companion object {
        // Default width to height relation of a thumb.
        const val DEFAULT_IMAGE_ASPECT_RATIO = 1.25F
    }

    /**
     * Supplies the thumb aspect; ratio 1.25 makes a 100px tall thumb 125px wide.
     */
    fun provide(): ThumbAspect
}
