/*
 * Drives the audio mixer, the WAV header reader and the music track validator with synthetic data.
 * pcm builds direct buffers of two-channel 16-bit frames in native byte order, and the mixer takes
 * these per source together with a start time. Each mixer test collects what the output callback
 * receives, either samples or timestamps, and most tests release each holder so it returns to the
 * pool. wav writes a 44-byte little-endian header plus one second of zero samples, so the reader
 * and the validator see a real file.
 */
package com.fenriro.sdk.core

import android.app.Application
import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.data.TrackDataValidatorImpl
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.media.AudioSamplesHolder
import com.fenriro.sdk.core.media.AudioSourcesMixer
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.core.media.WavHeader
import com.fenriro.sdk.core.media.WavHeaderReader
import com.fenriro.sdk.testing.TestLicense
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

/** Job 5: the audio mixer (native mixing of 16-bit PCM), WAV headers and the music track rules. */
@RunWith(RobolectricTestRunner::class)
class MediaAudioHelpersTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestLicense.place()

    @After
    fun tearDown() = TestLicense.clear()

    /**
     * Each frame is four bytes, or two shorts: two channels of 16 bits. So 100 frames make 400
     * bytes and 200 shorts, and rewind sets the position back to 0 so the mixer reads from the
     * start.
     */
    private fun pcm(frames: Int, value: Short): ByteBuffer =
        ByteBuffer.allocateDirect(frames * 4).order(ByteOrder.nativeOrder()).apply {
            repeat(frames * 2) { putShort(value) }
            rewind()
        }

    @Test
    fun mixer_addsTheSourcesSampleBySample_andClipsAt16Bits() {
        val voice = AudioSourcesMixer.Source(uuid = ParcelUuid(UUID.randomUUID()), volume = 1f)
        val music = AudioSourcesMixer.Source(uuid = ParcelUuid(UUID.randomUUID()), volume = 0.5f)
        val mixed = mutableListOf<Short>()
        val mixer = AudioSourcesMixer(listOf(voice, music)) { holder: AudioSamplesHolder ->
            val samples = holder.buffer.order(ByteOrder.nativeOrder()).asShortBuffer()
            while (samples.hasRemaining()) mixed += samples.get()
            // Releasing returns the holder to the mixer's pool. The far-end test never releases
            // its holders and so receives only five buffers.
            holder.release()
        }

        mixer.addSamples(voice.uuid, pcm(100, 1000), Rational())
        // Nothing is mixed while a source playing now has no samples yet.
        assertEquals(0, mixed.size)
        // Once both sources hold 100 frames, the mix is emitted: 200 shorts, each 1000 × 1 + 4000
        // × 0.5 = 3000.
        mixer.addSamples(music.uuid, pcm(100, 4000), Rational())
        assertEquals(200, mixed.size)
        assertEquals(setOf<Short>(3000), mixed.toSet())

        mixed.clear()
        // These blocks start 100 frames in at 44100 Hz, right after the first ones. Each sum is
        // 30000 × 1 + 20000 × 0.5 = 40000, which is over 32767 and so clipped to Short.MAX_VALUE.
        mixer.addSamples(voice.uuid, pcm(50, 30000), Rational(100, 44100))
        mixer.addSamples(music.uuid, pcm(50, 20000), Rational(100, 44100))
        assertEquals(setOf(Short.MAX_VALUE), mixed.toSet())
    }

    @Test
    fun mixer_stampsTheSilenceBeforeALaterSourceWithItsStart() {
        val music = AudioSourcesMixer.Source(uuid = ParcelUuid(UUID.randomUUID()), startSec = Rational(1, 10), volume = 0.5f)
        val stamps = mutableListOf<Double>()
        val mixer = AudioSourcesMixer(listOf(music)) { holder: AudioSamplesHolder ->
            stamps += holder.timestampSec.toDouble()
            holder.release()
        }
        // Silence fills 0-0.1 s, then the music plays: each buffer is stamped with its start.
        mixer.addSamples(music.uuid, pcm(100, 1000), Rational())
        // Two stamps show that the 0.1 s of silence went out as a buffer of its own, ahead of the
        // music block.
        assertEquals(listOf(0.0, 0.1), stamps)
    }

    /**
     * The AV player's end marker sits at Int.MAX_VALUE ms: the silence towards it is 378,815,245,324 bytes, which
     * overflowed a Long in the size's arithmetic and failed the music thread with a negative buffer size.
     */
    @Test
    fun mixer_fillsTheSilenceUpToTheFarEndMarker_inWholeBuffers() {
        // The clip lasts 155358613/31500000 s, about 4.93 s. The end source lasts 1 ms and starts
        // Int.MAX_VALUE ms in.
        val clip = AudioSourcesMixer.Source(durationSec = Rational(155358613, 31500000), volume = 1f)
        val end = AudioSourcesMixer.Source(startSec = Rational(Int.MAX_VALUE.toLong(), 1000), durationSec = Rational(1, 1000), volume = 1f)
        val sizes = mutableListOf<Int>()
        // This callback never releases its holders, so output stops once the pool is empty.
        val mixer = AudioSourcesMixer(listOf(clip, end)) { holder: AudioSamplesHolder -> sizes += holder.buffer.remaining() }

        // Moving to the clip's end leaves only the gap up to the end marker, and flush fills that
        // gap with silence.
        mixer.resetPositionTo(clip.durationSec)
        mixer.flush()
        // The pool's five buffers are filled whole; the rest waits for them to come back.
        assertEquals(List(5) { AudioSourcesMixer.MAX_BUFFER_SIZE }, sizes)
    }

    /**
     * The header fields go in this order: the RIFF size of 36 plus the data size, a 16-byte fmt
     * chunk, the given format code, 1 channel, 44100 Hz, a byte rate of 88200, a block align of 2,
     * 16 bits and then the data size. The data is 88200 zero bytes, one second of mono 16-bit
     * audio.
     */
    private fun wav(name: String, audioFormat: Short): File = File(app.cacheDir, name).apply {
        val data = ByteArray(44100 * 2)
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + data.size).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(audioFormat).putShort(1).putInt(44100)
            .putInt(44100 * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(data.size)
        writeBytes(header.array() + data)
    }

    @Test
    fun trackValidator_acceptsLocalPcmAudio_only() {
        val pcmWav = wav("tone.wav", WavHeader.WAV_FORMAT_PCM)
        // This file differs from the PCM file only in the format field, so that field alone makes
        // the validator refuse it.
        val floatWav = wav("float.wav", 3)
        assertEquals(WavHeader(1, 1, 44100, 16), WavHeaderReader.read(pcmWav.path))

        // clip.mp4 is never created, yet it is reported as an unsupported format rather than a
        // wrong path. An https URL counts as a network URL, and a content URI counts as a wrong
        // path.
        val validator = TrackDataValidatorImpl(DurationExtractor(false))
        assertEquals(TrackDataValidationResult.ACCEPTABLE, validator.validateByUri(Uri.fromFile(pcmWav), 0))
        assertEquals(TrackDataValidationResult.UNSUPPORTED_FORMAT, validator.validateByUri(Uri.fromFile(floatWav), 0))
        assertEquals(TrackDataValidationResult.UNSUPPORTED_FORMAT, validator.validateByUri(Uri.fromFile(File(app.cacheDir, "clip.mp4")), 0))
        assertEquals(TrackDataValidationResult.NETWORK_URL, validator.validateByUri(Uri.parse("https://example.org/song.mp3"), 0))
        assertEquals(TrackDataValidationResult.WRONG_PATH, validator.validateByUri(Uri.parse("content://media/audio/1"), 0))
    }

    @Test
    fun mixer_playsASourceOfUnknownLength_withoutSilenceUpToALaterSource() {
        // The voice has no durationSec. The music starts at 0.1 s, which is 4410 frames in at
        // 44100 Hz.
        val voice = AudioSourcesMixer.Source(uuid = ParcelUuid(UUID.randomUUID()), volume = 1f)
        val music = AudioSourcesMixer.Source(uuid = ParcelUuid(UUID.randomUUID()), startSec = Rational(1, 10), durationSec = Rational(1, 10), volume = 0.5f)
        val stamps = mutableListOf<Double>()
        val mixer = AudioSourcesMixer(listOf(voice, music)) { holder: AudioSamplesHolder ->
            stamps += holder.timestampSec.toDouble()
            holder.release()
        }
        // The voice has no known end, so it still covers the time after its first block: no silence up to the music.
        mixer.addSamples(voice.uuid, pcm(100, 1000), Rational())
        assertEquals(listOf(0.0), stamps)
        // The second voice block starts at 100/44100 s, right after the first. Each block is
        // emitted as soon as it arrives, so after two blocks the mixer's clock stands at 200/44100
        // s, far short of the music's start.
        mixer.addSamples(voice.uuid, pcm(100, 1000), Rational(100, 44100))
        assertEquals(listOf(0.0, 100.0 / 44100), stamps)
        assertEquals(200.0 / 44100, mixer.currentTimestampSec.toDouble(), 1e-9)
    }
}
