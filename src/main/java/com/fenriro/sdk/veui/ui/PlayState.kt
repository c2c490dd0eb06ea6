package com.fenriro.sdk.veui.ui

import com.fenriro.sdk.veui.R

/**
 * Playback model.
 */
enum class PlayState(val iconAttrResId: Int? = null) {
    /**
     * Video is paused.
     */
    PAUSED(R.attr.trimmer_icon_play),

    /**
     * Video is playing.
     */
    PLAYING(R.attr.trimmer_icon_pause),

    /**
     * Video is playing with applied effect.
     */
    PLAYING_ALONG_WITH_EFFECT(R.attr.trimmer_icon_pause_with_effect),

    /**
     * Timeline is in user tracking mode.
     */
    USER_TRACKING_TIMELINE
}
