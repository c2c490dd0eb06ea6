package com.fenriro.sdk.effects.ve.equalizer

/**
 * Giant: the voice is lowered by about nine semitones (0.6 of the pitch) at the same tempo, with a slight boom.
 */
class GiantEqualizerEffect : BaseEqualizerEffect("asetrate=44100*0.6,aresample=44100,atempo=1.666667,aecho=0.8:0.6:40:0.3")
