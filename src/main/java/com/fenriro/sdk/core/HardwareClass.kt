package com.fenriro.sdk.core

/**
 * Performance class of the device's GPU, weakest first (callers compare with `<`).
 */
enum class HardwareClass(@get:JvmName("optimalResolution") val optimalResolution: VideoResolution.Exact) {
    PERF_C0_NOT_SUPPORTED(VideoResolution.Exact.VGA360),
    PERF_C1_LOW(VideoResolution.Exact.VGA480),
    PERF_C2_LOW_MEDIUM(VideoResolution.Exact.QHD540),
    PERF_C3_MEDIUM(VideoResolution.Exact.HD),
    PERF_C4_HIGH(VideoResolution.Exact.FHD);

    fun getOptimalResolution(): VideoResolution.Exact = optimalResolution
}

/**
 * Face AR needs at least a low-medium class GPU.
 */
val HardwareClass.supportsFaceAR: Boolean
    get() = this >= HardwareClass.PERF_C2_LOW_MEDIUM
