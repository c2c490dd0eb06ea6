/*
 * A subclass creates and starts mEncoder in prepare. drainEncoder then pulls encoded buffers and
 * writes them to the muxer track it adds when the codec reports its output format. After the
 * end-of-stream buffer, drainEncoder does nothing; close stops and releases the codec.
 */
package com.fenriro.sdk.core.encoding;

import android.media.MediaCodec;

import androidx.annotation.Nullable;

import com.fenriro.sdk.core.encoding.sync.EncoderSync;
import com.fenriro.sdk.core.ext.SdkLogger;

import java.nio.ByteBuffer;

/**
 * A MediaCodec encoder writing into the muxer: {@link #drainEncoder} moves the encoded output
 * into its track.
 */
abstract class MediaEncoderBase {
    private static final String TAG = "MediaEncoder";
    private static final long DRAIN_TIMEOUT_US = 10_000L;

    /**
     * AVAILABLE takes what is ready now; END_OF_STREAM drains until the encoder's end of stream.
     */
    enum DrainMode {
        AVAILABLE,
        END_OF_STREAM
    }

    protected final MediaMuxerWrapper mMuxer;
    @Nullable
    protected final EncoderSync mEncoderSync;
    protected MediaCodec mEncoder;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    /**
     * Stays -1 until the codec reports its output format; samples before then are not written.
     */
    private int mTrackIndex = -1;
    private boolean mEndOfStream;

    MediaEncoderBase(MediaMuxerWrapper muxer, @Nullable EncoderSync encoderSync) {
        mMuxer = muxer;
        mEncoderSync = encoderSync;
    }

    public abstract boolean isVideoEncoder();

    public abstract void prepare();

    boolean isEndOfStream() {
        return mEndOfStream;
    }

    /**
     * @return false once the end of stream was written
     */
    public boolean drainEncoder(DrainMode drainMode) {
        if (mEncoder == null || mEndOfStream) {
            return false;
        }
        while (true) {
            int index = mEncoder.dequeueOutputBuffer(mBufferInfo, DRAIN_TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // In END_OF_STREAM mode an empty try just loops again.
                if (drainMode == DrainMode.AVAILABLE) {
                    return true;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // MediaMuxerWrapper starts the muxer only when all its expected tracks are added.
                mTrackIndex = mMuxer.addTrack(mEncoder.getOutputFormat(), isVideoEncoder());
            } else if (index >= 0) {
                ByteBuffer data = mEncoder.getOutputBuffer(index);
                // Codec config data is skipped; it already travels in the output format given to
                // addTrack.
                boolean config = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (data != null && !config && mBufferInfo.size > 0 && mTrackIndex >= 0) {
                    mMuxer.writeSampleData(mTrackIndex, data, mBufferInfo);
                }
                mEncoder.releaseOutputBuffer(index, false);
                // The end-of-stream flag can arrive on a buffer that holds data; that data is
                // written first.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    mEndOfStream = true;
                    return false;
                }
            }
        }
    }

    /**
     * End of input of a surface-fed (video) encoder.
     */
    void signalEndOfInputStream() {
        if (mEncoder != null) {
            mEncoder.signalEndOfInputStream();
        }
    }

    public void close() {
        if (mEncoder != null) {
            try {
                // A stop in the wrong codec state is logged, and release still runs.
                mEncoder.stop();
            } catch (IllegalStateException e) {
                SdkLogger.INSTANCE.warning(TAG, "Encoder stop failed", e);
            }
            mEncoder.release();
            // With mEncoder null, a second close or a later drainEncoder does nothing.
            mEncoder = null;
        }
    }
}
