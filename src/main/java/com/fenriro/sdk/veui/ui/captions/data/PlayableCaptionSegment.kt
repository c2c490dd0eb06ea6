/*
 * A caption segment position to play, and whether scrolling to it animates.
 */
package com.fenriro.sdk.veui.ui.captions.data

internal data class PlayableCaptionSegment(val position: Int, val isSmoothScroll: Boolean)

/**
 * The default starts at position 0 with smooth scrolling.
 */
internal val defaultPlayableCaptionSegment = PlayableCaptionSegment(0, true)
