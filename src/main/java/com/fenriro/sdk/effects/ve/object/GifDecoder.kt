/*
 * Contract for decoding GIF frames into textures, with size, frame durations and release.
 */
package com.fenriro.sdk.effects.ve.`object`

import android.util.Size

interface GifDecoder {

    fun frameToTexture(frameIndex: Int)

    fun getSize(): Size

    fun getFrameDurationsMs(): List<Long>

    fun release()
}
