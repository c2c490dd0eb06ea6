package com.fenriro.sdk.core.media

import kotlin.math.roundToInt

/**
 * Maps to user volume 0; VOLUME_MAX maps to 100.
 */
const val VOLUME_MIN = 0.0f

const val VOLUME_MAX = 1.0f

/**
 * Lies outside the 0 to 1 range; asUserAudioVolume turns it into -100.
 */
const val VOLUME_UNKNOWN = -1.0f

/**
 * Get user audio volume from systems
 * @receiver audio volume value in the 0 to 1 range
 */
fun Float.asUserAudioVolume(): Int = (this * 100).roundToInt()

/**
 * Get system audio volume from user value
 * @receiver audio volume value in the 0 to 100 range
 */
fun Int.asSystemAudioVolume(): Float = this / 100f
