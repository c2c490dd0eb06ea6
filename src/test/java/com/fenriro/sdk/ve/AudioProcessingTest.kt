/*
 * Runs the editor's audio path under Robolectric on the test tone from VeTestMedia: full and
 * reduced decoding with AudioDecodeWork, start and end cuts, a fade applied by the formatter that
 * getFormatters builds for a music effect, ContinuousAudioDecodeWork mixing two timed sounds into
 * one stream, and the Equalizer running an FFmpeg filter string. Each test builds its own inputs
 * from the tone file and shares only the application. Most counts are checked within a frame or
 * two, so small differences at the edges of a decode still pass.
 */
package com.fenriro.sdk.ve

import android.app.Application
import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.media.AudioSamplesHolder
import com.fenriro.sdk.core.media.SimpleAudioSamplesHolder
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.media.AudioDecodeWork
import com.fenriro.sdk.ve.media.ContinuousAudioDecodeWork
import com.fenriro.sdk.ve.media.getFormatters
import com.fenriro.sdk.ve.processing.Equalizer
import com.fenriro.sdk.ve.processing.FFmpeg
import com.fenriro.sdk.core.effects.EqualizerEffect
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class AudioProcessingTest {

    /**
     * The Robolectric application is the context for the decoders, FFmpeg and VeTestMedia, and its
     * cache dir receives the equalizer's output.
     */
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun decode_normalizedAndReducedForTheWaveform() {
        val tone = Uri.fromFile(VeTestMedia.tone(app))
        // The non-null assertion fails the test as soon as a decode returns nothing; with no mode
        // given, the test expects the source's 44100 Hz and all of its channels.
        val full = AudioDecodeWork.decode(app, tone)!!
        assertEquals(44100, full.sampleRate)
        // one second of 16-bit samples, every channel
        assertEquals(44100.0 * full.channels, full.shortsArray.size.toDouble(), 2.0 * full.channels)
        // A peak above 2000 shows the tone decoded to sound, not to a correctly sized buffer of
        // silence.
        assertTrue(full.shortsArray.any { abs(it.toInt()) > 2_000 })

        // REDUCED mode feeds the waveform view: it mixes down to one channel and thins the rate,
        // so one second comes to about 400 samples, give or take 2.
        val waveform = AudioDecodeWork.decode(app, tone, AudioDecodeWork.Mode.REDUCED)!!
        assertEquals(1, waveform.channels)
        assertEquals(400.0, waveform.shortsArray.size.toDouble(), 2.0)
    }

    /** The reduced decode comes in one chunk of 400 mono frames a second; a cut half a second into it keeps half. */
    @Test
    fun decode_reduced_cutsAtStartAndEndInsideAChunk() {
        val tone = Uri.fromFile(VeTestMedia.tone(app))
        val half = Rational(1L, 2L)
        // A startSec of 1/2 drops the first half of the 400 frames, so 400 × 0.5 = 200 remain,
        // within the same tolerance of 2.
        val fromHalf = AudioDecodeWork.decode(app, tone, AudioDecodeWork.Mode.REDUCED, startSec = half)!!
        assertEquals(200.0, fromHalf.shortsArray.size.toDouble(), 2.0)
        // If every kept value is above 2000, the cut dropped frames rather than zeroing them in
        // place.
        assertTrue(fromHalf.shortsArray.all { it > 2_000 })
        // With endSec alone the cut comes from the other end and again leaves half of the
        // one-second chunk.
        val toHalf = AudioDecodeWork.decode(app, tone, AudioDecodeWork.Mode.REDUCED, endSec = half)!!
        assertEquals(200.0, toHalf.shortsArray.size.toDouble(), 2.0)
    }

    @Test
    fun trackFormatter_fadesTheStartOfTheTrack_inTheNativeFilterGraph() {
        // Empty URIs are enough because samples go straight into the formatter and no file is
        // decoded; only the 500 ms fade-in matters, with no fade-out and no equalizer.
        val effect = object : MusicEffect {
            override val uuid = ParcelUuid(UUID.randomUUID())
            override val sourceUri = Uri.EMPTY
            override val playUri = Uri.EMPTY
            override val effectDurationMs = 1000L
            override val normalSpeedEffectDurationMs = 1000L
            override val startOnSourceMs = 0L
            override val startOnTimelineMs = 0L
            override val volume = 1f
            override val fadeEffect = FadeEffect(fadeInDurationMs = 500, fadeOutDurationMs = 0)
            override val equalizerEffect: EqualizerEffect? = null
        }
        // getFormatters maps each effect's uuid to its formatter; getValue throws if this effect
        // got none.
        val formatter = listOf(effect).getFormatters().getValue(effect.uuid)
        // 0.1 s of full-scale stereo 16-bit samples from the start of the track
        val frames = 4410
        // A direct buffer in native order with 4 bytes per frame (2 channels × 16 bits) holds 4410
        // × 4 = 17640 bytes.
        val input = ByteBuffer.allocateDirect(frames * 4).order(ByteOrder.nativeOrder())
        repeat(frames * 2) { input.putShort(Short.MAX_VALUE) }
        // frames × 2 shorts fill the buffer exactly; flip sets the limit there and moves the
        // position back to 0, so the formatter reads all of it.
        input.flip()
        // A zero Rational timestamp puts the block at the start of the track, where the fade-in
        // begins.
        formatter.addSamples(SimpleAudioSamplesHolder(Rational(), input))
        // flush drains what the filter graph still holds; the returned holders are released after
        // they are read, and then the formatter is released.
        val out: List<AudioSamplesHolder> = formatter.flush()
        // Each buffer is read as native-order shorts by absolute index, so the holder's position
        // stays where it was.
        val samples = out.flatMap { holder ->
            holder.buffer.order(ByteOrder.nativeOrder()).asShortBuffer().let { b -> List(b.remaining()) { b.get(it) } }
        }
        out.forEach { it.release() }
        formatter.release()

        // The counts in and out must match: the fade scales samples but neither drops nor pads
        // any.
        assertEquals(frames * 2, samples.size)
        // The first sample sits at the fade's zero point, so a full-scale input comes out near
        // silence.
        assertTrue(abs(samples.first().toInt()) < 100)
        // 0.1 s into a 0.5 s fade: a fifth of full scale
        assertEquals(Short.MAX_VALUE / 5.0, samples.last().toDouble(), 400.0)
    }

    /** The silence between two sounds 3 ms apart (529.2 bytes, not whole frames) ends, and the later sound is mixed after it. */
    @Test
    fun mix_fillsAGapOfPartFrames_andGoesOnToTheNextSound() {
        val tone = Uri.fromFile(VeTestMedia.tone(app))
        // Each music(startMs) is a 100 ms clip of the tone at full volume with no fade; the clips
        // differ only in where they start on the timeline.
        fun music(startMs: Long) = object : MusicEffect {
            override val uuid = ParcelUuid(UUID.randomUUID())
            override val sourceUri = tone
            override val playUri = tone
            override val effectDurationMs = 100L
            override val normalSpeedEffectDurationMs = 100L
            override val startOnSourceMs = 0L
            override val startOnTimelineMs = startMs
            override val volume = 1f
            override val fadeEffect = FadeEffect.EMPTY
            override val equalizerEffect: EqualizerEffect? = null
        }
        // The callback overwrites this with each mixed block it receives, so after decode it holds
        // the end time of the last block.
        var endSec = 0.0
        ContinuousAudioDecodeWork(app, listOf(music(0), music(103)), { mixed ->
            // an empty buffer is silence that stays where it is, for ever
            assertTrue(mixed.buffer.hasRemaining())
            // A block's end is its start plus its byte count over 44100 × 4 bytes a second; for
            // example, 17640 bytes starting at 0.1 s end at 0.2 s.
            endSec = (mixed.timestampSec + Rational(mixed.buffer.remaining().toLong(), 44100L * 4)).toDouble()
            mixed.release()
        }).decode()
        // The later sound starts at 0.103 s and lasts 0.1 s, so the mix has to reach 0.203 s; a
        // mix that stopped in the gap would end near 0.1 s.
        assertEquals(0.203, endSec, 0.001)
    }

    @Test
    fun equalizer_appliesItsFilterGraph() {
        val out = File(app.cacheDir, "eq.wav")
        // The FFmpeg filter cuts 10 dB at 440 Hz with a Q-type width of 1; the test checks only
        // that apply reports success when writing eq.wav.
        assertTrue(Equalizer(FFmpeg(app)).apply(VeTestMedia.tone(app), out, "equalizer=f=440:t=q:w=1:g=-10"))
    }
}
