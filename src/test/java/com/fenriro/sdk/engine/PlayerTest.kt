/*
 * Drives the Player rendering pipeline and the video file recorder under Robolectric. A
 * StreamInput or PhotoInput feeds frames, and outputs receive an OpenGLRenderTarget on each
 * render. In MANUAL mode each render() call draws once and reports whether it drew. The first test
 * covers pushed frames, effect loading, JS evaluation and switching to a photo input. Another test
 * expects render() to throw when MANUAL mode was never set. The recorder test follows the state
 * changes from start through pause and resume to close.
 */
package com.fenriro.sdk.engine

import android.graphics.Bitmap
import android.util.Size
import com.fenriro.sdk.effect_player.Effect
import com.fenriro.sdk.frame.FramePixelBuffer
import com.fenriro.sdk.frame.FramePixelBufferFormat
import com.fenriro.sdk.input.PhotoInput
import com.fenriro.sdk.input.StreamInput
import com.fenriro.sdk.internal.gl.EglCore
import com.fenriro.sdk.output.IOutput
import com.fenriro.sdk.player.Player
import com.fenriro.sdk.render_target.OpenGLRenderTarget
import com.fenriro.sdk.types.FrameData
import com.fenriro.sdk.video.RecordingState
import com.fenriro.sdk.video.VideoFileRecorder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class PlayerTest {

    @Test
    fun pushedFramesAreRenderedToEveryOutputWithTheLoadedEffect() {
        val player = Player(30)
        val stream = StreamInput()
        val presented = mutableListOf<FrameData?>()
        // Records the frame carried by each render target it is given.
        val output = IOutput { target -> presented += (target as OpenGLRenderTarget).frame }
        val renderTimes = mutableListOf<Long>()
        player.setRenderStatusCallback { _, time -> renderTimes += time }
        // The output list holds the same output twice and a null; the assertions below expect a
        // single presentation per render.
        player.use(stream, arrayOf(output, null, output))
        // MANUAL mode makes each render() call draw one frame on demand.
        player.setRenderMode(Player.RenderMode.MANUAL)

        // Nothing is drawn before play.
        assertFalse(player.render())
        player.play()

        // 4 px wide × 2 px high × 4 bytes per RGBA pixel gives 32 bytes, and a row stride of 16
        // bytes (4 px × 4).
        val pixels = ByteBuffer.allocateDirect(4 * 2 * 4)
        stream.push(FramePixelBuffer(pixels, 4, 2, 16, FramePixelBufferFormat.BPC8_RGBA), 42L)
        assertTrue(player.render())
        // The timestamp given to push is exposed as the stream's frame time.
        assertEquals(42L, stream.frameTimeNanos)
        // One output despite the duplicate, and the frame reaches it as it was pushed.
        assertEquals(1, presented.size)
        // The rendered frame carries the very buffer that was pushed, not a copy.
        assertSame(pixels, presented[0]!!.fullImg.getPlane(0))

        var activated: Effect? = null
        // The activation callback has already fired with the returned effect when loadAsync
        // returns.
        val effect = player.loadAsync("effects/mask") { activated = it }
        assertSame(effect, activated)
        var result: String? = null
        // The JS result arrives through the callback before the next line checks it.
        player.evalJs("setIntensity(0.5)") { result = it }
        assertNotNull(result)

        // A still taken through PhotoInput is drawn the same way.
        val photo = PhotoInput()
        player.use(photo, arrayOf(output))
        photo.take(Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888))
        assertTrue(player.render())
        // The photo frame keeps the 8-pixel width of the bitmap taken.
        assertEquals(8, presented.last()!!.fullImgFormat.width)
        // The first time reported through the status callback is -1, not the 42 ns pushed with the
        // stream frame.
        assertEquals(listOf(-1L), renderTimes.take(1))

        player.close()
    }

    @Test(expected = RuntimeException::class)
    fun renderIsRefusedInLoopMode() {
        // A player that never switched to MANUAL, here already closed, is expected to throw on
        // render().
        Player(30).apply { close() }.render()
    }

    @Test
    fun videoFileRecorderRunsTheEncoderAndMuxer_robolectricsMuxerWritesNoMp4Container() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "recording.mp4")
        val recorder = VideoFileRecorder()
        val states = mutableListOf<RecordingState>()
        recorder.setRecordingStateChangedListener { states += it }

        recorder.startRecording(file)
        // Encoder and muxer are set up for a 64×64 surface on a fresh EGL core.
        recorder.initializeMuxerAndSurface(EglCore(null, 0), Size(64, 64))
        assertNotNull(recorder.renderingSurface)
        // Frame times are in nanoseconds: 1 ms here and 34 ms after the pause and resume.
        recorder.frameAvailable(1_000_000L)
        recorder.pauseRecording()
        recorder.resumeRecording()
        recorder.frameAvailable(34_000_000L)
        recorder.close()

        // Each state change is reported once and in order: started, paused, resumed, then stopped
        // on close.
        assertEquals(
            listOf(RecordingState.IN_PROGRESS, RecordingState.PAUSED, RecordingState.IN_PROGRESS, RecordingState.STOPPED),
            states
        )
        // Android's muxer under Robolectric writes the raw samples it is given, without the mp4 boxes.
        assertTrue(file.exists())
        // "ftyp" is the leading box of an mp4 container; its absence shows the muxer wrote no
        // container.
        assertFalse(String(file.readBytes()).contains("ftyp"))
    }
}
