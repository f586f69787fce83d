package com.fenriro.sdk.core.domain

import org.apache.commons.numbers.core.ArithmeticUtils as IntegerMath
import kotlin.math.abs
import kotlin.math.floor

class Rational @JvmOverloads constructor(
    numerator: Long = 0L,
    denominator: Long = 1L
) : Number(), Comparable<Rational> {

    val num: Long
    val den: Long

    companion object {
        private const val FLOATING_POINT_TOLERANCE = 1E-6

        /** Approximates [value] by continued fractions within a relative tolerance. */
        fun from(value: Double): Rational {
            var a = value
            var hPrev = 0.0
            var h = 1.0
            var kPrev = 1.0
            var k = 0.0

            // Each pass takes the integer part x and advances the convergent h/k. For example, 0.5
            // gives 0/1 and then 1/2, which matches exactly and stops, while 0.0 stops at 0/1 on
            // the first pass.
            while (true) {
                val x = floor(a)
                val aux = h
                h = x * h + hPrev
                hPrev = aux

                val auxk = k
                k = x * k + kPrev
                kPrev = auxk
                if (abs(value - h / k) > abs(value) * FLOATING_POINT_TOLERANCE) {
                    a = 1 / (a - x)
                } else {
                    break
                }
            }
            return Rational(h.toLong(), k.toLong())
        }

        fun from(value: Float) = from(value.toDouble())
    }

    init {
        // A zero denominator throws IllegalArgumentException, so reciprocal of a zero value and
        // division by one throw too.
        require(denominator != 0L) {
            "Failed requirement."
        }
        // One stored form per value: (4, -6) has gcd 2, giving (2, -3), and the sign flip makes it
        // (-2, 3). A numerator of 0 always becomes (0, 1).
        val gcd = IntegerMath.gcd(numerator, denominator)
        val sign = if (denominator < 0) -1 else 1
        num = sign * (numerator / gcd)
        den = sign * (denominator / gcd)
    }

    override fun toByte(): Byte = toInt().toByte()

    override fun toChar(): Char = toInt().toChar()

    override fun toDouble(): Double = num.toDouble() / den.toDouble()
    override fun toFloat(): Float = toDouble().toFloat()
    /**
     * Truncates toward zero through the double, e.g. -7/2 is -3.5 and becomes -3.
     */
    override fun toInt(): Int = toDouble().toInt()
    override fun toLong(): Long = toDouble().toLong()
    override fun toShort(): Short = toInt().toShort()
    override fun compareTo(other: Rational): Int = this.toDouble().compareTo(other.toDouble())

    operator fun div(other: Rational): Rational = times(other.reciprocal())

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other?.javaClass != Rational::class.java) {
            return false
        }
        other as Rational
        // Field comparison suffices because both 2/4 and 1/2 are stored as (1, 2).
        if (num != other.num) {
            return false
        }
        if (den != other.den) {
            return false
        }
        return true
    }

    override fun hashCode(): Int = num.hashCode() * 31 + den.hashCode()
    operator fun minus(other: Rational): Rational = plus(-other)
    operator fun plus(other: Rational): Rational {
        // Adding zero returns the other operand itself.
        if (num == 0L) {
            return other
        }
        if (other.num == 0L) {
            return this
        }
        // Example 1/6 + 1/4: gcna is 1 and gcda is 2, so d = 1*2 + 1*3 = 5, the lcm is 12 and the
        // gcd is 1, giving 5/12.
        val gcna = IntegerMath.gcd(num, other.num)
        val gcda = IntegerMath.gcd(den, other.den)
        val d = num / gcna * (other.den / gcda) + other.num / gcna * (den / gcda)
        val ddr = IntegerMath.lcm(den, other.den)
        val dnr = IntegerMath.gcd(d, ddr)
        return Rational(d / dnr * gcna, ddr / dnr)
    }

    fun reciprocal(): Rational = Rational(den, num)
    operator fun times(other: Rational): Rational {
        // Cross-cancels before multiplying: 2/3 * 9/4 divides by gcd(2,4)=2 and gcd(9,3)=3, giving
        // 3/2.
        val gcangd = IntegerMath.gcd(num, other.den)
        val gcdnd = IntegerMath.gcd(other.num, den)
        return Rational(
            num / gcangd * other.num / gcdnd,
            den / gcdnd * other.den / gcangd
        )
    }

    operator fun unaryMinus(): Rational = Rational(-num, den)

    override fun toString(): String {
        return toDouble().toString()
    }
}
