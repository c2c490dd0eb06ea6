/*
 * Holds a single timer duration in milliseconds.
 */
package com.fenriro.sdk.cameraui.data

data class TimerEntry(val durationMs: Long)
