package com.fenriro.sdk.cameraui.domain

/**
 * The video picked as a green screen background cannot be used.
 */
class BgEffectVideoException : Exception()
