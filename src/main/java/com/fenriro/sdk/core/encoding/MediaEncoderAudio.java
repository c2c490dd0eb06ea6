/*
 * Runs an AAC-LC encoder at RecordingParams' sample rate and channel count and 128 kbit/s; its
 * output reaches the muxer through drainEncoder. processBuffer spreads each PCM buffer over as
 * many codec input buffers as it needs. stopEncoding queues end of stream and drains to the end.
 * Both methods are synchronized, so a stop cannot cut into a buffer being fed.
 */
package com.fenriro.sdk.core.encoding;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.fenriro.sdk.core.media.RecordingParams;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC encoder fed with PCM buffers by the audio encoder thread.
 */
class MediaEncoderAudio extends MediaEncoderBase implements AudioEncoderThread.Encoder {
    private static final int BIT_RATE = 128_000;
    private static final long INPUT_TIMEOUT_US = 10_000L;

    MediaEncoderAudio(MediaMuxerWrapper muxer) {
        super(muxer, null);
    }

    @Override
    public boolean isVideoEncoder() {
        return false;
    }

    @Override
    public void prepare() {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                RecordingParams.audioSampleRate, RecordingParams.channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        try {
            // A creation failure becomes an unchecked IllegalStateException.
            mEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        } catch (IOException e) {
            throw new IllegalStateException("Failed to create audio encoder", e);
        }
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mEncoder.start();
    }

    @Override
    public synchronized void processBuffer(ByteBuffer input, long presentationTimeUs) {
        // Works on a duplicate, so the caller's position and limit stay unchanged.
        ByteBuffer data = input.duplicate();
        long ptsUs = presentationTimeUs;
        while (data.hasRemaining()) {
            int index = mEncoder.dequeueInputBuffer(INPUT_TIMEOUT_US);
            // If no input buffer frees up within 10 ms, output is drained so the codec can free
            // one, and the loop tries again.
            if (index < 0) {
                drainEncoder(DrainMode.AVAILABLE);
                continue;
            }
            ByteBuffer buffer = mEncoder.getInputBuffer(index);
            // Each chunk is at most what the codec buffer holds; 10,000 bytes into 4,096-byte
            // buffers go as 4,096, 4,096 and 1,808.
            int size = Math.min(buffer.remaining(), data.remaining());
            ByteBuffer chunk = data.duplicate();
            chunk.limit(data.position() + size);
            buffer.put(chunk);
            data.position(data.position() + size);
            mEncoder.queueInputBuffer(index, 0, size, ptsUs, 0);
            // Each chunk moves the time on by the play time of its bytes, so later chunks of one
            // buffer get later timestamps.
            ptsUs += RecordingParams.audioBufferPosition2TimeNanoSec(size) / 1000;
            drainEncoder(DrainMode.AVAILABLE);
        }
    }

    @Override
    public synchronized void stopEncoding() {
        int index = mEncoder.dequeueInputBuffer(INPUT_TIMEOUT_US);
        while (index < 0) {
            drainEncoder(DrainMode.AVAILABLE);
            index = mEncoder.dequeueInputBuffer(INPUT_TIMEOUT_US);
        }
        if (index >= 0) {
            mEncoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            // Blocks until the codec's end-of-stream buffer comes out, so all audio has been
            // written when this returns.
            drainEncoder(DrainMode.END_OF_STREAM);
        }
    }
}
