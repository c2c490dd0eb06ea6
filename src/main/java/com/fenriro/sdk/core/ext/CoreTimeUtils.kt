/*
 * Converts between time units for Java and Kotlin callers, mostly through TimeUnit, which
 * truncates toward zero. A few conversions go through Double, and the extension functions forward
 * to the object.
 */
package com.fenriro.sdk.core.ext

import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Conversions between seconds, milli-, micro- and nanoseconds.
 */
object CoreTimeUtils {
    @JvmStatic
    fun milli2sec(ms: Long): Double = ms / 1_000.0

    @JvmStatic
    fun milli2micro(ms: Long): Long = TimeUnit.MILLISECONDS.toMicros(ms)

    @JvmStatic
    fun milli2nano(ms: Long): Long = TimeUnit.MILLISECONDS.toNanos(ms)

    /**
     * Truncates: 1999 µs gives 1 ms.
     */
    @JvmStatic
    fun micro2milli(us: Long): Long = TimeUnit.MICROSECONDS.toMillis(us)

    @JvmStatic
    fun micro2milli(us: Int): Long = micro2milli(us.toLong())

    @JvmStatic
    fun micro2nano(us: Long): Long = TimeUnit.MICROSECONDS.toNanos(us)

    @JvmStatic
    fun nano2micro(ns: Long): Long = TimeUnit.NANOSECONDS.toMicros(ns)

    /**
     * The Int result holds spans of up to about 24 days.
     */
    @JvmStatic
    fun nano2milli(ns: Long): Int = TimeUnit.NANOSECONDS.toMillis(ns).toInt()

    @JvmStatic
    fun nano2sec(ns: Long): Double = ns / 1_000_000_000.0

    /**
     * The fraction below a microsecond is dropped: 1.0000005 s gives 1000000 µs.
     */
    @JvmStatic
    fun second2micro(sec: Double): Long = (sec * 1_000_000).toLong()

    @JvmStatic
    fun second2nano(sec: Double): Long = (sec * 1_000_000_000).toLong()
}

fun Long.milli2sec(): Double = CoreTimeUtils.milli2sec(this)

fun Long.micro2milli(): Long = CoreTimeUtils.micro2milli(this)

fun Long.nano2milli(): Int = CoreTimeUtils.nano2milli(this)

/**
 * A nanosecond span as milliseconds with two decimals, e.g. "12.35 ms".
 */
fun Long.formatNsToMs(): String = String.format("%.2f ms", this / 1_000_000.0)

/**
 * Compares year and day of year in the default time zone, so a day starts at local midnight.
 */
fun Date.isSameDay(other: Date): Boolean {
    val first = Calendar.getInstance().apply { time = this@isSameDay }
    val second = Calendar.getInstance().apply { time = other }
    return first.get(Calendar.YEAR) == second.get(Calendar.YEAR) &&
        first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR)
}
