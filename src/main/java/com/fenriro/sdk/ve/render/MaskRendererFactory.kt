/*
 * Builds mask renderers on video effect players from the AR effect player provider and drives them
 * frame by frame. The factory asks the provider for a player sized to the frame, sets its
 * consistency mode and wraps it. The renderer opens the player's surface as soon as it is built
 * and loads an effect only when the path changes. It then feeds in the input texture, binds the
 * target framebuffer and draws. setDrawResolution resizes the surface and release destroys it, so
 * release belongs last.
 */
package com.fenriro.sdk.ve.render

import android.opengl.GLES20
import android.util.Size
import com.fenriro.sdk.core.AREffectPlayerProvider
import com.fenriro.sdk.core.EditorEffectPlayer
import com.fenriro.sdk.core.params.ConsistencyMode

/**
 * Mask renderers backed by video effect players of the AR effect player provider.
 */
class MaskRendererFactory(private val provider: AREffectPlayerProvider) : IMaskRendererFactory {
    override fun createMaskRenderer(width: Int, height: Int, consistencyMode: ConsistencyMode): IMaskRenderer =
        EffectPlayerMaskRenderer(
            provider.provideVideoEffectPlayer(Size(width, height)).apply { setRenderConsistencyMode(consistencyMode) },
            width,
            height
        )

    override fun supportsMaskRendering(): Boolean = provider.canApplyEffects()
}

/**
 * Loads each new mask once, then has the effect player draw it over the input texture.
 */
internal class EffectPlayerMaskRenderer(
    private val player: EditorEffectPlayer,
    private var width: Int,
    private var height: Int
) : IMaskRenderer {
    private var loadedPath: String? = null
    private var listener: OnEffectLoadingListener? = null

    init {
        player.surfaceCreated(width, height)
    }

    override fun render(effectPath: String, inputTexture: Int, targetFrameBuffer: Int, timeSec: Float) {
        // Comparing with loadedPath means the listener hears start and loaded once per change of
        // path; switching back to an earlier mask loads it again.
        if (effectPath != loadedPath) {
            listener?.onEffectLoadingStart(effectPath)
            player.loadEffect(effectPath)
            loadedPath = effectPath
            listener?.onEffectLoaded(effectPath)
        }
        player.setExternalCameraTexture(inputTexture, width, height)
        // Binding just before draw() directs the player's output into targetFrameBuffer for this
        // frame.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, targetFrameBuffer)
        player.draw()
    }

    override fun setEffectLoadingListener(listener: OnEffectLoadingListener?) {
        this.listener = listener
    }

    override fun setDrawResolution(resolution: Int) {
        // The shorter side becomes resolution, keeping the aspect
        val scale = resolution.toFloat() / minOf(width, height)
        // Example: 1920x1080 with resolution 720 gives scale 0.667 and 1280x720; the fields keep
        // the new size, so later renders and later calls start from it.
        width = (width * scale).toInt()
        height = (height * scale).toInt()
        player.surfaceChanged(width, height)
    }

    override fun release() {
        player.surfaceDestroyed()
    }
}
