/*
 * Runs the camera manager end to end under Robolectric. A shadow back camera is registered, and
 * the manager opens it once its preview surface exists. The test then checks a screenshot and a
 * recording that is cancelled before any frame. One effect player from the class factory serves as
 * both the camera and the video player, and the picture-in-picture source plays nothing. Events
 * pushes each callback into blocking queues that awaitOnMainThread drains while it pumps the main
 * looper. Frames are driven by hand through the render thread's frame clock, which is reached by
 * reflection.
 */
package com.fenriro.sdk.engine

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.util.Range
import android.util.Size
import android.view.Surface
import android.view.SurfaceView
import com.fenriro.android.sdk.camera.CameraEventListener
import com.fenriro.android.sdk.camera.CameraFacing
import com.fenriro.android.sdk.camera.CameraSdkManager
import com.fenriro.android.sdk.camera.FrameClock
import com.fenriro.android.sdk.camera.RecordOptions
import com.fenriro.android.sdk.camera.VideoRecordingResult
import com.fenriro.sdk.core.AREffectPlayerProvider
import com.fenriro.sdk.core.HardwareClass
import com.fenriro.sdk.core.OnEffectActivatedListener
import com.fenriro.sdk.core.encoding.AudioDataSender
import com.fenriro.sdk.core.encoding.AudioEncodeSourceParams
import com.fenriro.sdk.core.gl.EglCore
import com.fenriro.sdk.core.params.CameraOrientation
import com.fenriro.sdk.core.params.FullImageDataParams
import com.fenriro.sdk.core.pip.PictureInPictureProvider
import com.fenriro.sdk.core.pip.PictureInPictureSource
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams
import com.fenriro.sdk.core.pip.params.PiPParamsSourceType
import com.fenriro.sdk.core.threads.BaseWorkThread
import com.fenriro.sdk.effectplayer.adapter.FenriroClassFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder
import java.nio.ByteBuffer
import java.util.Optional
import java.util.concurrent.LinkedBlockingQueue

@RunWith(RobolectricTestRunner::class)
class CameraSdkManagerTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * This single 72x128 player is returned by arProvider and also receives the frame the test
     * pushes, so the screenshot reads back that same frame.
     */
    private val effectPlayer = FenriroClassFactory.createCameraEffectPlayer(Size(72, 128), 1)

    private val arProvider = object : AREffectPlayerProvider {
        override fun provideCameraEffectPlayer() = effectPlayer
        override fun provideVideoEffectPlayer(size: Size) = effectPlayer
        // Clearing does nothing, so the same player stays in use across the manager's calls.
        override fun clearCameraEffectPlayer() {}
        override fun canApplyEffects() = true
    }

    /** A picture-in-picture slot with no video in it. */
    private val pipProvider = object : PictureInPictureProvider() {
        override fun providePictureInPictureVideoSource(context: Context, eglCore: EglCore) =
            object : PictureInPictureSource {
                override fun getType() = PiPParamsSourceType.EXTRA
                override fun init() {}
                override fun input(files: List<PictureInPictureSourceParams>) {}
                override fun isReadyToPlay() = true
                override fun prepareToPlay() {}
                override fun play(audioDataSender: AudioDataSender?, timeBaseNs: Long) {}
                // update returns null, so there is never a picture-in-picture frame to draw.
                override fun update(timestamp: Long) = null
                override fun onUpdateFinished() {}
                override fun seekTo(positionMs: Long) {}
                override fun setVolume(volume: Float) {}
                override fun stop() {}
                override fun release() {}
                // An empty buffer audio source, since the slot has nothing to play.
                override fun getAudioEncodeParams() = AudioEncodeSourceParams.BufferAudio()
            }
    }

    private companion object {
        /** JPEG as the camera HAL lists it. */
        const val HAL_PIXEL_FORMAT_BLOB = 0x21
    }

    private class Events : CameraEventListener {
        /**
         * These queues are unbounded. Callbacks from any thread add to them without blocking, and
         * the test takes items out in arrival order.
         */
        val cameraStatus = LinkedBlockingQueue<Boolean>()
        val pictures = LinkedBlockingQueue<Bitmap>()
        val recording = LinkedBlockingQueue<Boolean>()
        val finishedRecordings = LinkedBlockingQueue<Optional<VideoRecordingResult>>()
        override fun onCameraStatus(opened: Boolean) { cameraStatus += opened }
        override fun onCaptureInfo(cameraDescriptionIndex: Int, height: Int) {}
        override fun onCameraOpenError(errorMsg: String) {}
        override fun onCameraError(throwable: Throwable) {}
        override fun onFirstFrameAcquired() {}
        override fun onCameraFPSChanged(fps: Int) {}
        override fun onDrawFPSChanged(fps: Int) {}
        override fun onTextureFrameRendered(textureName: Int, size: Size, timestampNs: Long, transformMatrix: FloatArray) {}
        override fun onVideoRecordingChanged(isRecording: Boolean) { recording += isRecording }
        override fun onVideoRecordingInProgress(durationInSeconds: Int) {}
        /**
         * Optional wraps a null result so that a recording which saved nothing can still be
         * queued, because LinkedBlockingQueue rejects null elements.
         */
        override fun onVideoRecordingFinished(result: VideoRecordingResult?) { finishedRecordings += Optional.ofNullable(result) }
        override fun onPictureTaken(photo: Bitmap) { pictures += photo }
        override fun onProcessCameraPhoto(data: ByteBuffer, width: Int, height: Int) {}
        override fun onDebugMessageInfoAvailable(message: String) {}
    }

    /**
     * The 60-second timeout covers several waits, each of which may run for up to about 10 s.
     */
    @Test(timeout = 60_000)
    fun cameraOpensFramesAreRenderedAndScreenshotsTaken() {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        // Only a 15–30 fps range and 1280x720 outputs in YUV and JPEG are listed, so the manager
        // has to choose from these.
        shadowOf(characteristics).set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, arrayOf(Range(15, 30)))
        shadowOf(characteristics).set(
            CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
            StreamConfigurationMapBuilder.newBuilder().addOutputSize(ImageFormat.YUV_420_888, Size(1280, 720))
                .addOutputSize(HAL_PIXEL_FORMAT_BLOB, Size(1280, 720)).build()
        )
        // Registered under id "0", this is the only camera the shadow CameraManager reports.
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)

        val manager = CameraSdkManager.create(app, arProvider, pipProvider)
        val events = Events()
        manager.setEventListener(events)
        manager.setPreviewSize(Size(72, 128))
        manager.setHardwareClass(HardwareClass.PERF_C3_MEDIUM)
        manager.setShouldOpenCamera(true)
        manager.setCameraFacing(CameraFacing.BACK)
        var activated: String? = null
        manager.loadEffect("effects/mask", object : OnEffectActivatedListener {
            override fun onEffectActivated(path: String) {
                activated = path
            }
        })
        // The assert right after loadEffect shows that the listener is called before loadEffect
        // returns.
        assertEquals("effects/mask", activated)

        val view = SurfaceView(app)
        manager.setPreviewView(view)
        val surface = Surface(SurfaceTexture(0))
        manager.setSurface(surface)
        // Robolectric's fake holder doesn't call surfaceCreated by itself, so the test calls each
        // registered callback, iterating over a copy of the list.
        shadowOf(view).fakeSurfaceHolder.callbacks.toList().forEach { it.surfaceCreated(view.holder) }
        // true from onCameraStatus means the camera opened after the surface appeared.
        assertEquals(true, events.cameraStatus.awaitOnMainThread())

        // These setters run on the open camera, and the test asserts nothing about their effect
        // beyond the later steps still working.
        manager.setZoomLevel(1500)
        manager.setFlash(true)
        manager.setFocusArea(10f, 20f, 72, 128, true)
        manager.setBackgroundPath(null)

        // A camera frame is pushed to the effect player and clocked in; the screenshot reads it back.
        manager.takeScreenshot()
        // The bitmap's 72x128 size matches both the preview size and the effect player's size.
        effectPlayer.pushFrame(FullImageDataParams(Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888), CameraOrientation.DEG_0, false, 0))
        // sendDoFrame with the current time drives one render pass, which serves the pending
        // screenshot from the pushed frame.
        renderHandler(manager).sendDoFrame(System.nanoTime())
        assertNotNull(events.pictures.awaitOnMainThread())

        // Stopped before its first frame, a recording is cancelled and saves nothing.
        manager.startRecording(app.cacheDir, "clip", RecordOptions.NO_CAPTURE, 1f, false)
        assertEquals(true, events.recording.awaitOnMainThread())
        manager.stopRecording()
        // An empty Optional means onVideoRecordingFinished received null.
        assertEquals(Optional.empty<VideoRecordingResult>(), events.finishedRecordings.awaitOnMainThread())

        // The manager lets go of the surface before the Surface object itself is released.
        manager.releaseSurface()
        surface.release()
    }

    /** Events come on the main thread: it runs its queue until one arrives. */
    private fun <T> LinkedBlockingQueue<T>.awaitOnMainThread(): T? {
        // 200 rounds of 50 ms give up after about 10 s and return null, so a missing event fails
        // the caller's assert instead of hanging.
        repeat(200) {
            // Running the main looper's queued tasks delivers the callbacks that were posted to
            // the main thread.
            shadowOf(Looper.getMainLooper()).idle()
            poll()?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    private fun renderHandler(manager: CameraSdkManager): FrameClock {
        // renderThread is private, so the test reads it by reflection, and renaming that field
        // breaks this helper. The thread's handler is the FrameClock that sendDoFrame drives.
        val field = CameraSdkManager::class.java.getDeclaredField("renderThread").apply { isAccessible = true }
        return (field.get(manager) as BaseWorkThread<*>).handler as FrameClock
    }
}
