package com.fenriro.sdk.playback.internal.avplayer

import android.os.SystemClock

/**
 * Monotonic time in microseconds on the clock of Handler message times (uptime).
 */
internal object MonotonicClock {
    val currentMonoUs: Long
        get() = SystemClock.uptimeMillis() * 1000L
}
