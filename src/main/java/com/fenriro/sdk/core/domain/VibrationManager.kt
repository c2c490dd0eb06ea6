/*
 * Vibrates the device once, for a given number of milliseconds, through the system Vibrator.
 */
package com.fenriro.sdk.core.domain

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

interface VibrationManager {
    fun vibrate(durationMs: Long)
}

class AndroidVibrationManager(context: Context) : VibrationManager {

    /**
     * Null when the service is missing or is not a Vibrator; vibrate then returns at once.
     */
    private val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator

    @Suppress("DEPRECATION")
    override fun vibrate(durationMs: Long) {
        val vibrator = vibrator?.takeIf { it.hasVibrator() } ?: return
        // API 26 and above take a one-shot VibrationEffect; older versions use the plain duration
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator.vibrate(durationMs)
        }
    }
}
