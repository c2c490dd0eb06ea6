/*
 * Picks a HardwareClass from the GL renderer string by trying Adreno first, then Mali, then
 * PowerVR; null, blank or unmatched names give medium.
 */
package com.fenriro.sdk.core

/**
 * Maps the GL renderer name to a [HardwareClass]. Unknown GPUs count as medium.
 */
internal object HardwareCapabilitiesDetector {

    /**
     * The lazy .*? takes the first three-digit run after "Adreno", e.g. "Adreno (TM) 618" gives
     * 618.
     */
    private val ADRENO = Regex("Adreno.*?(\\d{3})")
    private val MALI = Regex("Mali-([GT])(\\d+)")

    fun getHardwareClass(renderer: String?): HardwareClass {
        if (renderer.isNullOrBlank()) return HardwareClass.PERF_C3_MEDIUM
        ADRENO.find(renderer)?.let { match ->
            val model = match.groupValues[1].toInt()
            // E.g. 540 is at least 530, so it gives high; 430 gives low-medium.
            return when {
                model >= 530 -> HardwareClass.PERF_C4_HIGH
                model >= 500 -> HardwareClass.PERF_C3_MEDIUM
                model >= 400 -> HardwareClass.PERF_C2_LOW_MEDIUM
                model >= 300 -> HardwareClass.PERF_C1_LOW
                else -> HardwareClass.PERF_C0_NOT_SUPPORTED
            }
        }
        MALI.find(renderer)?.let { match ->
            val model = match.groupValues[2].toInt()
            return when {
                // The T series skips the G thresholds: T880 gives low-medium and T760 gives low.
                match.groupValues[1] == "T" -> if (model >= 800) HardwareClass.PERF_C2_LOW_MEDIUM else HardwareClass.PERF_C1_LOW
                // E.g. "Mali-G76" gives high and G52 gives medium.
                model >= 70 -> HardwareClass.PERF_C4_HIGH
                model >= 50 -> HardwareClass.PERF_C3_MEDIUM
                else -> HardwareClass.PERF_C2_LOW_MEDIUM
            }
        }
        return if (renderer.contains("PowerVR")) HardwareClass.PERF_C2_LOW_MEDIUM else HardwareClass.PERF_C3_MEDIUM
    }
}
