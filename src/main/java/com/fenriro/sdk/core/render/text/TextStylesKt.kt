/*
 * Declares the shared colour constants that TextStyles uses to build its render settings, each a
 * TextRenderColor of four float components, most written as integers from 0 to 255 divided by
 * COLOR_MAX_VALUE. The JvmName keeps the JVM facade class named TextStylesKt rather than the
 * default TextStylesKtKt derived from the file name.
 */
@file:JvmName("TextStylesKt")

package com.fenriro.sdk.core.render.text

/**
 * Divisor that scales an integer channel into the 0..1 range; because it is a Float, 252 /
 * COLOR_MAX_VALUE is float division giving about 0.988, not integer 0.
 */
const val COLOR_MAX_VALUE = 255f

/**
 * internal keeps these values visible only inside this module.
 */
internal val whiteColor = TextRenderColor(1f, 1f, 1f, 1f)
internal val blackColor = TextRenderColor(0f, 0f, 0f, 1f)
/**
 * Variants with a numeric suffix repeat a base colour's first three components and set the fourth
 * to the suffix as a fraction: 60 gives 0.6, as 50, 35 and 27 do further down.
 */
internal val blackColor60 = TextRenderColor(0f, 0f, 0f, .6f)
internal val shadowColor = TextRenderColor(0f, 0f, 0f, .3f)
internal val redColor = TextRenderColor(252 / COLOR_MAX_VALUE, 34 / COLOR_MAX_VALUE, 59 / COLOR_MAX_VALUE, 1f)
internal val purpleColor = TextRenderColor(152 / COLOR_MAX_VALUE, 88 / COLOR_MAX_VALUE, 234 / COLOR_MAX_VALUE, 1f)
internal val mineShaftColor = TextRenderColor(51 / COLOR_MAX_VALUE, 51 / COLOR_MAX_VALUE, 51 / COLOR_MAX_VALUE, 1f)
internal val sunGlowColor = TextRenderColor(255 / COLOR_MAX_VALUE, 210 / COLOR_MAX_VALUE, 40 / COLOR_MAX_VALUE, 1f)
internal val mineShaftColor50 = TextRenderColor(51 / COLOR_MAX_VALUE, 51 / COLOR_MAX_VALUE, 51 / COLOR_MAX_VALUE, .5f)
internal val celticColor = TextRenderColor(24 / COLOR_MAX_VALUE, 62 / COLOR_MAX_VALUE, 32 / COLOR_MAX_VALUE, 1f)
internal val starShip = TextRenderColor(225 / COLOR_MAX_VALUE, 239 / COLOR_MAX_VALUE, 86 / COLOR_MAX_VALUE, 1f)
internal val blackColor27 = TextRenderColor(0f, 0f, 0f, .27f)
internal val mauveColor = TextRenderColor(254 / COLOR_MAX_VALUE, 202 / COLOR_MAX_VALUE, 255 / COLOR_MAX_VALUE, 1f)
internal val heliotropeColor = TextRenderColor(205 / COLOR_MAX_VALUE, 99 / COLOR_MAX_VALUE, 255 / COLOR_MAX_VALUE, 1f)
internal val gorseColor = TextRenderColor(255 / COLOR_MAX_VALUE, 230 / COLOR_MAX_VALUE, 79 / COLOR_MAX_VALUE, 1f)
internal val persimmonColor = TextRenderColor(255 / COLOR_MAX_VALUE, 91 / COLOR_MAX_VALUE, 91 / COLOR_MAX_VALUE, 1f)
/**
 * The third component is written directly as 0f instead of 0 / COLOR_MAX_VALUE, which yields the
 * same value.
 */
internal val turboColor = TextRenderColor(255 / COLOR_MAX_VALUE, 229 / COLOR_MAX_VALUE, 0f, 1f)
internal val sprayColor = TextRenderColor(103 / COLOR_MAX_VALUE, 236 / COLOR_MAX_VALUE, 244 / COLOR_MAX_VALUE, 1f)
internal val godGray = TextRenderColor(26 / COLOR_MAX_VALUE, 26 / COLOR_MAX_VALUE, 26 / COLOR_MAX_VALUE, 1f)
internal val godGray35 = TextRenderColor(26 / COLOR_MAX_VALUE, 26 / COLOR_MAX_VALUE, 26 / COLOR_MAX_VALUE, .35f)
internal val nobelGray = TextRenderColor(182 / COLOR_MAX_VALUE, 182 / COLOR_MAX_VALUE, 182 / COLOR_MAX_VALUE, 1f)
internal val sweetCorn = TextRenderColor(248 / COLOR_MAX_VALUE, 218 / COLOR_MAX_VALUE, 130 / COLOR_MAX_VALUE, 1f)
internal val canary = TextRenderColor(231 / COLOR_MAX_VALUE, 254 / COLOR_MAX_VALUE, 82 / COLOR_MAX_VALUE, 1f)
internal val cinnabar = TextRenderColor(234 / COLOR_MAX_VALUE, 64 / COLOR_MAX_VALUE, 64 / COLOR_MAX_VALUE, 1f)
