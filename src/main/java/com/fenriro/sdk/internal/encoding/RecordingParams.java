/*
 * Builds the MediaFormats for recordings from fixed settings. Video is H.264 at 30 fps, sized by
 * the caller and fed through a Surface. Audio is AAC-LC at 44100 Hz on one channel. The PCM
 * constants give the same 44100 Hz mono, as 16-bit samples.
 */
package com.fenriro.sdk.internal.encoding;

import android.media.AudioFormat;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * Encoding settings of the Player's recordings: H.264 video fed through a Surface, AAC mono audio.
 */
public final class RecordingParams {
    public static final String VIDEO_MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    public static final String AUDIO_MIME = MediaFormat.MIMETYPE_AUDIO_AAC;
    public static final int FRAME_RATE = 30;
    public static final int AUDIO_SAMPLE_RATE = 44100;
    public static final int AUDIO_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    public static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * About 6 bits a pixel a second at 30 fps: 720x1280 gives 5.5 Mbit/s.
     */
    public static MediaFormat getVideoFormat(int width, int height) {
        final MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME, width, height);
        // COLOR_FormatSurface makes the encoder take frames from its input Surface rather than
        // from byte buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // A zero width or height gives a zero bit rate.
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 6);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        // The interval is in seconds, so at FRAME_RATE 30 a key frame comes every 30 frames.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        return format;
    }

    public static MediaFormat getAudioFormat() {
        // The channel count of 1 matches AUDIO_CHANNEL_CONFIG.
        final MediaFormat format = MediaFormat.createAudioFormat(AUDIO_MIME, AUDIO_SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        return format;
    }

    private RecordingParams() {}
}
