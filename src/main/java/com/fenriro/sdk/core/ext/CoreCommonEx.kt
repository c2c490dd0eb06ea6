package com.fenriro.sdk.core.ext

import android.content.SharedPreferences
import com.fenriro.sdk.core.domain.Rational
import java.util.Stack
import kotlin.math.abs

fun Boolean.intValue(): Int = if (this) 1 else 0

/**
 * Replaces the whole content with [items].
 */
fun <T> MutableCollection<T>.replaceWith(items: Collection<T>) {
    clear()
    addAll(items)
}

fun <T> Collection<T>.toStack(): Stack<T> = Stack<T>().also { it.addAll(this) }

/**
 * Items whose key (by [selector]) is in [order] come first, in that order; the others follow in
 * their own order.
 */
fun <T> List<T>.sortWithOrder(order: List<String>, selector: (T) -> String): List<T> =
    sortedBy { item -> order.indexOf(selector(item)).takeIf { it >= 0 } ?: Int.MAX_VALUE }

/**
 * Case-insensitive "contains" for search fields; an empty filter matches everything.
 */
fun String.search(filter: String): Boolean = contains(filter.trim(), ignoreCase = true)

/**
 * The part of [range] inside [bounds]; empty when they do not overlap.
 */
fun containedIn(range: LongRange, bounds: LongRange): LongRange =
    maxOf(range.first, bounds.first)..minOf(range.last, bounds.last)

fun min(first: Rational, second: Rational): Rational = if (first <= second) first else second

fun max(first: Rational, second: Rational): Rational = if (first >= second) first else second

/**
 * Greatest common divisor, always positive (1 for two zeros).
 */
fun Long.gcd(other: Long): Long {
    var a = abs(this)
    var b = abs(other)
    while (b != 0L) {
        val t = a % b
        a = b
        b = t
    }
    return if (a == 0L) 1L else a
}

fun Long.lcm(other: Long): Long = abs(this / gcd(other) * other)

@Suppress("UNCHECKED_CAST")
fun <T> SharedPreferences.get(key: String, defValue: T): T = when (defValue) {
    is Boolean -> getBoolean(key, defValue) as T
    is Int -> getInt(key, defValue) as T
    is Long -> getLong(key, defValue) as T
    is Float -> getFloat(key, defValue) as T
    is String -> getString(key, defValue) as T
    else -> throw IllegalArgumentException("Unsupported preference type of $key")
}

fun SharedPreferences.put(key: String, value: Any) = edit().apply {
    when (value) {
        is Boolean -> putBoolean(key, value)
        is Int -> putInt(key, value)
        is Long -> putLong(key, value)
        is Float -> putFloat(key, value)
        is String -> putString(key, value)
        else -> throw IllegalArgumentException("Unsupported preference type of $key")
    }
}.apply()

object CalculationsUtils {
    /**
     * The point at [fraction] (0..1) of [duration].
     */
    @JvmStatic
    fun correlatePosition(fraction: Float, duration: Long): Double = fraction.toDouble() * duration
}
