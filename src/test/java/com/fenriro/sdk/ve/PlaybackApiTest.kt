package com.fenriro.sdk.ve

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.SurfaceTexture
import android.media.MediaFormat
import android.net.Uri
import android.opengl.GLES20
import android.opengl.Matrix
import android.os.Handler
import android.os.HandlerThread
import android.os.ParcelUuid
import android.os.Looper
import android.util.Size
import android.view.Surface
import android.view.SurfaceHolder
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.PlayerType
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.playback.di.VePlaybackSdkKoinModule
import com.fenriro.sdk.playback.internal.FenriroVideoPlayer
import com.fenriro.sdk.playback.internal.PlayerVideoFrameListener
import com.fenriro.sdk.playback.internal.avplayer.AVPlayerWrapper
import com.fenriro.sdk.playback.internal.avplayer.PlayerVideoDecoderFactory
import com.fenriro.sdk.playback.internal.avplayer.RangeDurationHelper
import com.fenriro.sdk.playback.internal.avplayer.audio.AVPlayerAudioOutputType
import com.fenriro.sdk.playback.internal.avplayer.audio.AVPlayerMusic
import com.fenriro.sdk.playback.internal.avplayer.audio.OboeAudioOutputProvider
import com.fenriro.sdk.playback.internal.avplayer.sync.AVMusicPlayerSync
import com.fenriro.sdk.playback.internal.avplayer.sync.AVPlayerAudioToVideoSync
import com.fenriro.sdk.playback.internal.avplayer.sync.AVPlayerSync
import com.fenriro.sdk.testing.TestLicense
import com.fenriro.sdk.ve.data.VideoDrawParams
import com.fenriro.sdk.ve.data.VideoScaleType
import com.fenriro.sdk.ve.di.VeSdkKoinModule
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.media.AudioDecodeWorkDecodersProvider
import com.fenriro.sdk.ve.media.AudioDecoder
import com.fenriro.sdk.ve.media.DecodeParams
import com.fenriro.sdk.ve.media.DecoderOutputConfig
import com.fenriro.sdk.ve.media.VideoDecoder
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import com.fenriro.sdk.ve.processing.AudioDecodeWorker
import com.fenriro.sdk.ve.processing.AudioFrameParams
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowGLES20
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.FutureTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The playback API as an app uses it, on both engines. Frames are drawn through Robolectric's GL
 * and EGL stand-ins, which draw nothing, so the test follows the calls to their callbacks.
 */
@RunWith(RobolectricTestRunner::class)
class PlaybackApiTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
        TestLicense.clear()
    }

    private fun provider(type: PlayerType): VideoPlayerProvider {
        startKoin {
            androidContext(app)
            modules(
                VeSdkKoinModule().module, VePlaybackSdkKoinModule().module, VeTestMedia.effectPlayerModule,
                module {
                    factory { type }
                    factory { AVPlayerAudioOutputType.OBOE }
                }
            )
        }
        return getKoin().get()
    }

    /** [clock] moves Robolectric's clock on with the real one: the AV engine draws a frame when it is due by it. */
    private fun waitFor(timeoutMs: Long = 10_000, clock: Duration = Duration.ZERO, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(clock)
            Thread.sleep(20)
        }
    }

    private fun exercise(type: PlayerType) {
        TestLicense.place()
        val provider = provider(type)
        val clip = VeTestMedia.video(app)
        val player = provider.getInstance(Size(160, 120))
        var ranges: List<LongRange>? = null
        var screenshot: Bitmap? = null
        player.setCallback(object : VideoPlayer.Callback {
            override fun onRangeDurationsMsUpdated(durationsMs: List<LongRange>) { ranges = durationsMs }
            override fun onScreenshotTaken(bmp: Bitmap) { screenshot = bmp }
        })
        player.setVideoRanges(listOf(VeTestMedia.range(clip)))
        player.setEffects(Effects())
        player.setMusicEffects(emptyList())
        // play is sent once the licence check answers, on another thread
        player.play(false)
        waitFor(3_000) { player.isPlaying() }
        player.seekTo(500, true)
        player.pause()
        player.takeScreenshot()
        waitFor { ranges != null && screenshot != null && !player.isPlaying() }

        assertEquals(0L, ranges!!.single().first)
        assertEquals(Size(160, 120), Size(screenshot!!.width, screenshot!!.height))
        assertFalse(player.isPlaying())
        provider.releaseInstance(player)
        provider.clear(true)
    }

    @Test
    fun exoPlayerPath_preparesRangesPlaysPausesAndScreenshots_throughGlStandIn() = exercise(PlayerType.EXO)

    @Test
    fun avPlayerPath_preparesRangesPlaysPausesAndScreenshots_throughGlStandIn() = exercise(PlayerType.AV)

    /** The GL framebuffers deleted so far. */
    @Implements(GLES20::class)
    class DeletedFramebuffers : ShadowGLES20() {
        companion object {
            val deleted: MutableList<Int> = CopyOnWriteArrayList()

            @JvmStatic
            @Implementation
            fun glDeleteFramebuffers(n: Int, framebuffers: IntArray, offset: Int) {
                for (i in 0 until n) deleted += framebuffers[offset + i]
            }
        }
    }

    /** Each screenshot is drawn into a framebuffer of its own, which is deleted once the picture is taken. */
    @Test
    @Config(shadows = [DeletedFramebuffers::class])
    fun screenshots_leaveNoFramebufferBehind() {
        TestLicense.place()
        val provider = provider(PlayerType.EXO)
        val player = provider.getInstance(Size(160, 120))
        var screenshots = 0
        player.setCallback(object : VideoPlayer.Callback {
            override fun onScreenshotTaken(bmp: Bitmap) { screenshots++ }
        })
        player.setVideoRanges(listOf(VeTestMedia.range(VeTestMedia.video(app))))
        player.takeScreenshot()
        waitFor { screenshots == 1 }
        val deleted = DeletedFramebuffers.deleted.size
        repeat(3) { player.takeScreenshot() }
        waitFor { screenshots == 4 }

        assertEquals(4, screenshots)
        assertEquals(deleted + 3, DeletedFramebuffers.deleted.size)
        provider.releaseInstance(player)
        provider.clear(true)
    }

    /** The player draws on a 160x120 surface, handed to it as a surface holder does. */
    private fun VideoPlayer.showOnSurface(): Surface {
        val surface = Surface(SurfaceTexture(0))
        val callbacks = mutableListOf<SurfaceHolder.Callback>()
        val holder = Proxy.newProxyInstance(PlaybackApiTest::class.java.classLoader, arrayOf(SurfaceHolder::class.java)) { _, method, args ->
            when (method.name) { "addCallback" -> callbacks.add(args[0] as SurfaceHolder.Callback); "getSurface" -> surface; else -> null }
        } as SurfaceHolder
        setSurfaceHolder(holder)
        callbacks.forEach { it.surfaceCreated(holder); it.surfaceChanged(holder, PixelFormat.RGBA_8888, 160, 120) }
        return surface
    }

    /**
     * Two clips play on the AV engine from one into the other: the audio of both reaches the output, which the video
     * waits for, and the video's positions arrive (drawn on a surface).
     */
    @Test(timeout = 60_000)
    fun avPlayerPath_playsIntoTheSecondClip_pausesAndReleases() {
        TestLicense.place()
        val provider = provider(PlayerType.AV)
        val clip = VeTestMedia.video(app)
        val player = provider.getInstance(Size(160, 120))
        var lastPositionMs = 0
        player.setCallback(object : VideoPlayer.Callback {
            override fun onVideoPositionChanged(positionMs: Int) { lastPositionMs = positionMs }
        })
        val surface = player.showOnSurface()
        player.setVideoRanges(listOf(VeTestMedia.range(clip), VeTestMedia.range(clip)))
        player.play(false)
        // the first clip is shown for 1966 ms
        waitFor(30_000, clock = Duration.ofMillis(20)) { lastPositionMs > 2_200 }
        player.pause()
        waitFor { !player.isPlaying() }

        assertTrue(lastPositionMs > 2_200)
        assertFalse(player.isPlaying())
        provider.releaseInstance(player)
        provider.clear(true)
        surface.release()
    }

    /**
     * Seeks on the AV engine. While it plays, a seek ends the clip's ffmpeg process, which closes the stream its decoder
     * reads: that is no error, and a later seek within the clip is shown. Paused, a seek lands on its target: into a clip
     * not yet shown (its texture decoder fails here, and the buffer decoder that takes over starts at the target), and
     * back into a clip shown before with the player's thread held just after the seek, so that the seek's first frames
     * are queued behind its end.
     */
    @Test(timeout = 90_000)
    fun avPlayerPath_seeksLandOnTheirTargets_withoutError() {
        TestLicense.place()
        val provider = provider(PlayerType.AV)
        val clip = VeTestMedia.video(app)
        val player = provider.getInstance(Size(160, 120))
        var lastPositionMs = 0
        val errors = mutableListOf<PlaybackError>()
        player.setCallback(object : VideoPlayer.Callback {
            override fun onVideoPositionChanged(positionMs: Int) { lastPositionMs = positionMs }
            override fun onVideoPlaybackError(error: PlaybackError) { errors += error }
        })
        val surface = player.showOnSurface()
        player.setVideoRanges(List(3) { VeTestMedia.range(clip) })
        player.play(false)
        waitFor(30_000, clock = Duration.ofMillis(20)) { lastPositionMs > 0 }
        player.seekTo(700, false)
        waitFor(clock = Duration.ofMillis(20)) { lastPositionMs >= 700 }
        player.seekTo(1200, false)
        waitFor(clock = Duration.ofMillis(20)) { lastPositionMs >= 1200 }
        assertTrue(lastPositionMs >= 1200)
        player.pause()
        waitFor { !player.isPlaying() }

        player.seekTo(2400, false)
        waitFor(clock = Duration.ofMillis(20)) { lastPositionMs == 2400 }
        assertEquals(2400, lastPositionMs)
        player.seekTo(400, false)
        (player as FenriroVideoPlayer).playerThread!!.handler!!.post { Thread.sleep(1_000) }
        waitFor(clock = Duration.ofMillis(20)) { lastPositionMs == 400 }
        assertEquals(400, lastPositionMs)
        assertEquals(emptyList<PlaybackError>(), errors)
        provider.releaseInstance(player)
        provider.clear(true)
        surface.release()
    }

    /**
     * A paused AV seek lands on its target when the decoder's thread ends the seek at once: here the player's thread is
     * held in the decoder's seek until the decoder has sent the seek's end, so that it is queued before the player goes on.
     */
    @Test(timeout = 60_000)
    fun avPlayer_seekEndedAtOnceByTheDecoder_landsOnItsTarget() {
        provider(PlayerType.AV) // Koin, which a range's draw parameters read
        val holdSeekUs = 400_000L
        val factory = object : VideoDecoderFactory {
            override fun getVideoDecoder(context: Context, videoSource: Uri, decoderOutput: DecoderOutputConfig, formatListener: VideoDecoder.FormatListener): VideoDecoder {
                val performed = LinkedBlockingQueue<Long>()
                val decoder = PlayerVideoDecoderFactory.getVideoDecoder(context, videoSource, decoderOutput, object : VideoDecoder.FormatListener by formatListener {
                    override fun onSeekPerformed(ptsUs: Long) { formatListener.onSeekPerformed(ptsUs); performed += ptsUs }
                })
                return object : VideoDecoder by decoder {
                    override fun seekTo(frameUs: Long) {
                        decoder.seekTo(frameUs)
                        if (frameUs == holdSeekUs) while (performed.poll(5, TimeUnit.SECONDS).let { it != null && it != frameUs }) Unit
                    }
                }
            }
        }
        val playerThread = HandlerThread("player").apply { start() }
        fun <T> onPlayer(block: () -> T): T = FutureTask(block).also { Handler(playerThread.looper).post(it) }.get()
        var positionMs = -1
        lateinit var wrapper: AVPlayerWrapper
        onPlayer {
            wrapper = AVPlayerWrapper(app, factory, OboeAudioOutputProvider())
            wrapper.init(object : PlayerVideoFrameListener {
                override fun onBeginVideoFrameReceive() {}
                override fun onVideoFrameReceived(frame: PlayerVideoFrameListener.Frame?) { if (frame != null) positionMs = wrapper.getCurrentTimeBundle().time }
            })
            wrapper.putVideoRanges(listOf(VeTestMedia.range(VeTestMedia.video(app))), null)
        }
        waitFor { positionMs == 0 }
        onPlayer { wrapper.seekTo(TimeBundle(0, 400), false) }
        waitFor { positionMs == 400 }

        assertEquals(400, positionMs)
        onPlayer { wrapper.release {} }
        playerThread.quitSafely()
    }

    /** A draw size given to the AV engine before its players are made is the one its frames are drawn at. */
    @Test(timeout = 60_000)
    fun avPlayer_drawSizeSetBeforeInit_isTheFramesDrawSize() {
        provider(PlayerType.AV) // Koin, which a range's draw parameters read
        val playerThread = HandlerThread("player").apply { start() }
        fun <T> onPlayer(block: () -> T): T = FutureTask(block).also { Handler(playerThread.looper).post(it) }.get()
        var drawSize: Size? = null
        val wrapper = AVPlayerWrapper(app, PlayerVideoDecoderFactory, OboeAudioOutputProvider())
        onPlayer {
            wrapper.setDrawSize(Size(120, 160))
            wrapper.init(object : PlayerVideoFrameListener {
                override fun onBeginVideoFrameReceive() {}
                override fun onVideoFrameReceived(frame: PlayerVideoFrameListener.Frame?) { if (frame != null) drawSize = frame.params.drawSize }
            })
            wrapper.putVideoRanges(listOf(VeTestMedia.range(VeTestMedia.video(app))), null)
        }
        waitFor { drawSize != null }

        assertEquals(Size(120, 160), drawSize)
        onPlayer { wrapper.release {} }
        playerThread.quitSafely()
    }

    /** The AV engine's audio threads started since [before]. */
    private fun audioThreads(before: Set<Thread>) = (Thread.getAllStackTraces().keys - before).map { it.name }
        .filter { it.startsWith("AVPlayerMusicThread") || it.startsWith("AVPlayerAudioSink") || it.startsWith("PlayerInternalWorker") }

    /**
     * Releasing an AV player ends its audio threads. Returned to the pool it has no ranges, so its music thread waits
     * for a video position that never comes, and only the release can wake it.
     */
    @Test(timeout = 60_000)
    fun avPlayer_release_endsItsAudioThreads() {
        TestLicense.place()
        val provider = provider(PlayerType.AV)
        val before = Thread.getAllStackTraces().keys
        val player = provider.getInstance(Size(160, 120))
        player.setVideoRanges(listOf(VeTestMedia.range(VeTestMedia.video(app))))
        provider.releaseInstance(player)
        // Not waiting for the video side: the music is released before it.
        provider.clear(false)
        waitFor { audioThreads(before).isEmpty() }

        assertEquals(emptyList<String>(), audioThreads(before))
    }

    /** The AV player's audio-to-video sync, with a listener that ignores its state changes. */
    private fun silentSync() = AVPlayerAudioToVideoSync(object : AVPlayerSync.Listener {
        override fun onPlayerStateChanged(state: PlayerState) {}
        override fun onRestarted() {}
    }, RangeDurationHelper(app))

    /**
     * A release that comes after a seek has returned, while the music thread is held before its wait for the next
     * video position begins, still wakes that wait: the music thread reaches the release and ends.
     */
    @Test(timeout = 60_000)
    fun avMusic_releaseBeforeTheWaitForTheNextPositionBegins_endsItsThreads() {
        val sync = silentSync()
        val held = CountDownLatch(1)
        val go = CountDownLatch(1)
        val holdingSync = object : AVMusicPlayerSync by sync {
            override fun retrieveNextTimestamp(): Rational {
                held.countDown()
                go.await()
                return sync.retrieveNextTimestamp()
            }
        }
        val before = Thread.getAllStackTraces().keys
        val music = AVPlayerMusic(app, null, holdingSync, OboeAudioOutputProvider())
        music.seekTo()
        held.await()
        music.release()
        go.countDown()
        waitFor { audioThreads(before).isEmpty() }

        assertEquals(emptyList<String>(), audioThreads(before))
    }

    /**
     * A release whose flush cancels the audio's wait for the video while the sink thread is held between the check of
     * its frame and that wait (the video has no position yet, so the audio would wait) still ends the wait: the sink
     * thread reaches the release and the audio threads end.
     */
    @Test(timeout = 60_000)
    fun avMusic_releaseJustBeforeTheAudioWaitsForTheVideo_endsItsThreads() {
        val sync = silentSync()
        val held = CountDownLatch(1)
        val go = CountDownLatch(1)
        val holdingSync = object : AVMusicPlayerSync by sync {
            override fun onAudioFrameProcessed(timestampSec: Rational, playbackController: (resumed: Boolean) -> Unit) {
                if (held.count > 0) {
                    held.countDown()
                    go.await()
                }
                sync.onAudioFrameProcessed(timestampSec, playbackController)
            }

            override fun onAudioFrameProcessedCanceled() {
                sync.onAudioFrameProcessedCanceled()
                if (held.count == 0L) go.countDown()
            }
        }
        val before = Thread.getAllStackTraces().keys
        val music = AVPlayerMusic(app, null, holdingSync, OboeAudioOutputProvider())
        music.audios = listOf(
            AVPlayerMusic.AudioSource(
                ParcelUuid(UUID.randomUUID()), Uri.fromFile(VeTestMedia.tone(app)), 0, 1000, 0, 1f, FadeEffect.EMPTY, false
            )
        )
        music.isPlaying = true
        held.await()
        music.release()
        waitFor { audioThreads(before).isEmpty() }

        assertEquals(emptyList<String>(), audioThreads(before))
    }

    /**
     * The AV engine's audio worker decodes only while its decoder has free buffers: the decoder reports them as it is
     * made, or the worker waits for ever and the music never plays.
     */
    @Test
    fun avAudioWorker_knowsFreeBuffersBeforeDecoding() {
        val frames = mutableListOf<AudioFrameParams>()
        val worker = AudioDecodeWorker(
            app, ParcelUuid(UUID.randomUUID()), Uri.fromFile(VeTestMedia.tone(app)), AudioDecoder.Format.DEFAULT,
            AudioDecodeWorkDecodersProvider.DEFAULT
        ) { frames += it }

        assertTrue(worker.availableBuffers > 0)
        worker.decode()
        assertTrue(frames.isNotEmpty())
    }

    @Test
    fun play_withExpiredLicence_staysStopped() {
        TestLicense.place(valid = false)
        val player = provider(PlayerType.EXO).getInstance(Size(160, 120))
        player.setVideoRanges(listOf(VeTestMedia.range(VeTestMedia.video(app))))
        player.play(true)
        Thread.sleep(300)
        assertFalse(player.isPlaying())
        assertNotNull(player)
    }

    @Test
    fun portraitPhoneVideo_fillsADrawSizeOfItsOwnAspect() {
        // A 160x120 track turned by 90 degrees is a 120x160 picture: it fills a 120x160 draw size exactly.
        val format = MediaFormat.createVideoFormat("video/avc", 160, 120).apply { setInteger(MediaFormat.KEY_ROTATION, 90) }
        val params = DecodeParams(format, VideoDrawParams(VideoScaleType.CenterCrop), Size(120, 160))
        val corner = FloatArray(4)
        Matrix.multiplyMV(corner, 0, params.vertexMatrix, 0, floatArrayOf(1f, 1f, 0f, 1f), 0)
        assertArrayEquals(floatArrayOf(1f, 1f), floatArrayOf(Math.abs(corner[0]), Math.abs(corner[1])), 1e-4f)
    }
}
