package com.fenriro.sdk.core

class SDKCompatibilityDetectorImpl(
    private val hardwareClassProvider: HardwareClassProvider
) : SDKCompatibilityDetector {

    /**
     * The hardware class is queried on every call, not cached here.
     */
    override fun supportsEditor(): Boolean {
        // Device supports editor unless its performance class is PERF_C0_NOT_SUPPORTED
        return hardwareClassProvider.provideHardwareClass() != HardwareClass.PERF_C0_NOT_SUPPORTED
    }
}
