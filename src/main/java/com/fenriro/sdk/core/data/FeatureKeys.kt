package com.fenriro.sdk.core.data

/**
 * String keys used to turn optional recording features on or off.
 */
object FeatureKeys {
    /**
     * Feature key for recording video without a mask
     */
    const val ENABLE_RECORDING_WITHOUT_MASK = "ENABLE_RECORDING_WITHOUT_MASK"
}
