package com.fenriro.sdk.effects.ve.speed

/**
 * Video slow motion effect with `speed` times speed
 */
class SlowMotionEffect @JvmOverloads constructor(
    private val speed: Float = 0.5f
) : BaseSpeedEffectDrawable() {

    override fun getSpeed() = speed

    /**
     * Speed 1.0 and above belongs to RapidEffect; require throws IllegalArgumentException here.
     */
    init {
        require(speed < 1.0f) { "Speed should be < 1.0 for SlowMotionEffect" }
    }

    override fun getType() = 3
}
