/*
 * prepare creates the muxer and the video encoder with its input Surface. For microphone audio it
 * also creates the AudioRecord and audio encoder, while given audio gets its muxer track at once.
 * The writer loop feeds microphone data, drains both encoders into the muxer, and starts the muxer
 * only when every expected track is known. After stopRecording it ends the video input and drains
 * until both encoders finish or 2 s pass, then releases everything and calls the listener. Muxer
 * writes, track additions and release all share this object's lock, which is also what
 * frameAvailableSoon and stopRecording notify on.
 */
package com.fenriro.sdk.internal.encoding;

import android.annotation.SuppressLint;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.Surface;

import com.fenriro.sdk.encoding.sync.EncoderSync;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes an mp4 file: H.264 video drawn into the encoder's input Surface, plus AAC audio from the
 * microphone (audioSourceType AUDIO_MICROPHONE) or already encoded samples written by a subclass
 * (an audioFormat given). A writer thread started by startRecording moves the encoded samples into
 * the muxer until stopRecording; waitForFinish waits for the file to be complete.
 */
public class MediaMuxerWrapper {
    /**
     * Values for audioSourceType: AUDIO_NONE records nothing, and AUDIO_MICROPHONE makes prepare
     * set up recording.
     */
    public static final int AUDIO_NONE = 0;
    public static final int AUDIO_MICROPHONE = 1;

    /** How long stopRecording waits for the encoders' end of stream. */
    private static final long END_OF_STREAM_TIMEOUT_MS = 2000;
    /**
     * Timeout for each dequeueOutputBuffer call: 10,000 us, or 10 ms. Once stopping, this is what
     * paces the writer loop.
     */
    private static final long DRAIN_TIMEOUT_US = 10000;

    /**
     * Called after the writer thread has released everything: on listenerHandler when one is
     * given, otherwise on the writer thread. It is not called if recording never started.
     */
    public interface Listener {
        void onRecordingFinished(String outputPath);
    }

    private final Listener mListener;
    private final Handler mListenerHandler;
    private final String mOutputPath;
    private final int mAudioSourceType;
    private final EncoderSync mEncoderSync;
    private final int mOrientationHint;
    private final float mSpeed;
    private final MediaFormat mVideoFormat;
    private final MediaFormat mAudioFormat;

    private MediaMuxer mMuxer;
    private MediaCodec mVideoEncoder;
    private MediaCodec mAudioEncoder;
    private AudioRecord mAudioRecord;
    private Surface mInputSurface;
    /**
     * -1 until the track is added to the muxer.
     */
    private int mVideoTrack = -1;
    private int mAudioTrack = -1;
    /**
     * Read outside the lock by the writer thread and by callers, hence volatile.
     */
    private volatile boolean mMuxerStarted;
    private volatile boolean mStopRequested;
    private volatile boolean mPaused;
    /**
     * Set once the end-of-stream input buffer is queued, so it is queued only once; used only on
     * the writer thread.
     */
    private boolean mAudioEndQueued;
    /**
     * Microphone clock values in microseconds from System.nanoTime; mPausedTotalUs is the sum of
     * all finished pauses.
     */
    private long mPausedSinceUs;
    private long mPausedTotalUs;
    private Thread mWriterThread;

    public MediaMuxerWrapper(Listener listener, Handler listenerHandler, String outputPath, int audioSourceType,
                             EncoderSync encoderSync, int orientationHint, float speed, int width, int height,
                             MediaFormat videoFormat, MediaFormat audioFormat) {
        mListener = listener;
        mListenerHandler = listenerHandler;
        mOutputPath = outputPath;
        mAudioSourceType = audioSourceType;
        mEncoderSync = encoderSync;
        mOrientationHint = orientationHint;
        mSpeed = speed;
        // width and height matter only when no videoFormat is given.
        mVideoFormat = videoFormat != null ? videoFormat : RecordingParams.getVideoFormat(width, height);
        mAudioFormat = audioFormat;
    }

    @SuppressLint("MissingPermission")
    public void prepare() throws IOException {
        // The audio track is added here when audioFormat is given, because MediaMuxer accepts
        // tracks only before start.
        mMuxer = new MediaMuxer(mOutputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        mMuxer.setOrientationHint(mOrientationHint);
        if (mAudioFormat != null) {
            mAudioTrack = mMuxer.addTrack(mAudioFormat);
        }

        mVideoEncoder = MediaCodec.createEncoderByType(mVideoFormat.getString(MediaFormat.KEY_MIME));
        mVideoEncoder.configure(mVideoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input Surface has to be created after configure and before start.
        mInputSurface = mVideoEncoder.createInputSurface();
        mVideoEncoder.start();

        if (mAudioSourceType == AUDIO_MICROPHONE) {
            final int bufferSize = AudioRecord.getMinBufferSize(RecordingParams.AUDIO_SAMPLE_RATE,
                    RecordingParams.AUDIO_CHANNEL_CONFIG, RecordingParams.AUDIO_ENCODING);
            // The buffer is twice the larger of the minimum size and 4096 bytes. A minimum of 3584
            // gives 8192, and a negative error from getMinBufferSize also gives 8192.
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RecordingParams.AUDIO_SAMPLE_RATE,
                    RecordingParams.AUDIO_CHANNEL_CONFIG, RecordingParams.AUDIO_ENCODING, Math.max(bufferSize, 4096) * 2);
            final MediaFormat format = RecordingParams.getAudioFormat();
            mAudioEncoder = MediaCodec.createEncoderByType(RecordingParams.AUDIO_MIME);
            mAudioEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mAudioEncoder.start();
        }
    }

    public Surface getInputSurface() {
        return mInputSurface;
    }

    /**
     * Only the first call does anything. The microphone is started before the thread that reads
     * it.
     */
    public synchronized void startRecording() {
        if (mWriterThread != null) {
            return;
        }
        if (mAudioRecord != null) {
            mAudioRecord.startRecording();
        }
        mWriterThread = new Thread(this::writeLoop, "MediaMuxerWrapper");
        mWriterThread.start();
    }

    /**
     * Wakes the writer thread: a frame has been drawn into the input surface.
     */
    public synchronized void frameAvailableSoon() {
        // Wakes the writer from its 10 ms wait so the new frame is drained without delay.
        notifyAll();
    }

    /**
     * While paused, microphone audio is dropped and later audio is moved back by the paused time.
     */
    public synchronized void setPause(boolean pause) {
        // Repeating the current state is ignored, so a pause is not counted twice.
        if (pause == mPaused) {
            return;
        }
        final long nowUs = System.nanoTime() / 1000;
        if (pause) {
            mPausedSinceUs = nowUs;
        } else {
            // Example: pausing at 5,000,000 us and resuming at 7,000,000 us adds 2,000,000, so
            // later microphone timestamps move back by 2 s. Video and given audio samples are not
            // shifted.
            mPausedTotalUs += nowUs - mPausedSinceUs;
        }
        mPaused = pause;
    }

    public synchronized void stopRecording() {
        mStopRequested = true;
        notifyAll();
        // With no writer thread nothing else will release the encoders or muxer, so it is done
        // here, without a listener call.
        if (mWriterThread == null) {
            release();
        }
    }

    public void waitForFinish() {
        final Thread thread;
        // The thread is read under the lock but joined outside it, because the writer needs this
        // lock to wait, write and release.
        synchronized (this) {
            thread = mWriterThread;
        }
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Writes one encoded audio sample. Returns false while the file cannot take it yet (the video
     * format is not known) or when this file has no such audio track.
     */
    public boolean writeAudioSampleData(ByteBuffer data, MediaCodec.BufferInfo info) {
        synchronized (this) {
            // Holding the same lock as release means the muxer cannot be released mid-write.
            // Before the muxer starts, or after release, mMuxerStarted is false.
            if (!mMuxerStarted || mAudioTrack < 0 || mAudioFormat == null) {
                return false;
            }
            mMuxer.writeSampleData(mAudioTrack, data, scaled(info));
        }
        return true;
    }

    /**
     * Divides timestamps by the speed, and speed 1 returns the same object. Example: speed 2 turns
     * 1,000,000 us into 500,000 us, and speed 0.5 turns it into 2,000,000 us.
     */
    private MediaCodec.BufferInfo scaled(MediaCodec.BufferInfo info) {
        if (mSpeed == 1f) {
            return info;
        }
        final MediaCodec.BufferInfo out = new MediaCodec.BufferInfo();
        out.set(info.offset, info.size, (long) (info.presentationTimeUs / mSpeed), info.flags);
        return out;
    }

    private void writeLoop() {
        boolean videoDone = false;
        // With no microphone encoder there is no audio to drain, so only the video end of stream
        // counts.
        boolean audioDone = mAudioEncoder == null;
        long stopDeadline = 0;
        try {
            while (!(videoDone && audioDone)) {
                // The first pass after stopRecording sets a 2 s deadline and ends the Surface
                // input. Later passes give up once the deadline has passed, even if an end of
                // stream is missing.
                if (mStopRequested && stopDeadline == 0) {
                    stopDeadline = System.currentTimeMillis() + END_OF_STREAM_TIMEOUT_MS;
                    mVideoEncoder.signalEndOfInputStream();
                } else if (stopDeadline != 0 && System.currentTimeMillis() > stopDeadline) {
                    break;
                }
                if (!audioDone) {
                    feedMicrophone();
                    audioDone = drain(mAudioEncoder, false);
                }
                videoDone = drain(mVideoEncoder, true);
                // wait releases the lock and returns after 10 ms, or sooner on frameAvailableSoon
                // or stopRecording. Once stopping, the loop no longer waits here.
                if (!mStopRequested) {
                    synchronized (this) {
                        wait(10);
                    }
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            // Release and the listener call run on every exit, including the timeout, an
            // interrupt, or an encoder or muxer call that throws.
            release();
            if (mListener != null) {
                if (mListenerHandler != null) {
                    mListenerHandler.post(() -> mListener.onRecordingFinished(mOutputPath));
                } else {
                    mListener.onRecordingFinished(mOutputPath);
                }
            }
        }
    }

    private void feedMicrophone() {
        if (mAudioEndQueued) {
            return;
        }
        // Does not wait for an input buffer; if none is free, this pass queues nothing.
        final int index = mAudioEncoder.dequeueInputBuffer(0);
        if (index < 0) {
            return;
        }
        final ByteBuffer input = mAudioEncoder.getInputBuffer(index);
        // Once stopping, nothing is read, and an empty buffer flagged as end of stream is queued
        // instead.
        final int read = mStopRequested ? 0 : mAudioRecord.read(input, input.remaining(), AudioRecord.READ_NON_BLOCKING);
        // The timestamp is now minus the total paused time, so audio after a pause continues from
        // where it left off.
        final long ptsUs = System.nanoTime() / 1000 - mPausedTotalUs;
        if (mStopRequested) {
            mAudioEncoder.queueInputBuffer(index, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            mAudioEndQueued = true;
        } else {
            // While paused, the buffer is queued with size 0, dropping what was read. A negative
            // read (an error code) also becomes 0.
            mAudioEncoder.queueInputBuffer(index, 0, mPaused ? 0 : Math.max(read, 0), ptsUs, 0);
        }
    }

    /**
     * Moves what the encoder has ready into the muxer, adding its track when its format arrives.
     * Returns true once the encoder has reached the end of its stream.
     */
    private boolean drain(MediaCodec encoder, boolean video) {
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            // Each call waits up to 10 ms. The loop keeps taking buffers until none is ready or
            // the end of stream arrives.
            final int index = encoder.dequeueOutputBuffer(info, DRAIN_TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return false;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                synchronized (this) {
                    if (video) {
                        mVideoTrack = mMuxer.addTrack(encoder.getOutputFormat());
                    } else {
                        mAudioTrack = mMuxer.addTrack(encoder.getOutputFormat());
                    }
                    // The muxer starts when video has a track and audio either has one or does not
                    // exist. With given audio, the track from prepare counts, so start follows the
                    // video format.
                    if (mVideoTrack >= 0 && (mAudioTrack >= 0 || (mAudioEncoder == null && mAudioFormat == null))) {
                        mMuxer.start();
                        mMuxerStarted = true;
                    }
                }
            } else if (index >= 0) {
                final ByteBuffer data = encoder.getOutputBuffer(index);
                final boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                // Codec config buffers are skipped, since the format added as the track carries
                // that data. Samples output before the muxer started are dropped.
                if (data != null && info.size > 0 && !config && mMuxerStarted) {
                    synchronized (this) {
                        mMuxer.writeSampleData(video ? mVideoTrack : mAudioTrack, data, scaled(info));
                    }
                    // Reported after each video sample written to the muxer.
                    if (video && mEncoderSync != null) {
                        mEncoderSync.setEncoderReady();
                    }
                }
                // Every output buffer goes back to the encoder, written or not.
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return true;
                }
            }
        }
    }

    /**
     * A second call finds every field null and does nothing. Clearing mMuxerStarted makes
     * writeAudioSampleData return false afterwards.
     */
    private synchronized void release() {
        if (mAudioRecord != null) {
            mAudioRecord.stop();
            mAudioRecord.release();
            mAudioRecord = null;
        }
        for (MediaCodec codec : new MediaCodec[]{mVideoEncoder, mAudioEncoder}) {
            if (codec != null) {
                codec.stop();
                codec.release();
            }
        }
        mVideoEncoder = null;
        mAudioEncoder = null;
        if (mMuxer != null) {
            // A muxer that never started throws on stop, so stop is called only after a start.
            if (mMuxerStarted) {
                try {
                    mMuxer.stop();
                } catch (IllegalStateException e) {
                    // No sample was written; the muxer is still released below.
                }
            }
            mMuxer.release();
            mMuxer = null;
        }
        mMuxerStarted = false;
    }
}
