/*
 * Adapts the editor's effect-player interface to one Fenriro EffectPlayer. Frames enter either
 * through pushFrame, which wraps them as FrameData for the processor attached in init, or through
 * processImage for a single image. draw() and the surface calls go straight to the player. Effect
 * settings are JavaScript calls run on the currently loaded effect, so they do nothing until an
 * effect is loaded. The touch listener and the input manager both wrap this same player.
 */
package com.fenriro.sdk.effectplayer.adapter

import android.net.Uri
import android.util.Size
import android.view.View
import com.fenriro.sdk.Recycler
import com.fenriro.sdk.core.EditorEffectPlayer
import com.fenriro.sdk.core.EditorInputManager
import com.fenriro.sdk.core.EffectConfigParser
import com.fenriro.sdk.core.OnEffectActivatedListener
import com.fenriro.sdk.core.effects.ArEffectInfo
import com.fenriro.sdk.core.params.ConsistencyMode
import com.fenriro.sdk.core.params.FullImageDataParams
import com.fenriro.sdk.core.params.PixelFormatType
import com.fenriro.sdk.core.params.ProcessImageParams
import com.fenriro.sdk.core.params.TextOnMaskInfo
import com.fenriro.sdk.effect_player.CameraOrientation
import com.fenriro.sdk.effect_player.EffectActivatedListener
import com.fenriro.sdk.effect_player.EffectPlayer
import com.fenriro.sdk.effect_player.EffectPlayerConfiguration
import com.fenriro.sdk.effect_player.FrameProcessor
import com.fenriro.sdk.effect_player.ProcessorConfiguration
import com.fenriro.sdk.effect_player.RealtimeProcessorMode
import com.fenriro.sdk.manager.FenriroSdkTouchListener
import com.fenriro.sdk.types.FrameData
import com.fenriro.sdk.types.FullImageData
import org.json.JSONObject
import java.nio.ByteBuffer
import com.fenriro.sdk.effect_player.ConsistencyMode as FenriroConsistencyMode

/**
 * [EditorEffectPlayer] on the Fenriro EffectPlayer: frames pushed to it are drawn with the loaded
 * face AR effect, and effect settings (intensity, background, blur, text, actions) are calls into
 * the effect's script.
 */
internal class FenriroEditorEffectPlayer(
    size: Size,
    maxFaces: Int,
    realtime: Boolean
) : EditorEffectPlayer {

    private val effectPlayer: EffectPlayer = EffectPlayer.create(
        EffectPlayerConfiguration.create(size.width, size.height).apply { setMaxFaces(maxFaces) }
    )

    /**
     * The camera drops frames it cannot draw in time; a video is drawn frame by frame.
     */
    private val frameProcessor: FrameProcessor = ProcessorConfiguration.create().let { config ->
        if (realtime) {
            FrameProcessor.createRealtimeProcessor(RealtimeProcessorMode.ASYNC, config)
        } else {
            FrameProcessor.createVideoProcessor(config)
        }
    }

    private val inputManager = FenriroInputManager(effectPlayer.inputManager())
    private val effectConfigParser = EffectConfigParser()
    /**
     * Built on the first touch and kept for later ones.
     */
    private var touchListener: FenriroSdkTouchListener? = null

    init {
        // Attached at construction, so every frame pushed afterwards reaches this player.
        effectPlayer.setFrameProcessor(frameProcessor)
    }

    /**
     * current() is null when no effect is loaded, and the script is then dropped without error.
     */
    private fun evalJs(script: String) {
        effectPlayer.effectManager().current()?.evalJs(script, null)
    }

    override fun setBackgroundColor(rgbaColor: String) = evalJs("setBackgroundColor('$rgbaColor')")

    override fun processImage(
        fullImageData: FullImageDataParams,
        pixelFormat: PixelFormatType,
        params: ProcessImageParams
    ): ByteBuffer? = effectPlayer.processImage(fullImageData.toFullImageData())

    override fun enableBlur() = evalJs("enableBlur()")

    override fun setExternalCameraTexture(textureId: Int, width: Int, height: Int) =
        effectPlayer.setExternalCameraTexture(textureId, width, height)

    override fun setUseExtCamTex(use: Boolean) = effectPlayer.setUseExtCamTex(use)

    override fun destroy() {
        Recycler.recycle(effectPlayer)
    }

    override fun surfaceCreated(width: Int, height: Int) = effectPlayer.surfaceCreated(width, height)

    override fun surfaceChanged(width: Int, height: Int) = effectPlayer.surfaceChanged(width, height)

    override fun surfaceDestroyed() = effectPlayer.surfaceDestroyed()

    override fun playbackPlay() = effectPlayer.playbackPlay()

    override fun playbackPause() = effectPlayer.playbackPause()

    override fun playbackStop() = effectPlayer.playbackStop()

    override fun captureBlit(width: Int, height: Int) = effectPlayer.captureBlit(width, height)

    override fun readPixels(w: Int, h: Int): ByteBuffer? = effectPlayer.readPixels(w, h)

    override fun loadEffect(path: String) {
        effectPlayer.effectManager().load(path)
    }

    override fun unloadEffect() = effectPlayer.effectManager().unload()

    /**
     * The effect's config.json gives its recording length; an effect with one stops recording
     * when it ends.
     */
    override fun getArEffectInfo(path: String): ArEffectInfo {
        val duration = effectConfigParser.getEffectDuration(Uri.parse(path))
        // A duration of 0 or less means no auto stop; for example, 15 gives withAutoStop true and
        // effectDuration 15.
        return ArEffectInfo(path = path, withAutoStop = duration > 0, effectDuration = duration)
    }

    override fun setEffectSize(width: Int, height: Int) =
        effectPlayer.effectManager().setEffectSize(width, height)

    /**
     * The listener hears the activation of this path once.
     */
    override fun loadEffectAsync(path: String, listener: OnEffectActivatedListener?) {
        // The listener is registered before loadAsync is called, so this load's activation cannot
        // be reported before the listener is in place.
        if (listener != null) {
            val manager = effectPlayer.effectManager()
            manager.addEffectActivatedListener(object : EffectActivatedListener {
                override fun onEffectActivated(url: String) {
                    // Activations of other paths are ignored. The listener removes itself before
                    // calling the editor's listener, so it fires at most once; without a matching
                    // activation it stays registered.
                    if (url == path) {
                        manager.removeEffectActivatedListener(this)
                        listener.onEffectActivated(url)
                    }
                }
            })
        }
        effectPlayer.effectManager().loadAsync(path)
    }

    /**
     * Uses the same unload call as unloadEffect.
     */
    override fun unloadEffectAsync() = effectPlayer.effectManager().unload()

    /**
     * JSONObject.quote turns each value into an escaped, double-quoted string, which is a valid
     * JavaScript literal even when the text contains quotes or line breaks. The colour is sent as
     * its toString().
     */
    override fun setTextOnMask(textOnMaskInfo: TextOnMaskInfo) =
        evalJs("setText(${JSONObject.quote(textOnMaskInfo.textAreaName)}, ${JSONObject.quote(textOnMaskInfo.text)}, ${JSONObject.quote(textOnMaskInfo.textColor.toString())})")

    override fun invokeAction(code: String) = evalJs(code)

    /**
     * The float is written with Kotlin's toString; for example, 0.5f becomes setIntensity(0.5).
     */
    override fun setIntensity(intensity: Float) = evalJs("setIntensity($intensity)")

    override fun draw(): Long = effectPlayer.draw()

    override fun setRenderConsistencyMode(consistencyMode: ConsistencyMode) =
        effectPlayer.setRenderConsistencyMode(FenriroConsistencyMode.valueOf(consistencyMode.name))

    override fun pushFrame(fullImageDataParams: FullImageDataParams) =
        pushFrameWithNumber(fullImageDataParams, System.nanoTime())

    override fun pushFrameWithNumber(fullImageData: FullImageDataParams, frameNum: Long) {
        val frameData = FrameData.create()
        frameData.addFullImg(fullImageData.toFullImageData())
        frameData.addFrameNumber(frameNum)
        frameProcessor.push(frameData)
    }

    override fun getInputManager(): EditorInputManager = inputManager

    /**
     * The touch listener is created with the first touched view's context, and later touches reuse
     * it even when they come from another view.
     */
    override fun getOnTouchListener(): View.OnTouchListener = View.OnTouchListener { view, event ->
        (touchListener ?: FenriroSdkTouchListener(view.context, effectPlayer).also { touchListener = it })
            .onTouch(view, event)
    }

    private fun FullImageDataParams.toFullImageData(): FullImageData {
        val orientation = FullImageData.Orientation(
            CameraOrientation.valueOf(cameraOrientation.name),
            requireMirroring,
            faceOrientation
        )
        // A non-null image wins; if both image and bitmap are null, bitmap!! throws
        // NullPointerException.
        return image?.let { FullImageData(it, orientation) } ?: FullImageData(bitmap!!, orientation)
    }
}
