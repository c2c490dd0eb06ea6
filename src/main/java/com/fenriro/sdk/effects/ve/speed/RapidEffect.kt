package com.fenriro.sdk.effects.ve.speed

/**
 * Video speed up effect with `speed` times speed
 */
class RapidEffect @JvmOverloads constructor(
    private val speed: Float = 2.0f
) : BaseSpeedEffectDrawable() {

    override fun getSpeed() = speed

    /**
     * Speeds below 1.0 belong to SlowMotionEffect; require throws IllegalArgumentException here.
     */
    init {
        require(speed >= 1.0f) { "Speed should be >= 1.0 for RapidEffect" }
    }

    override fun getType() = 3

}
