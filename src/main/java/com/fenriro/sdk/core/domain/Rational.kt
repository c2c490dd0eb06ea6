package com.fenriro.sdk.core.domain

import kotlin.math.abs
import kotlin.math.floor
import com.fenriro.sdk.core.ext.gcd
import com.fenriro.sdk.core.ext.lcm

/**
 * A rational number defined by two [Long]s: the numerator [num] and the denominator [den].
 * Any rational number can be represented as division of the numerator by the denominator.
 */
class Rational @JvmOverloads constructor(
    numerator: Long = 0,
    denominator: Long = 1
) : Number(), Comparable<Rational> {

    val num: Long
    val den: Long

    // Reduced by the gcd; the sign is carried by the numerator
    init {
        require(denominator != 0L)
        val denSign = if (denominator < 0) -1 else 1
        // With a divisor of 2, (2, -4) becomes -1/2. Because of this reduced form, equals can
        // compare the fields directly.
        val divisor = numerator.gcd(denominator)
        num = (numerator / divisor) * denSign
        den = (denominator / divisor) * denSign
    }

    /**
     * Represent this [Rational] as the quotient of [num] and [den].
     */
    override fun toDouble(): Double =
        num.toDouble() / den.toDouble()

    override fun toFloat(): Float =
        toDouble().toFloat()

    /**
     * Goes through Double, so magnitudes above 2^53 lose exactness before truncating toward zero.
     */
    override fun toLong(): Long =
        toDouble().toLong()

    override fun toInt(): Int =
        toDouble().toInt()

    override fun toChar(): Char =
        toInt().toChar()

    override fun toShort(): Short =
        toInt().toShort()

    override fun toByte(): Byte =
        toInt().toByte()

    /**
     * Calculates the multiplicative inverse of this [Rational] number.
     */
    fun reciprocal() = Rational(den, num)

    operator fun unaryMinus(): Rational = Rational(-num, den)

    operator fun plus(other: Rational): Rational =
        when {
            num == 0L -> other
            other.num == 0L -> this
            else -> {
                // Cancels shared factors first to keep products small. For 2/3 + 4/9: cd is 2, dd
                // is 3, newNum is 5 and newDen is 9, giving 10/9.
                val cd = num.gcd(other.num)
                val dd = den.gcd(other.den)
                val newNum = num / cd * (other.den / dd) + other.num / cd * (den / dd)
                val newDen = den.lcm(other.den)
                val nd = newNum.gcd(newDen)
                Rational(newNum / nd * cd, newDen / nd)
            }
        }

    operator fun minus(other: Rational): Rational = this + (-other)

    operator fun times(other: Rational): Rational {
        // Cross-cancels before multiplying. For 2/3 * 9/4 it divides by 2 and 3, giving 3/2.
        val nd = num.gcd(other.den)
        val dn = den.gcd(other.num)
        return Rational(num / nd * (other.num / dn), den / dn * (other.den / nd))
    }

    /**
     * A zero divisor fails the constructor's require, because its reciprocal has a zero
     * denominator.
     */
    operator fun div(other: Rational): Rational = this * other.reciprocal()

    /**
     * Ordering uses doubles, so distinct values that round to the same double compare as 0 while
     * equals is false.
     */
    override fun compareTo(other: Rational): Int = this.toDouble().compareTo(other.toDouble())

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Rational

        if (num != other.num) return false
        if (den != other.den) return false

        return true
    }

    override fun hashCode(): Int {
        var result = num.hashCode()
        result = 31 * result + den.hashCode()
        return result
    }

    override fun toString(): String =
        toDouble().toString()

    companion object {

        /**
         * Create a [Rational] by conversion from a decimal value.
         * It expands the value into a continued fraction until the convergent lies within
         * the relative tolerance [FLOATING_POINT_TOLERANCE].
         */
        fun from(value: Double): Rational {
            val toleranceRelative = FLOATING_POINT_TOLERANCE * abs(value)
            // Seeds the convergent recurrence. 0.75 takes the terms 0, 1 and 3 and stops at 3/4.
            // For 0 the tolerance is 0, and the first convergent 0/1 ends the loop.
            var num = 1.0
            var den = 0.0
            var lastNum = 0.0
            var lastDen = 1.0
            var x = value
            do {
                val a = floor(x)
                val newNum = a * num + lastNum
                val newDen = a * den + lastDen
                lastNum = num
                lastDen = den
                num = newNum
                den = newDen
                x = 1 / (x - a)
            } while (abs(value - num / den) > toleranceRelative)
            return Rational(num.toLong(), den.toLong())
        }

        fun from(value: Float): Rational = from(value.toDouble())

        // The tolerance is relative, so pi stops at 355/113 rather than 333/106.
        private const val FLOATING_POINT_TOLERANCE = 1.0E-6
    }
}
