/*
 * Describes one exported blur effect, its time span, and its area parameters.
 */
package com.fenriro.sdk.ve.flow.export

data class ExportBlurData(
    val id: String,
    val type: String,
    val startTime: Long,
    val endTime: Long,
    val params: CoordinateParams
) {
    /**
     * All fields default to 0f when omitted.
     */
    data class CoordinateParams(
        val x: Float = 0f,
        val y: Float = 0f,
        val width: Float = 0f,
        val height: Float = 0f,
        val radius: Float = 0f
    )
}
