package com.fenriro.sdk.effects.ve.equalizer

/**
 * Squirrel: the voice is raised by an octave and a half (1.8 of the pitch) at the same tempo.
 */
class SquirrelEqualizerEffect : BaseEqualizerEffect("asetrate=44100*1.8,aresample=44100,atempo=0.555556")
