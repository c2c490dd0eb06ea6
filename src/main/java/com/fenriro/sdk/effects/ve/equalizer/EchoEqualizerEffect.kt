package com.fenriro.sdk.effects.ve.equalizer

/**
 * Echo: two repeats of the sound, 0.5 and 1 second later, fading.
 */
class EchoEqualizerEffect : BaseEqualizerEffect("aecho=0.8:0.88:500|1000:0.4|0.2")
