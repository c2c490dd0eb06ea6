/*
 * Renders a list of still images and image files into an encoded, silent video at 30 frames per
 * second. Params.create splits the sources into bitmaps and opened file descriptors, and keeps one
 * combined list in source order. makeVideo checks the license, turns that ordered list into
 * texture loaders with index-aligned durations and picks a scaler. makeVideoInternal then sets up
 * EGL, the muxer and an effects drawer. For each slide it loads the texture, appends a timed zoom
 * or shift effect, and draws and encodes that slide's frames one by one. Two Toggle instances are
 * shared across all slides, so the flag given to each new zoom or shift drawable alternates.
 */
package com.fenriro.sdk.ve.slideshow

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLES20
import android.os.ParcelFileDescriptor
import android.util.Pair
import android.util.Size

import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.encoding.AudioEncodeData
import com.fenriro.sdk.core.encoding.EncoderAudioSenderThreadFactory
import com.fenriro.sdk.core.encoding.MediaMuxerWrapper
import com.fenriro.sdk.core.encoding.sync.EncoderSync
import com.fenriro.sdk.core.encoding.sync.EncoderVideoSync
import com.fenriro.sdk.core.ext.obtainReadFileDescriptor
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.core.gl.EglCore
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.gl.OffscreenSurface
import com.fenriro.sdk.core.gl.WindowSurface
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.license.LicenseInvalidException
import com.fenriro.sdk.core.media.RecordingParams
import com.fenriro.sdk.effects.ve.slideshow.shift.ShiftDrawable
import com.fenriro.sdk.effects.ve.slideshow.zoom.ZoomInOutDrawable
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.render.GLEffectsDrawer

import java.io.File
import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import kotlin.math.roundToLong

object SlideShowTask {

    const val TAG = "SlideShowTask"

    /**
     * Built only through create, which always passes non-null slides and pictures lists and leaves
     * useHevcIfPossible at its default of true.
     */
    class Params private constructor(
        val size: Size,
        val debugEnabled: Boolean,
        val animationEnabled: Boolean,
        val destFile: File,
        val scaleMode: SlideShowScaleMode,
        val slides: List<Pair<ParcelFileDescriptor, Long>>?,
        val pictures: List<Pair<Bitmap, Long>>?,
        val useHevcIfPossible: Boolean = true,
        // The pairs of slides and pictures, in the order of the sources.
        internal val ordered: List<Pair<*, Long>>
    ) {
        companion object {
            @JvmStatic
            @JvmOverloads
            fun create(
                context: Context,
                size: Size,
                destFile: File,
                sources: List<SlideShowSource>,
                scaleMode: SlideShowScaleMode = SlideShowScaleMode.SCALE_BALANCED,
                animationEnabled: Boolean = false,
                debugEnabled: Boolean = false
            ): Params {
                val slides = mutableListOf<Pair<ParcelFileDescriptor, Long>>()
                val pictures = mutableListOf<Pair<Bitmap, Long>>()
                // Holds the same Pair objects that slides and pictures hold, so closing slides
                // also covers every file entry in ordered.
                val ordered = mutableListOf<Pair<*, Long>>()
                sources.forEach {
                    // A file source whose read descriptor comes back null is skipped, so it
                    // appears in neither slides nor ordered and gets no frames.
                    when (it) {
                        is SlideShowSource.Picture -> {
                            pictures.add(Pair(it.source, it.durationMs))
                            ordered += pictures.last()
                        }
                        is SlideShowSource.File -> context
                            .obtainReadFileDescriptor(it.source)
                            ?.let { pfd ->
                                slides.add(Pair(pfd, it.durationMs))
                                ordered += slides.last()
                            }
                    }
                }
                return Params(size, debugEnabled, animationEnabled, destFile, scaleMode, slides, pictures, ordered = ordered)
            }
        }
    }

    /**
     * Height greater than width picks the zoom drawable; landscape and square slides pick the
     * shift drawable. Only the chosen branch's Toggle flips. Duration goes in whole seconds by
     * integer division: 2500 ms gives 2 and 800 ms gives 0.
     */
    private fun getEffect(
        slideSize: Size,
        durationMilliSec: Int,
        zoom: Toggle,
        shift: Toggle
    ): VisualEffectDrawable = if (slideSize.height > slideSize.width) {
        ZoomInOutDrawable(zoom.andChange, durationMilliSec / 1000)
    } else {
        ShiftDrawable(shift.andChange, durationMilliSec / 1000)
    }

    @JvmStatic
    suspend fun makeVideo(params: Params) {
        // Fails before any texture, EGL or encoder resource is created.
        if (FenriroLicenseManager.isLicenseValid().not()) {
            SdkLogger.error(
                "FenriroLicense",
                "Your license has been revoked or expired. Please contact Acme https://support.example/tickets/new"
            )
            throw LicenseInvalidException(
                "Your license has been revoked or expired. Please contact Acme https://support.example/tickets/new"
            )
        }

        val textures = mutableListOf<TextureLoader>()
        val durations = mutableListOf<Long>()

        // Pictures and file slides are queued in the order of the sources. durations stays
        // index-aligned with textures.
        params.ordered.forEach {
            val source = it.first
            // Any first element that is not a Bitmap is cast to a file descriptor.
            textures += if (source is Bitmap) {
                BitmapTextureLoader(source, params.size)
            } else {
                FileTextureLoader(source as ParcelFileDescriptor, params.size)
            }
            durations += it.second
        }

        // Any mode other than the inside and balanced modes falls back to ScalerOutside.
        val scaler = when (params.scaleMode) {
            SlideShowScaleMode.SCALE_INSIDE -> ScalerInside()
            SlideShowScaleMode.SCALE_BALANCED -> ScalerBalanced()
            else -> ScalerOutside()
        }

        makeVideoInternal(params, textures, durations, scaler)
    }

    @JvmStatic
    private suspend fun makeVideoInternal(
        params: Params,
        textures: List<TextureLoader>,
        durations: List<Long>,
        scaler: Scaler,
    ) {
        val frameWidth = params.size.width
        val frameHeight = params.size.height

        // Nanoseconds per frame kept as a Double (about 33,333,333.33), so frame 30 lands on
        // exactly 1,000,000,000 ns without integer drift.
        val frameTimeLapse = TimeUnit.SECONDS.toNanos(1) / 30.toDouble()

        // Setup EGL
        val eglCore = EglCore(null, EglCore.FLAG_TRY_GLES3)
        // Made current first so that makeTexture has a current context before the encoder surface
        // exists.
        val offscreenSurface = OffscreenSurface(eglCore, frameWidth, frameHeight).apply {
            makeCurrent()
        }

        // One texture is reused for every slide; each load writes into it.
        val srcTextureId = BnBGLUtils.makeTexture()

        // Setup Encoder
        val encodingSync: EncoderSync = EncoderVideoSync()

        // Configured with no audio (empty sender list and empty audio data), and prepare must run
        // before inputSurface is read below.
        val muxer = MediaMuxerWrapper(
            context = null,
            audioSenderThreadFactory = EncoderAudioSenderThreadFactory(emptyList()),
            outputPath = params.destFile.path,
            audioEncodeData = AudioEncodeData.empty,
            encodingSync = encodingSync,
            totalDurationNs = 0L,
            speedRatio = 1f,
            videoFormat = RecordingParams.prepareVideoFormatForRecording(
                params.useHevcIfPossible,
                params.size,
                1f
            ),
            videoSize = params.size,
            isUsingHevcCodec = params.useHevcIfPossible
        ).also {
            it.prepare()
        }

        // From here on, draws go to the encoder's input surface.
        val encodeSurface = WindowSurface(eglCore, muxer.inputSurface, false).apply {
            makeCurrent()
        }

        // Gets one effect per slide in the loop. It is handed to the drawer again through
        // setEffects only when animation is enabled.
        val effects = mutableListOf<VisualTimedEffect>()

        val drawer = GLEffectsDrawer.getEffectsDrawerForSlideShow(
            effects,
            emptyList(),
            frameWidth,
            frameHeight
        )

        // Setup Draw pipeline
        val viewport = GlViewport(0, 0, frameWidth, frameHeight)
        val identityMatrix = BnBGLUtils.identityMatrix

        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glViewport(0, 0, frameWidth, frameHeight)
        BnBGLUtils.checkGlError("Viewport")

        // Go
        muxer.startRecording()

        // The first portrait slide gets true and the next gets false; the first landscape slide
        // gets false.
        val zoom = Toggle(true)
        val shift = Toggle(false)
        // Running nominal slide start in milliseconds, as an Int.
        var totalTimeOffset = 0
        var frameIdx = 0

        try {
            textures.forEachIndexed { idx, texture ->
                val slideSize = texture.load(srcTextureId, scaler)

                val durationMillisec = durations[idx].toInt()
                val start = totalTimeOffset
                val end = totalTimeOffset + durationMillisec

                // Effect window on the absolute timeline: slides of 2000 and 3000 ms give the
                // second effect the span 2000 to 5000.
                val startTimeBundle = TimeBundle(0, start)
                val endTimeBundle = TimeBundle(0, end)

                effects.add(VisualTimedEffect(
                    getEffect(slideSize, durationMillisec, zoom, shift),
                    startTimeBundle,
                    start, endTimeBundle, end
                )
                )

                if (params.animationEnabled) {
                    drawer.setEffects(effects, emptyList())
                }

                // Rounded per slide, so 2500 ms gives 75 frames. Three 1010 ms slides give 30
                // frames each, or 90 frames ending at 3000 ms, while their effects end at 3030 ms.
                // A duration of 16 ms or less gives 0 frames, so that slide is loaded but never
                // shown.
                val durationInFrames = (durations[idx] / 1000.0 * 30.0).roundToLong()

                for (i in 0 until durationInFrames) {

                    // Derived from the global frame counter, not from the slide's start, so
                    // timestamps stay continuous across slides.
                    val framePTS = frameIdx * frameTimeLapse

                    if (params.debugEnabled) {
                        SdkLogger.debug(
                            TAG,
                            "Process frame = $frameIdx time = ${CoreTimeUtils.nano2sec(framePTS.toLong())}"
                        )
                    }

                    // Handshake per frame: mark started, draw, notify the muxer, stamp and submit
                    // the buffer, then block until the encoder is ready. Rendering therefore never
                    // runs ahead of encoding.
                    encodingSync.setEncodingStarted()

                    drawer.drawTexture(
                        CoreTimeUtils.nano2sec(framePTS.toLong()).toFloat(),
                        srcTextureId,
                        TimeBundle(0, CoreTimeUtils.nano2milli(framePTS.toLong())),
                        viewport,
                        identityMatrix,
                        identityMatrix,
                        0,
                        false
                    )

                    muxer.frameAvailableSoon()

                    // The timestamp must be set before swapBuffers submits the frame.
                    encodeSurface.setPresentationTime(framePTS.toLong())
                    encodeSurface.swapBuffers()
                    encodingSync.waitForEncodingReady()

                    frameIdx++
                }
                // The next slide starts at this slide's nominal end, not at the time its frames
                // reached.
                totalTimeOffset = end
            }
        } finally {
            // Also after a slide or a frame failed, so the encoder, EGL and the slides' files that
            // were not loaded yet are released.
            muxer.stopRecording()
            // Waits for the muxer to finish before the EGL surfaces it reads from are released.
            muxer.waitForFinish()

            // Cleanup EGL
            offscreenSurface.release()
            encodeSurface.release()
            // Detaches the context before eglCore itself is released.
            eglCore.makeNothingCurrent()
            eglCore.release()
            // Closes every opened file descriptor; bitmaps are not recycled here.
            params.slides?.forEach { it.first.close() }
        }
    }

    /**
     * andChange returns the current value and then inverts it, giving true, false, true and so on
     * for a Toggle(true).
     */
    class Toggle(private var toggle: Boolean) {
        val andChange
            get(): Boolean {
                val result = toggle
                toggle = !toggle
                return result
            }
    }
}
