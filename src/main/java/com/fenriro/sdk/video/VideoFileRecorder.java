/*
 * Records rendered frames into a video file through a MediaMuxerWrapper whose input surface is
 * wrapped in an EGL WindowSurface. The order of calls matters: startRecording only stores the
 * output file and sets the state to IN_PROGRESS. The renderer thread must then call
 * initializeMuxerAndSurface to build the muxer and the surface. After that, each frameAvailable
 * call starts the muxer once, stamps the frame with a pause-adjusted time and signals the encoder.
 * When an audio provider supplies both a format and data, queued audio samples are written
 * alongside the frames and an EncoderSync paces audio and video. Pause and resume add the paused
 * time to mRecordSkipTime, and stop releases the muxer and the surface.
 */
package com.fenriro.sdk.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Pair;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.encoding.MediaMuxerWrapperExternalAudio;
import com.fenriro.sdk.encoding.sync.EncoderSync;
import com.fenriro.sdk.internal.encoding.MediaMuxerWrapper;
import com.fenriro.sdk.internal.encoding.RecordingParams;
import com.fenriro.sdk.internal.gl.EglCore;
import com.fenriro.sdk.internal.gl.WindowSurface;
import com.fenriro.sdk.player.VerifyCloseable;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

/**
 * Save incoming frames onto video output file.
 *
 * mAudioDataProvider == null: No external audio will be recorded to output file.
 *                  @recordAudioFromMicrophone(true): Audio from microphone will be recorded
 *                  @recordAudioFromMicrophone(false): video only recording
 * mAudioDataProvider != null: Audio from mAudioDataProvider will be recorded into output file.
 */

public class VideoFileRecorder extends VerifyCloseable implements IVideoRecorder {

    /**
     * Receives each state change synchronously, on whichever thread made the change, often while
     * this recorder's lock is held.
     */
    public interface IRecordingStateChangedListener {
        void onStateChanged(RecordingState recordingState);
    }
    private File mOutputFile;

    private MediaMuxerWrapper mMuxer;
    private EncoderSync mEncoderSync = null;
    private IRecordingStateChangedListener mRecordingStateChangedListener;
    /**
     * Moves from STOPPED to IN_PROGRESS in startRecording, between IN_PROGRESS and PAUSED in pause
     * and resume, and back to STOPPED in stopRecording or after a failed prepare.
     */
    private RecordingState mRecordingState = RecordingState.STOPPED;

    /**
     * Defers the muxer start to the first frameAvailable call after a prepared muxer exists;
     * stopRecording clears it so a pending start cannot fire.
     */
    private boolean mNeedToStartRecording = false;
    private boolean mRecordAudio = false;

    private WindowSurface mFrameRenderingSurface;

    /**
     * Total paused time, subtracted from every frame timestamp and audio cutoff; for example,
     * pausing at 10 s and resuming at 13 s gives 3 s, so a frame at 15 s is stamped 12 s.
     */
    private long mRecordSkipTime; // Nano sec
    private long mRecordPauseTimeStamp; // Nano sec

    private IAudioDataProvider mAudioDataProvider; /** audio data provider for external audio recording. */
    /**
     * Encoded audio samples taken from the provider and consumed from the head in frameAvailable;
     * null when no external audio is used.
     */
    private LinkedList<Pair<MediaCodec.BufferInfo, ByteBuffer>> mAudioData;

    public VideoFileRecorder() {
        super("VideoFileRecorder");
    }

    public VideoFileRecorder(String name) {
        super(name);
    }

    /**
     * Copies the fields to locals so the callback sees one consistent state and listener, even if
     * they are reassigned meanwhile.
     */
    private void onRecordingStateChanged() {

        final RecordingState curState = mRecordingState;
        final IRecordingStateChangedListener outListener = mRecordingStateChangedListener;
        if (outListener != null) {
            outListener.onStateChanged(curState);
        }
    }

    private void prepareVideoRecorder(@NonNull Size videoSize) {
        try {
            mRecordSkipTime = 0;
            mRecordPauseTimeStamp = 0;

            final MediaFormat videoFormat = RecordingParams.getVideoFormat(videoSize.getWidth(), videoSize.getHeight());

            // External audio is chosen only when the provider returns a non-null format and
            // non-null data; otherwise recordAudioFromMicrophone picks between microphone audio
            // and none.
            final boolean hasExternalAudio = mAudioDataProvider != null
                    && mAudioDataProvider.getAudioFormat() != null
                    && mAudioDataProvider.getAudioData() != null;

            final MediaMuxerWrapper muxer;
            if (hasExternalAudio) {
                mEncoderSync = new EncoderSync();

                // init with external audio
                muxer = new MediaMuxerWrapperExternalAudio(
                        null,
                        null,
                        mOutputFile.getPath(),
                        mEncoderSync,
                        0,
                        1.0f,
                        videoSize.getWidth(),
                        videoSize.getHeight(),
                        videoFormat,
                        mAudioDataProvider.getAudioFormat()
                );
                mAudioData = mAudioDataProvider.getAudioData();
            } else {
                mEncoderSync = null;
                // init with audio from microphone or without audio
                int audioSourceType = mRecordAudio ? MediaMuxerWrapper.AUDIO_MICROPHONE : MediaMuxerWrapper.AUDIO_NONE;
                muxer = new MediaMuxerWrapper(
                    null,
                    null,
                    mOutputFile.getPath(),
                    audioSourceType,
                    null,
                    0,
                    1.f,
                    videoSize.getWidth(),
                    videoSize.getHeight(),
                    videoFormat,
                    null
                );
                mAudioData = null;
            }

            // The muxer is prepared before it is published to mMuxer, so frameAvailable never sees
            // an unprepared muxer.
            muxer.prepare();
            mMuxer = muxer;
        } catch (final IOException ioe) {
            ioe.getMessage();
            // On failure mMuxer keeps its previous value and the recording falls back to STOPPED
            // with a listener notification.
            mNeedToStartRecording = false;
            mRecordingState = RecordingState.STOPPED;
            onRecordingStateChanged();
        }
    }

    @Override
    public void close() {
        // Stops and waits for the muxer to finish writing before the base class closes.
        stopRecordingAndWaitForFinish();
        super.close();
    }

    public void frameAvailable(long timestampNanos) {

        if (mNeedToStartRecording) {
            MediaMuxerWrapper tmpMuxer = mMuxer;

            if (tmpMuxer != null) {
                tmpMuxer.startRecording();
                mNeedToStartRecording = false;
            }
        }

        MediaMuxerWrapper muxer = mMuxer;

        if (muxer == null) {
            return;
        } else if (mRecordingState != RecordingState.IN_PROGRESS) {
            return;
        }

        if (mEncoderSync != null) {
            mEncoderSync.setEncodingStarted();
        }

        // stopRecording is synchronized and releases the surface, so this lock keeps the surface
        // from being released while the frame is stamped and made current.
        synchronized (this) {
            final WindowSurface surface = mFrameRenderingSurface;
            if (surface == null) {
                return;
            }
            surface.setPresentationTime(timestampNanos - mRecordSkipTime);
            surface.makeCurrent();
        }

        // mMuxer is read again because stopRecording may have cleared it after the lock was
        // released.
        muxer = mMuxer;
        if (muxer != null) {
            muxer.frameAvailableSoon();

            if (mEncoderSync != null) {
                // check if any audio data available

                final long timeuSec = TimeUnit.NANOSECONDS.toMicros(timestampNanos - mRecordSkipTime);

                // Writes queued samples in order. It stops after writing the first sample at or
                // past the frame time, when the queue is empty, or when the muxer refuses a
                // sample, which then stays queued for the next frame. Example: with a frame at
                // 40000 µs and samples at 20000, 30000 and 45000, all three are written.
                for (;;) {
                    Pair<MediaCodec.BufferInfo, ByteBuffer> firstElement = mAudioData.peekFirst();

                    if (firstElement == null) {
                        break;
                    }

                    MediaCodec.BufferInfo audioInfo = firstElement.first;
                    ByteBuffer audioData = firstElement.second;
                    final long audioTimeuSec = audioInfo.presentationTimeUs;

                    // The cast holds because mEncoderSync is non-null only when the external-audio
                    // muxer was built.
                    if (((MediaMuxerWrapperExternalAudio) muxer).writeAudioSampleData(audioData, audioInfo)) {
                        mAudioData.removeFirst();

                        if (audioTimeuSec >= timeuSec) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
                
                mEncoderSync.setAudioEncoded();
                mEncoderSync.waitForEncodingReady();
            }
        }
    }

    @Override
    public RecordingState getRecordingState() {
        return mRecordingState;
    }

    public WindowSurface getRenderingSurface() {
        return mFrameRenderingSurface;
    }

    /** @brief Update visual size with which images will be rendered to {@link com.fenriro.sdk.internal.gl.WindowSurface}
     *
     * Can be called when encoder is initialized or will be initialized.
     *
     * @param videoSize       Visual width and height.
     */

    public synchronized void initializeMuxerAndSurface(@NonNull EglCore eglCore, @NonNull Size videoSize) {
        // Should perform in renderer thread
        if (mRecordingState == RecordingState.STOPPED) {
            return;
        }

        // Runs under the lock, so frames cannot use the surface while it is being replaced.
        prepareVideoRecorder(videoSize);

        MediaMuxerWrapper muxer = mMuxer;

        if (muxer == null) {
            return;
        }
        // Rendering into this surface feeds the muxer's video encoder.
        mFrameRenderingSurface = new WindowSurface(eglCore, muxer.getInputSurface(), true);
        mFrameRenderingSurface.makeCurrent();

        // Marks the encoder ready only in external-audio mode, where frameAvailable waits on
        // EncoderSync.
        if (mEncoderSync != null) {
            mEncoderSync.setEncoderReady();
        }
    }

    @Override
    public synchronized void pauseRecording() {
        RecordingState recordingState = getRecordingState();

        // Only an IN_PROGRESS recording can be paused.
        if (recordingState != RecordingState.STOPPED && recordingState == RecordingState.IN_PROGRESS) {
            final MediaMuxerWrapper muxer = mMuxer;
            if (muxer != null) {
                muxer.setPause(true);
            }
            mRecordingState = RecordingState.PAUSED;
            onRecordingStateChanged();
            // resumeRecording uses this time to measure how long the recording was paused.
            mRecordPauseTimeStamp = System.nanoTime();
        }
    }

    /**
     * Applies at the next initializeMuxerAndSurface call, and only when no external audio provider
     * qualifies.
     */
    public void recordAudioFromMicrophone(boolean record) {
        mRecordAudio = record;
    }

    @Override
    public synchronized void resumeRecording() {
        RecordingState recordingState = getRecordingState();

        if (recordingState != RecordingState.STOPPED && recordingState == RecordingState.PAUSED) {
            final MediaMuxerWrapper muxer = mMuxer;
            if (muxer != null) {
                muxer.setPause(false);
            }
            mRecordingState = RecordingState.IN_PROGRESS;
            onRecordingStateChanged();
            mRecordSkipTime += (System.nanoTime() - mRecordPauseTimeStamp);
        }
    }

    public void setRecordingStateChangedListener(@Nullable IRecordingStateChangedListener recordingStateChangedListener) {

        mRecordingStateChangedListener = recordingStateChangedListener;
    }

    @Override
    public void startRecording(@NonNull File output) {
        startRecording(output, null);
    }

    @Override
    public synchronized void startRecording(@NonNull File output, @Nullable IAudioDataProvider audioDataProvider) {
        // Ignored unless the recording is STOPPED.
        if (mRecordingState == RecordingState.STOPPED) {
            mNeedToStartRecording = true;
            mOutputFile = output;
            mRecordingState = RecordingState.IN_PROGRESS;
            mAudioDataProvider = audioDataProvider;
            onRecordingStateChanged();
        }
    }

    @Override
    public synchronized void stopRecording() {
        mNeedToStartRecording = false;
        RecordingState recordingState = getRecordingState();

        if (recordingState != RecordingState.STOPPED) {
            mRecordingState = RecordingState.STOPPED;
            MediaMuxerWrapper muxer = mMuxer;
            if (muxer != null) {
                muxer.stopRecording();
                // The surface is released after the listener is told about the stop.
                mMuxer = null;
            }
            onRecordingStateChanged();
            final WindowSurface surface = mFrameRenderingSurface;
            mFrameRenderingSurface = null;
            if (surface != null) {
                surface.release();
            }
        }
    }

    @Override
    public synchronized void stopRecordingAndWaitForFinish() {
        // Captures the muxer before stopRecording nulls mMuxer, so the wait can still target it.
        MediaMuxerWrapper muxer = mMuxer;

        if (getRecordingState() != RecordingState.STOPPED) {
            stopRecording();
        }

        if (muxer != null) {
            muxer.waitForFinish();
        }
    }
}
