package com.fenriro.sdk.ve

import android.content.Context
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.fenriro.sdk.core.AREffectPlayerProvider
import com.fenriro.sdk.core.SimpleEffectPlayerManager
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File
import org.koin.dsl.module

/**
 * Test media made at run time with ffmpeg, and what the video engine's Koin modules need from
 * outside them.
 */
object VeTestMedia {

    private fun ffmpeg(vararg args: String) {
        val process = ProcessBuilder(listOf("ffmpeg", "-nostdin", "-v", "error", "-y") + args).redirectErrorStream(true).start()
        val log = process.inputStream.bufferedReader().readText()
        check(process.waitFor() == 0) { log }
    }

    /** Robolectric knows no codecs: gives the video validator an H.264 decoder for the clips. */
    fun registerVideoDecoder() {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder").setCapabilities(
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080)).setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible)).build()
        ).build())
        MediaCodecUtil.clearDecoderInfoCache()
    }

    /** A 160x120, 30 fps video with a 440 Hz tone, 2 s long unless [seconds] says otherwise. */
    fun video(context: Context, name: String = "clip.mp4", seconds: Int = 2): File = File(context.cacheDir, name).apply {
        ffmpeg(
            "-f", "lavfi", "-i", "testsrc=size=160x120:rate=30", "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100",
            "-t", "$seconds", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", absolutePath
        )
        registerDuration(context, this, seconds * 1000L)
        // the clip carries the tone, so the device's retriever reports audio
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, Uri.fromFile(this)), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes")
    }

    /** A 1 s stereo 440 Hz tone, at 44.1 kHz unless [sampleRate] says otherwise. */
    fun tone(context: Context, name: String = "tone.wav", sampleRate: Int = 44100): File = File(context.cacheDir, name).apply {
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:sample_rate=$sampleRate", "-ac", "2", "-t", "1", absolutePath)
        registerDuration(context, this, 1000)
    }

    /** Robolectric's metadata retriever knows nothing by itself: tell it the durations. */
    private fun registerDuration(context: Context, file: File, durationMs: Long) {
        ShadowMediaMetadataRetriever.addMetadata(
            DataSource.toDataSource(context, Uri.fromFile(file)), MediaMetadataRetriever.METADATA_KEY_DURATION, "$durationMs"
        )
        ShadowMediaMetadataRetriever.addMetadata(
            DataSource.toDataSource(file.absolutePath), MediaMetadataRetriever.METADATA_KEY_DURATION, "$durationMs"
        )
    }

    fun range(file: File, durationMs: Long = 2000) = VideoRecordRange(
        durationMs = durationMs,
        speed = 1f,
        sourceUri = Uri.fromFile(file),
        type = VideoSourceType.GALLERY,
        pipApplied = false,
        containsAudio = true
    )

    /** The effect player the mask renderer factory takes (no AR effects). */
    val effectPlayerModule = module {
        single<AREffectPlayerProvider> { SimpleEffectPlayerManager(get(), get(), get()) }
        single<com.fenriro.sdk.core.MediaResolutionProvider> { com.fenriro.sdk.core.GLMediaResolutionProvider(get()) }
    }
}
