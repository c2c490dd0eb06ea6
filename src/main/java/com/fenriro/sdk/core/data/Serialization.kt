/*
 * Builds effect strings of the form "key:name", the prefixed format SessionSerializer stores. For
 * example, prepareFxEffect("tv") gives "fx:tv". Each prepare function joins one key from Keys, a
 * colon and the name without escaping, so a name that contains a colon is kept as it is.
 */
package com.fenriro.sdk.core.data

/**
 * Contains keys and functions to build type-prefixed effect strings
 */
object Serialization
{
    // Type prefixes shared by all prepare functions, so changing a key changes every string built
    // with it.
    object Keys {
        const val KEY_CAMERA_TIMER = "timer"
        const val KEY_CAMERA_SPEED = "speed"
        const val KEY_MUSIC_EFFECTS = "audio"
        const val KEY_MASK = "mask"
        const val KEY_STICKER = "gif"
        const val KEY_TEXT = "text"
        const val KEY_COLOR = "color"
        const val KEY_FX = "fx"
        const val KEY_TRANSITION = "transition"
        const val KEY_BLUR = "blur"
        const val KEY_TIME = "time"
        const val KEY_LINKS = "links"
    }


    fun prepareCameraTimer(name: String) = "${Keys.KEY_CAMERA_TIMER}:$name"

    fun prepareCameraSpeed(name: String) = "${Keys.KEY_CAMERA_SPEED}:$name"

    fun prepareMusicEffect(name: String) = "${Keys.KEY_MUSIC_EFFECTS}:$name"

    fun prepareMaskEffect(name: String) = "${Keys.KEY_MASK}:$name"

    fun prepareStickerEffect(name: String) = "${Keys.KEY_STICKER}:$name"

    fun prepareTextEffect(name: String) = "${Keys.KEY_TEXT}:$name"

    // LUT effects use the "color" key, so prepareLutEffect("warm") gives "color:warm".
    fun prepareLutEffect(name: String) = "${Keys.KEY_COLOR}:$name"

    fun prepareFxEffect(name: String) = "${Keys.KEY_FX}:$name"

    fun prepareTransitionEffect(name: String) = "${Keys.KEY_TRANSITION}:$name"

    fun prepareBlurEffect(name: String) = "${Keys.KEY_BLUR}:$name"

    fun prepareTimeEffect(name: String) = "${Keys.KEY_TIME}:$name"
}
