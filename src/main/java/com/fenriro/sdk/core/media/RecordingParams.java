package com.fenriro.sdk.core.media;

import android.media.AudioFormat;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Size;

/**
 * Audio format of recording, playback and export (44.1 kHz, stereo, 16 bit PCM) and the video
 * formats of the encoders.
 */
public final class RecordingParams {

    public static final int audioSampleRate = 44100;
    public static final int channelCount = 2;
    public static final int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    public static final int audioFormatEncoding = AudioFormat.ENCODING_PCM_16BIT;
    /** Bytes of one sample of one channel. */
    public static final int audioFormatBytes = 2;
    /** Bytes of one frame (a sample of every channel). */
    public static final int audioSampleSize = audioFormatBytes * channelCount;
    public static final float oneMilliSizeBytes = audioSampleRate * audioSampleSize / 1000f;

    private static final int VIDEO_FRAME_RATE = 30;
    private static final int I_FRAME_INTERVAL_SEC = 1;
    /** Bits per pixel per second of the encoded video: 720x1280 gives 3,686,400 bit/s. */
    private static final int BITS_PER_PIXEL = 4;

    private RecordingParams() {
    }

    public static int getAudioSampleRate() {
        return audioSampleRate;
    }

    public static int getChannelCount() {
        return channelCount;
    }

    public static int getChannelConfig() {
        return channelConfig;
    }

    public static int getAudioFormatEncoding() {
        return audioFormatEncoding;
    }

    public static int getAudioFormatBytes() {
        return audioFormatBytes;
    }

    public static int getAudioSampleSize() {
        return audioSampleSize;
    }

    public static float getOneMilliSizeBytes() {
        return oneMilliSizeBytes;
    }

    /**
     * Play time of {@code bytes} of PCM audio, in nanoseconds.
     */
    public static long audioBufferPosition2TimeNanoSec(int bytes) {
        return bytes * 1_000_000_000L / ((long) audioSampleRate * audioSampleSize);
    }

    /**
     * Bits per second of recording a {@code width} x {@code height} video at {@code speed}: a
     * faster speed keeps fewer frames of each recorded second.
     */
    public static float getCommonBitRate(int width, int height, float speed) {
        return (float) width * height * BITS_PER_PIXEL / speed;
    }

    private static MediaFormat createVideoFormat(boolean useHevc, int width, int height, int bitRate, int frameRate) {
        String mime = useHevc ? MediaFormat.MIMETYPE_VIDEO_HEVC : MediaFormat.MIMETYPE_VIDEO_AVC;
        MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL_SEC);
        return format;
    }

    /**
     * Surface-input format for recording; HEVC when asked for, AVC otherwise.
     */
    public static MediaFormat prepareVideoFormatForRecording(boolean useHevc, Size size, float frameRate) {
        int bitRate = size.getWidth() * size.getHeight() * BITS_PER_PIXEL;
        return createVideoFormat(useHevc, size.getWidth(), size.getHeight(), bitRate, Math.max(1, Math.round(frameRate)));
    }

    /**
     * Surface-input format for export. Fast parts ({@code maxSpeed}) pack more motion into each
     * second, the original resolution keeps twice the detail.
     */
    public static MediaFormat prepareExportVideoFormat(Size size, boolean useHevc, float maxSpeed, boolean isOriginal) {
        float bitRate = (float) size.getWidth() * size.getHeight() * BITS_PER_PIXEL * Math.max(1f, maxSpeed) * (isOriginal ? 2 : 1);
        return createVideoFormat(useHevc, size.getWidth(), size.getHeight(), (int) Math.min(bitRate, Integer.MAX_VALUE), VIDEO_FRAME_RATE);
    }
}
