package com.fenriro.sdk.core.data.autocut

/**
 * Duration limits of media picked for auto-cut.
 */
interface FeatureDurationConfigProvider {
    val maxTotalVideoDuration: Long

    fun validateDuration(videoDurations: List<Long>, amountOfSlideshows: Int): Boolean
}
