package com.fenriro.sdk.effects.ve.equalizer

/**
 * Vibrato: the pitch wavers 7 times a second.
 */
class VibratoEqualizerEffect : BaseEqualizerEffect("vibrato=f=7:d=0.5")
