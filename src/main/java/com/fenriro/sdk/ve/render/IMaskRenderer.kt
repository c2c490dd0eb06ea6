package com.fenriro.sdk.ve.render

/**
 * Draws AR mask effects (drawables of type 4) over video frames with an effect player.
 */
interface IMaskRenderer {

    /**
     * Draws the mask at effectPath over inputTexture into targetFrameBuffer.
     */
    fun render(effectPath: String, inputTexture: Int, targetFrameBuffer: Int, timeSec: Float)

    fun setEffectLoadingListener(listener: OnEffectLoadingListener?)

    /**
     * Size of the shorter side the effect player renders at.
     */
    fun setDrawResolution(resolution: Int)

    fun release()
}
