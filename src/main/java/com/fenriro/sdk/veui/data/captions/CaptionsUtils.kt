package com.fenriro.sdk.veui.data.captions

import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect

class CaptionsUtils {

    /**
     * Finds the closest seek position considering current playback position and the position of last caption.
     *
     * Effects that are not caption effects are skipped.
     *
     * @param currentPosition The current playback position in milliseconds
     * @param currentEffects A list of current content to be considered when choosing seek position
     * @return [ObjectEffect] with the closest seek position or null if the current position is inside a caption
     * or there is no suitable result
     */
    fun findClosestSeekPosition(
        currentPosition: Int,
        currentEffects: List<ObjectEffect>
    ): ObjectEffect? {
        var closestLeftCorner: ObjectEffect? = null
        var firstCaptionEffect: ObjectEffect? = null

        for (captionEffect in currentEffects) {
            if (captionEffect.isCaptionEffect()) {
                when {
                    // Both ends are inclusive, so a position exactly at a caption's start or end
                    // counts as inside. This returns at once, whatever effects remain.
                    currentPosition in captionEffect.startOnTimelineMs..captionEffect.calculateRightCorner() -> {
                        // Current position is inside of an existing caption.
                        return null
                    }

                    // This caption ends before the position. Keep the one that ends latest.
                    captionEffect.calculateRightCorner() - currentPosition.toLong() < 0 -> {
                        // Closest left corner
                        if (closestLeftCorner == null || closestLeftCorner.calculateRightCorner() < captionEffect.calculateRightCorner()) {
                            closestLeftCorner = captionEffect
                        }
                    }

                    else -> {
                        // This caption starts after the position. Keep the one that starts
                        // earliest.
                        if (firstCaptionEffect == null || firstCaptionEffect.startOnTimelineMs > captionEffect.startOnTimelineMs) {
                            firstCaptionEffect = captionEffect
                        }
                    }
                }
            }
        }

        // A caption behind the position wins over one ahead. At 5000, with captions spanning
        // 1000..2000 and 7000..8000, the first is returned.
        return closestLeftCorner ?: firstCaptionEffect
    }
}
