/*
 * Decodes a video file on a background thread and feeds its frames into a video frame processor it
 * owns, while exposing the file's audio track to consumers. processVideoFile first stops any
 * earlier run. On a new thread it then extracts the whole audio stream and format, and afterwards
 * pulls video frames one at a time, pushing each into the processor and reporting progress through
 * IVideoFrameStatus. stopProcessing sets a volatile flag that is checked between frames, clears
 * the audio fields and shuts the thread down. The extraction task writes the timestamp and audio
 * fields that the getters read.
 */
package com.fenriro.sdk.input;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.effect_player.FrameProcessor;
import com.fenriro.sdk.effect_player.ProcessorConfiguration;
import com.fenriro.sdk.internal.threads.SimpleThread;
import com.fenriro.sdk.types.FrameData;
import com.fenriro.sdk.types.FullImageData;
import com.fenriro.sdk.video.AudioExtractor;
import com.fenriro.sdk.video.IAudioDataProvider;
import com.fenriro.sdk.video.VideoExtractor;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class VideoInput implements IInput, IAudioDataProvider {
    /**
     * Every callback is invoked from inside the task given to the extractor thread's runAsync.
     */
    public interface IVideoFrameStatus {
        /**
         * Called on any error: IO, memory, etc.
         */
        void onError(@NonNull Throwable error);

        /**
         * Called when new frame is proceed.
         */
        void onFrame();

        /**
         * Called when video is processed.
         */
        void onFinish();

        /**
         * Called when first frame is proceed.
         */
        void onStart();
    }

    private long mTimestamp = 0;
    /**
     * Written by stopProcessing and read by the extraction loop in the other task. It is volatile
     * so the loop sees a stop request before its next frame.
     */
    private volatile boolean mStopRequired;

    private SimpleThread mThread;

    @Nullable
    private MediaFormat mAudioFormat = null;

    /**
     * Holds the complete audio stream, extracted before any video frame is pushed. It is null
     * before extraction, after the run ends and after stopProcessing.
     */
    @Nullable
    private LinkedList<Pair<MediaCodec.BufferInfo, ByteBuffer>> mAudioData = null;
    @NonNull
    private final FrameProcessor mFrameProcessor;

    public VideoInput() {
        ProcessorConfiguration config = Objects.requireNonNull(ProcessorConfiguration.create());
        config.setUseOfflineMode(false);
        config.setUseFutureFilter(false);
        config.setUseFutureInterpolate(false);

        mFrameProcessor = Objects.requireNonNull(FrameProcessor.createVideoProcessor(config));
    }


    @Override
    public void attach() {

    }

    @Override
    public void detach() {

    }

    @Override
    @NonNull
    public FrameProcessor frameProcessor() {
        return mFrameProcessor;
    }

    @Override
    @Nullable
    public LinkedList<Pair<MediaCodec.BufferInfo, ByteBuffer>> getAudioData() {
        return mAudioData;
    }

    @Override
    @Nullable
    public MediaFormat getAudioFormat() {
        return mAudioFormat;
    }

    @Override
    public long getFrameTimeNanos() {
        return mTimestamp;
    }

    /**
     * Synchronized with stopProcessing, so starting a new file and stopping cannot interleave. The
     * earlier run is stopped and its thread shut down before the new thread is created.
     */
    public synchronized void processVideoFile(@NonNull File videoFile, @NonNull IVideoFrameStatus status) {
        stopProcessing();
        // Cleared here, because the stopProcessing call above left it set.
        mStopRequired = false;
        mThread = new SimpleThread("VideoInputExtractorThread");
        mThread.startAndGetHandler();
        mThread.runAsync(() -> {
            // An audio failure is reported through onError but does not stop the run, which goes
            // on to extract video frames with whatever audio fields were set before the failure.
            try (AudioExtractor audioExtractor = new AudioExtractor(videoFile.getAbsolutePath())){
                mAudioFormat = audioExtractor.getMediaFormat();
                mAudioData = audioExtractor.extractAudioStream();
            } catch (Throwable e) {
                status.onError(e);
            }

            VideoExtractor.IVideoFrameCallback callback = new VideoExtractor.IVideoFrameCallback() {
                boolean mStarted = false;
                // Starts true so that a finish before any frame stays silent. onStart fires, and
                // onFinish becomes possible, only once the first frame has arrived.
                boolean mFinished = true;

                @Override
                public void onError(Throwable error) {
                    status.onError(error);
                }

                @Override
                public void onFinish() {
                    // The finally block below always calls this. The flag limits status.onFinish
                    // to at most one call per run, whatever else triggers it.
                    if (!mFinished) {
                        status.onFinish();
                        mFinished = true;
                    }
                }

                @Override
                public void onFrame(@NonNull FullImageData frame, long timestampUs) {
                    // Microseconds are converted to nanoseconds, e.g. 33366 µs becomes 33,366,000
                    // ns. The value is stored before the push, so getFrameTimeNanos already
                    // reports this frame while it is being processed.
                    mTimestamp = TimeUnit.MICROSECONDS.toNanos(timestampUs);
                    if (!mStarted) {
                        status.onStart();
                        mFinished = false;
                        mStarted = true;
                    }

                    var frameData = Objects.requireNonNull(FrameData.create());
                    frameData.addFullImg(frame);
                    frameData.addTimestampUs(timestampUs);
                    // The microsecond timestamp also serves as the frame number here.
                    frameData.addFrameNumber(timestampUs);
                    mFrameProcessor.push(frameData);

                    status.onFrame();
                }
            };

            try (VideoExtractor videoExtractor = new VideoExtractor(videoFile.getAbsolutePath(), callback)){
                // The stop flag is checked only between frames, so a frame that is already being
                // extracted completes before the loop exits.
                while (!mStopRequired && videoExtractor.hasNextFrame()) {
                    videoExtractor.extractNextFrame();
                }
            } catch (Throwable e) {
                status.onError(e);
            } finally {
                // Runs on success, error and stop alike. status.onFinish fires only if at least
                // one frame was delivered, and the audio fields are then cleared.
                callback.onFinish();
                mAudioFormat = null;
                mAudioData = null;
            }
        });
    }

    /**
     * Also works when no run was started: mThread is null, so only the flag and the audio fields
     * change, and processVideoFile clears the flag again later.
     */
    public synchronized void stopProcessing() {
        mStopRequired = true;
        mAudioFormat = null;
        mAudioData = null;
        if(mThread != null) {
            // Runs an empty task on the extractor thread and waits for it, then sends shutdown to
            // the thread's handler. The reference is dropped so that a second call skips this
            // block.
            mThread.runAndWaitForFinish(()->{ });
            mThread.getHandler().sendShutdown();
            mThread = null;
        }
    }
}
