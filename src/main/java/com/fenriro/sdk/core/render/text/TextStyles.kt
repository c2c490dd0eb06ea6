/*
 * Defines a fixed catalogue of text styles keyed by numeric id, and sorts those ids into three
 * style groups. Each style id maps to a TextStyleInfo. That pairs a TextRenderSettings
 * (background, text, stroke and shadow parameters built from the colour constants declared
 * alongside) with a drawable resource whose name carries the same id. Ids taken from the group
 * sets in mapOfGroups can be looked up in mapOfStyles, since the two maps cover the same eighteen
 * ids. Both maps are built once per TextStyles instance and hold no mutable state.
 */
package com.fenriro.sdk.core.render.text

import com.fenriro.sdk.core.ui.R

/**
 * Takes no constructor parameters and runs no logic beyond its two property initialisers, so every
 * instance exposes catalogues with the same contents. Constructing one evaluates both mapOf calls
 * and reads the file-level colour values, which initialises those values on first use if they are
 * not yet loaded.
 */
class TextStyles {

    /**
     * Assigns each style id to exactly one group: ids in the 100s go to BASIC (seven ids), the
     * 200s to MULTICOLOR (six) and the 300s to GRADIENT (five), eighteen in total. Every id listed
     * here has an entry in mapOfStyles, and every key of mapOfStyles appears here once, so looking
     * up a group member never returns null. The numbering has gaps (106 and 203, for example), so
     * ids cannot be derived by counting up from a group's first id. mapOf and setOf keep insertion
     * order, so iterating a group yields ids in the ascending order written.
     */
    val mapOfGroups: Map<TextStyleGroup, Set<Long>> = mapOf(
            TextStyleGroup.BASIC to setOf(
                    101L,
                    102L,
                    103L,
                    104L,
                    105L,
                    107L,
                    108L
            ),
            TextStyleGroup.MULTICOLOR to setOf(
                    201L,
                    202L,
                    204L,
                    205L,
                    206L,
                    207L
            ),
            TextStyleGroup.GRADIENT to setOf(
                    301L,
                    302L,
                    303L,
                    304L,
                    305L
            )
    )

    /**
     * Maps each id to its render settings and preview drawable; an absent id such as 106 yields
     * null from get. Any argument left unnamed falls back to the TextRenderSettings defaults, so
     * style 104 sets no background colour and only 205 sets a background stroke. Eight styles set
     * a first shadow (103, 104, 105, 201, 204, 205, 304, 305), and only 304 and 305 add a second
     * shadow and a stroke thickness of 0.5. Shadow angles are fractions of π: -π/4 is -45° and
     * -π/2 is -90°. In every 100 and 200 style textColor equals strokeColor; only the 300 styles
     * stroke in a different colour. Styles 107 and 108 differ only in their drawable.
     */
    val mapOfStyles: Map<Long, TextStyleInfo> = mapOf(
            101L to TextStyleInfo(
                    TextRenderSettings(
                            backgroundColor = blackColor,
                            backgroundCornerRadius = 8f,
                            textColor = whiteColor,
                            strokeColor = whiteColor
                    ),
                    R.drawable.text_style_101
            ),
            102L to TextStyleInfo(
                    TextRenderSettings(
                            backgroundColor = whiteColor,
                            backgroundCornerRadius = 24f,
                            textColor = blackColor,
                            strokeColor = blackColor
                    ),
                    R.drawable.text_style_102
            ),
            103L to TextStyleInfo(
                    TextRenderSettings(
                            backgroundColor = blackColor,
                            backgroundCornerRadius = 24f,
                            textColor = whiteColor,
                            strokeColor = whiteColor,
                            shadowColor = blackColor,
                            shadowParams = TextRenderSettings.ShadowParams(
                                    radius = 12f,
                                    angle = -Math.PI.toFloat() / 4f
                            )
                    ),
                    R.drawable.text_style_103
            ),
            104L to TextStyleInfo(
                    TextRenderSettings(
                            textColor = whiteColor,
                            strokeColor = whiteColor,
                            shadowColor = blackColor60,
                            shadowParams = TextRenderSettings.ShadowParams(
                                    radius = 12f,
                                    angle = -Math.PI.toFloat() / 2f,
                                    distance = 24f
                            )
                    ),
                    R.drawable.text_style_104
            ),
            105L to TextStyleInfo(
                    TextRenderSettings(
                            backgroundColor = whiteColor,
                            backgroundCornerRadius = 24f,
                            textColor = blackColor,
                            strokeColor = blackColor,
                            shadowColor = shadowColor,
                            shadowParams = TextRenderSettings.ShadowParams(
                                    radius = 24f,
                                    angle = -Math.PI.toFloat() / 4f
                            )
                    ),
                    R.drawable.text_style_105
            ),
            107L to TextStyleInfo(
                    TextRenderSettings(
                            backgroundColor = whiteColor,
                            backgroundCornerRadius = 8f,
                            textColor = blackColor,
                            strokeColor = blackColor
                    ),
                    R.drawable.text_style_107
            ),
            108L to TextStyleInfo(
                    TextRenderSettings(
                            backgroundColor = whiteColor,
                            backgroundCornerRadius = 8f,
                            textColor = blackColor,
                            strokeColor = blackColor
                    ),
                    R.drawable.text_style_108
            ),
            201L to TextStyleInfo(
                    TextRenderSettings(
                            backgroundColor = redColor,
                            backgroundCornerRadius = 24f,
                            textColor = whiteColor,
                            strokeColor = whiteColor,
                            shadowColor = redColor,
                            shadowParams = TextRenderSettings.ShadowParams(
                                    radius = 24f,
                                    angle = -Math.PI.toFloat() / 4f
                            )
                    ),
                    R.drawable.text_style_201
            ),
            202L to TextStyleInfo(
                    TextRenderSettings(
                            backgroundColor = purpleColor,
                            backgroundCornerRadius = 24f,
                            textColor = whiteColor,
                            strokeColor = whiteColor
                    ),
                    R.drawable.text_style_202
            ),
            204L to TextStyleInfo(
                    TextRenderSettings(
                            backgroundColor = mineShaftColor,
                            backgroundCornerRadius = 24f,
                            textColor = sunGlowColor,
                            strokeColor = sunGlowColor,
                            shadowColor = mineShaftColor50,
                            shadowParams = TextRenderSettings.ShadowParams(
                                    radius = 16f,
                                    angle = -Math.PI.toFloat() / 4f
                            )
                    ),
                    R.drawable.text_style_204
            ),
            205L to TextStyleInfo(
                    TextRenderSettings(
                            backgroundColor = celticColor,
                            backgroundCornerRadius = 8f,
                            backgroundStrokeThickness = 18f,
                            backgroundStrokeColor = whiteColor,
                            textColor = starShip,
                            strokeColor = starShip,
                            shadowColor = blackColor27,
                            shadowParams = TextRenderSettings.ShadowParams(
                                    radius = 16f,
                                    angle = -Math.PI.toFloat() / 2f
                            )
                    ),
                    R.drawable.text_style_205
            ),
            206L to TextStyleInfo(
                    TextRenderSettings(
                            backgroundColor = blackColor,
                            backgroundCornerRadius = 8f,
                            textColor = canary,
                            strokeColor = canary
                    ),
                    R.drawable.text_style_206
            ),
            207L to TextStyleInfo(
                    TextRenderSettings(
                            backgroundColor = whiteColor,
                            backgroundCornerRadius = 8f,
                            textColor = cinnabar,
                            strokeColor = cinnabar
                    ),
                    R.drawable.text_style_207
            ),
            301L to TextStyleInfo(
                    TextRenderSettings(
                            backgroundColor = blackColor,
                            backgroundCornerRadius = 6f,
                            textColor = mauveColor,
                            strokeColor = heliotropeColor
                    ),
                    R.drawable.text_style_301
            ),
            302L to TextStyleInfo(
                    TextRenderSettings(
                            backgroundColor = mineShaftColor,
                            backgroundCornerRadius = 22f,
                            textColor = gorseColor,
                            strokeColor = persimmonColor
                    ),
                    R.drawable.text_style_302
            ),
            303L to TextStyleInfo(
                    TextRenderSettings(
                            backgroundColor = blackColor,
                            backgroundCornerRadius = 8f,
                            textColor = turboColor,
                            strokeColor = sprayColor
                    ),
                    R.drawable.text_style_303
            ),
            304L to TextStyleInfo(
                    TextRenderSettings(
                            backgroundColor = godGray,
                            backgroundCornerRadius = 8f,
                            textColor = nobelGray,
                            strokeColor = whiteColor,
                            strokeThickness = .5f,
                            shadowColor = godGray,
                            shadowParams = TextRenderSettings.ShadowParams(
                                    radius = 8f,
                                    angle = -Math.PI.toFloat() / 4f
                            ),
                            shadowColor2 = godGray35,
                            shadowParams2 = TextRenderSettings.ShadowParams(
                                    radius = 24f,
                                    angle = -Math.PI.toFloat() / 4f,
                                    distance = 24f
                            )
                    ),
                    R.drawable.text_style_304
            ),
            305L to TextStyleInfo(
                    TextRenderSettings(
                            backgroundColor = godGray,
                            backgroundCornerRadius = 8f,
                            textColor = sweetCorn,
                            strokeColor = whiteColor,
                            strokeThickness = .5f,
                            shadowColor = godGray,
                            shadowParams = TextRenderSettings.ShadowParams(
                                    radius = 8f,
                                    angle = -Math.PI.toFloat() / 4f
                            ),
                            shadowColor2 = godGray35,
                            shadowParams2 = TextRenderSettings.ShadowParams(
                                    radius = 24f,
                                    angle = -Math.PI.toFloat() / 4f,
                                    distance = 24f
                            )
                    ),
                    R.drawable.text_style_305
            )
    )
}
