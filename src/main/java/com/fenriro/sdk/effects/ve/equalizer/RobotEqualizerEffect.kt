package com.fenriro.sdk.effects.ve.equalizer

/**
 * Robot: the phase of the sound is flattened so the voice sounds metallic and monotone.
 */
class RobotEqualizerEffect : BaseEqualizerEffect("afftfilt=real='hypot(re,im)*sin(0)':imag='hypot(re,im)*cos(0)':win_size=512:overlap=0.75")
