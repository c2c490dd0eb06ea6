package com.fenriro.sdk.ve

import android.app.Application
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.SurfaceTexture
import android.net.Uri
import android.os.ParcelUuid
import android.os.Looper
import android.util.Size
import android.view.Surface
import android.view.SurfaceHolder
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.PlayerType
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.playback.di.VePlaybackSdkKoinModule
import com.fenriro.sdk.playback.internal.avplayer.audio.AVPlayerAudioOutputType
import com.fenriro.sdk.testing.TestLicense
import com.fenriro.sdk.ve.di.VeSdkKoinModule
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.media.AudioDecodeWorkDecodersProvider
import com.fenriro.sdk.ve.media.AudioDecoder
import com.fenriro.sdk.ve.processing.AudioDecodeWorker
import com.fenriro.sdk.ve.processing.AudioFrameParams
import org.junit.After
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
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.UUID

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
     * A seek on the AV engine ends the clip's ffmpeg process, which closes the stream its decoder reads: that is no
     * error, and a later seek within the clip is shown.
     */
    @Test(timeout = 60_000)
    fun avPlayerPath_seeksWithinAClip_withoutError() {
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
        player.pause()

        assertEquals(emptyList<PlaybackError>(), errors)
        assertTrue(lastPositionMs >= 1200)
        provider.releaseInstance(player)
        provider.clear(true)
        surface.release()
    }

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
        val audioThreads = {
            (Thread.getAllStackTraces().keys - before).map { it.name }
                .filter { it.startsWith("AVPlayerMusicThread") || it.startsWith("AVPlayerAudioSink") || it.startsWith("PlayerInternalWorker") }
        }
        waitFor { audioThreads().isEmpty() }

        assertEquals(emptyList<String>(), audioThreads())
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
}
