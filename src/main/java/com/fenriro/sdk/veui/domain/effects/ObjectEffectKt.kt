/*
 * Classifies effects as captions: only a text effect flagged as a caption, itself or in its
 * appearance params, counts. Also matches stickers by URI and hi-res flag.
 */
@file:JvmName("ObjectEffectKt")

package com.fenriro.sdk.veui.domain.effects

fun ObjectEffect.isCaptionEffect(): Boolean {
    return (this as? ObjectEffect.TextEffect)?.let { textEffect ->
        textEffect.isCaption || textEffect.appearanceParams.isCaptionEffect
    } ?: false
}

fun ObjectEffect.StickerEffect.sameHiRes(effect: ObjectEffect.StickerEffect) =
    uri == effect.uri && isHiRes == effect.isHiRes

fun TimedEffect.isCaptionEffect() = (this as? ObjectEffect)?.isCaptionEffect() ?: false
