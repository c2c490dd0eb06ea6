package com.fenriro.sdk.effects.ve.equalizer

/**
 * Elf: the voice is raised by about five semitones (1.35 of the pitch) at the same tempo.
 */
class ElfEqualizerEffect : BaseEqualizerEffect("asetrate=44100*1.35,aresample=44100,atempo=0.740741")
