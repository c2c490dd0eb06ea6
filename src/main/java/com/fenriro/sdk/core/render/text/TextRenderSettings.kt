package com.fenriro.sdk.core.render.text

/**
 * All properties are mutable, and the defaults give a transparent background, zero stroke radii,
 * and white for both gradient ends, so the text comes out solid white. Both shadow colors default
 * to half-transparent black, but their params default to zero distance and blur.
 */
class TextRenderSettings(
    /**
     * Alpha value is used to specify if you don't need to apply background.
     * */
    var backgroundColor: TextRenderColor = TextRenderColor(.0f, .0f, .0f, .0f),

    /**
     * Set to 0.0f if you don't need stroke.
     * */
    var stroke1Radius: Float = 0f,

    /**
     * Set to 0.0f if you don't need stroke.
     * */
    var stroke2Radius: Float = 0f,

    /**
     * Used to specify stroke color.
     * Color components ranges are [.0f, 1f].
     * */
    var stroke1Color: TextRenderColor = TextRenderColor(.0f, .0f, .0f, .0f),

    /**
     * Used to specify stroke color.
     * Color components ranges are [.0f, 1f].
     * */
    var stroke2Color: TextRenderColor = TextRenderColor(.0f, .0f, .0f, .0f),

    /**
     * Specifies this stroke color over text
     * If alpha == 0 then this stroke is not applied.
     * Color components ranges are [.0f, 1f].
     * */
    var stroke1OverTextColor: TextRenderColor = TextRenderColor(.0f, .0f, .0f, .0f),

    /**
     * It specifies how much this distance between stroke1OverText and text
     * */
    var stroke1OverTextDist: Float = 0f,

    /**
     * It specifies stroke1OverText angle in RADIANS
     * */
    var stroke1OverTextAngleRad: Float = 0f,

    /**
     * Values are for utilizing the text gradient.
     * */
    var textColorUp: TextRenderColor = TextRenderColor(1f, 1f, 1f, 1f),

    /**
     * Values are for utilizing the text gradient.
     * */
    var textColorDown: TextRenderColor = TextRenderColor(1f, 1f, 1f, 1f),

    /**
     * Indent parameter applies only to VERTICAL Text Gradient.
     * It specifies from which point in measured text bounds the gradient will begin and from which point that gradient will end.
     * Values range is [0.0f, 0.5f]
     * If you don't need the indent parameter then use 0f.
     * If indent == 0.5f, then multi-line text will have gradient from line#0 to line#1, other lines will not be affected.
     * If indent == 0.25f, then gradient affects lines from line#0 to line#(nLines-2)
     * If indent == 0.0f, then gradient applies to all lines uniformly.
     * */
    var textGradientIndent: Float = 0f,

    /**
     * Used to specify shadow color.
     * Color components ranges are [.0f, 1f].
     * */
    var shadow1Color: TextRenderColor = TextRenderColor(.0f, .0f, .0f, .5f),

    /**
     * Used to configure text shadow.
     * shadowAngleRad = pi / 2 correspond to the shadow from the top
     * to increase/decrease shadow side - change shadowDist value
     * */
    var shadow1Params: ShadowParams = ShadowParams(),

    /**
     * Used to specify shadow color.
     * Color components ranges are [.0f, 1f].
     * */
    var shadow2Color: TextRenderColor = TextRenderColor(.0f, .0f, .0f, .5f),

    /**
     * Used to configure text shadow.
     * shadowAngleRad = pi / 2 correspond to the shadow from the top
     * to increase/decrease shadow side - change shadowDist value
     * */
    var shadow2Params: ShadowParams = ShadowParams()
) {

    /**
     * Style-sheet form used by [TextStyles]: the text is a vertical gradient from [textColor] to
     * [strokeColor] (equal colors give a solid text), [strokeThickness] is the first stroke. The
     * background corner radius and background stroke are not drawn by the GL renderer.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(
        backgroundColor: TextRenderColor = TextRenderColor(.0f, .0f, .0f, .0f),
        backgroundCornerRadius: Float = 0f,
        backgroundStrokeColor: TextRenderColor = TextRenderColor(.0f, .0f, .0f, .0f),
        backgroundStrokeThickness: Float = 0f,
        textColor: TextRenderColor,
        strokeColor: TextRenderColor,
        strokeThickness: Float = 0f,
        shadowColor: TextRenderColor = TextRenderColor(.0f, .0f, .0f, .5f),
        shadowParams: ShadowParams = ShadowParams(),
        shadowColor2: TextRenderColor = TextRenderColor(.0f, .0f, .0f, .5f),
        shadowParams2: ShadowParams = ShadowParams()
    ) : this(
        backgroundColor = backgroundColor,
        stroke1Radius = strokeThickness,
        stroke1Color = strokeColor,
        textColorUp = textColor,
        textColorDown = strokeColor,
        shadow1Color = shadowColor,
        shadow1Params = shadowParams,
        shadow2Color = shadowColor2,
        shadow2Params = shadowParams2
    )

    /**
     * Each TextRenderSettings default builds its own ShadowParams. One passed in is held by
     * reference, so changes to it show through every settings object that holds it.
     */
    class ShadowParams(
        distance: Float = 0f,
        angle: Float = 0f,
        radius: Float = 0f
    ) {
        var shadowDist: Float = distance
        var shadowAngleRad: Float = angle
        var shadowBlur: Float = radius

        /**
         * Each call returns a new array ordered dist, angle, blur, with the fourth element always
         * 0f, e.g. (4f, 1.57f, 2f, 0f).
         */
        fun vec4(): FloatArray = floatArrayOf(shadowDist, shadowAngleRad, shadowBlur, 0f)
    }
}
