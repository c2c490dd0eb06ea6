package com.fenriro.sdk.effects.ve.equalizer

/**
 * Baritone: the voice is lowered by about four semitones (0.8 of the pitch) at the same tempo.
 */
class BaritoneEqualizerEffect : BaseEqualizerEffect("asetrate=44100*0.8,aresample=44100,atempo=1.25")
