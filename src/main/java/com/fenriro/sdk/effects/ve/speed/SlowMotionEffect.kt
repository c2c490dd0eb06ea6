package com.fenriro.sdk.effects.ve.speed

/**
 * Video slow motion effect with `speed` times speed
 */
class SlowMotionEffect @JvmOverloads constructor(
    override val speed: Float = 0.5f
) : BaseSpeedEffectDrawable() {

    /**
     * Speed 1.0 and above belongs to RapidEffect; require throws IllegalArgumentException here.
     */
    init {
        require(speed < 1.0f) { "Speed should be < 1.0 for SlowMotionEffect" }
    }

    override val type: Int
        get() = 3
}
