package com.fenriro.android.sdk.camera;

import android.annotation.SuppressLint;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.net.Uri;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.encoding.AudioDataSender;
import com.fenriro.sdk.core.encoding.AudioEncodeData;
import com.fenriro.sdk.core.encoding.AudioEncodeSourceParams;
import com.fenriro.sdk.core.encoding.AudioEncoderThread;
import com.fenriro.sdk.core.encoding.AudioEncoderThreadFactory;
import com.fenriro.sdk.core.encoding.EncoderAudioSenderThreadFactory;
import com.fenriro.sdk.core.encoding.MediaMuxerWrapper;
import com.fenriro.sdk.core.ext.SdkLogger;
import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.gl.WindowSurface;
import com.fenriro.sdk.core.domain.Rational;
import com.fenriro.sdk.core.media.RecordingParams;
import com.fenriro.sdk.core.media.SimpleAudioSamplesHolder;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * One recording of the camera screen into an mp4 file. It is prepared on the session thread, then
 * the render thread draws each frame into its encoder surface: start() once per frame,
 * advance() to make the surface current, getTimestamp() to stamp and send the frame. Sound is the
 * mix of the picture-in-picture playback (sent through getPlaybackSource()) and the microphone.
 */
class RecordingSession {
    private static final String TAG = "RecordingSession";

    private final File file;
    private final float speed;
    private final RenderHandler renderHandler;
    private final FrameWriter frameWriter;
    private final Size size;
    private final List<AudioEncodeSourceParams> audioSources = new ArrayList<>();
    @Nullable
    private final AudioEncodeSourceParams.Mic mic;
    private final boolean useHevcIfPossible;

    private volatile MediaMuxerWrapper muxer;
    private volatile AudioEncoderThread audioThread;
    private WindowSurface surface;
    private Thread micThread;
    @Nullable
    private AcousticEchoCanceler echoCanceler;
    private volatile boolean micRunning;
    private long startNanos = -1;
    private long lastFrameNanos;

    RecordingSession(String path, float speed, RenderHandler renderHandler, FrameWriter frameWriter, Size size,
                     List<AudioEncodeSourceParams> playbackAudio, List<AudioEncodeSourceParams> micAudio,
                     boolean useHevcIfPossible) {
        this.file = new File(path);
        this.speed = speed;
        this.renderHandler = renderHandler;
        this.frameWriter = frameWriter;
        this.size = size;
        audioSources.addAll(playbackAudio);
        audioSources.addAll(micAudio);
        this.mic = micAudio.isEmpty() ? null : (AudioEncodeSourceParams.Mic) micAudio.get(0);
        this.useHevcIfPossible = useHevcIfPossible;
    }

    /**
     * Runs on the session thread: creates the file and its encoders, then hands the session to the
     * render thread. A failure leaves the session unprepared, so its first frame ends the recording.
     */
    void prepare() {
        try {
            final AudioEncoderThreadFactory factory = new EncoderAudioSenderThreadFactory(audioSources);
            final MediaMuxerWrapper wrapper = new MediaMuxerWrapper(
                    null,
                    (encoder, listener) -> audioThread = factory.startAndGet(encoder, listener),
                    file.getPath(),
                    new AudioEncodeData(audioSources, Uri.EMPTY),
                    null,
                    0L,
                    speed,
                    RecordingParams.prepareVideoFormatForRecording(useHevcIfPossible, size, 30f),
                    size,
                    useHevcIfPossible
            );
            wrapper.prepare();
            muxer = wrapper;
        } catch (Exception e) {
            SdkLogger.INSTANCE.error(TAG, "Cannot prepare recording to " + file, e);
        }
        renderHandler.setSourceParams(this);
    }

    /**
     * Starts the encoders at the first frame; later calls do nothing.
     *
     * @throws IllegalStateException when the session could not be prepared
     */
    void start() {
        if (muxer == null) {
            throw new IllegalStateException("Recording to " + file + " is not prepared");
        }
        if (startNanos < 0) {
            muxer.startRecording();
            startMicrophone();
            startNanos = System.nanoTime();
            frameWriter.recordingStarted();
        }
    }

    /**
     * Makes the encoder surface current, for the frame to be drawn into it.
     */
    boolean advance(EglCore eglCore, long frameTimeNanos) {
        if (surface == null) {
            surface = new WindowSurface(eglCore, muxer.getInputSurface(), false);
        }
        surface.makeCurrent();
        return true;
    }

    @Nullable
    AudioDataSender getPlaybackSource() {
        final AudioEncoderThread thread = audioThread;
        return thread != null ? thread.getSender() : null;
    }

    /**
     * Stamps the drawn frame, sends it to the encoder and returns how long the recording plays so
     * far, in nanoseconds (slower when recorded at speed above 1).
     */
    long getTimestamp(long frameTimeNanos) {
        final long elapsed = System.nanoTime() - startNanos;
        surface.setPresentationTime(elapsed);
        surface.swapBuffers();
        muxer.frameAvailableSoon();
        lastFrameNanos = elapsed;
        return (long) (elapsed / speed);
    }

    /**
     * Ends the recording: the file is completed on the session's own thread, then the render
     * thread and the FrameWriter are told.
     */
    void finish() {
        final MediaMuxerWrapper wrapper = muxer;
        if (wrapper == null) {
            return;
        }
        micRunning = false;
        wrapper.stopRecording();
        final long durationMs = (long) (lastFrameNanos / speed / 1_000_000L);
        new Thread(() -> {
            Throwable error = null;
            try {
                joinMicrophone();
                wrapper.waitForFinish();
            } catch (Exception e) {
                error = e;
            }
            renderHandler.onMediaEncodingCompleted(file, durationMs, error);
            frameWriter.finishRecording(new VideoRecordingResult(file, durationMs, !audioSources.isEmpty()));
        }, "RecordingSessionFinish").start();
    }

    /**
     * Releases the encoder surface; called on the render thread.
     */
    void release() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @SuppressLint("MissingPermission")
    private void startMicrophone() {
        if (mic == null) {
            return;
        }
        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(RecordingParams.audioSampleRate,
                RecordingParams.channelConfig, RecordingParams.audioFormatEncoding), 4096);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, RecordingParams.audioSampleRate,
                RecordingParams.channelConfig, RecordingParams.audioFormatEncoding, bufferSize * 2);
        if (mic.getEnableEchoCanceler() && AcousticEchoCanceler.isAvailable()) {
            final AcousticEchoCanceler canceler = AcousticEchoCanceler.create(record.getAudioSessionId());
            if (canceler != null) {
                canceler.setEnabled(true);
                echoCanceler = canceler;
            }
        }
        micRunning = true;
        micThread = new Thread(() -> readMicrophone(record, bufferSize), "RecordingSessionMic");
        micThread.start();
    }

    /**
     * Sends the microphone's samples, stamped with their position in the recording.
     */
    private void readMicrophone(@NonNull AudioRecord record, int bufferSize) {
        record.startRecording();
        long readBytes = 0;
        while (micRunning) {
            final ByteBuffer buffer = ByteBuffer.allocateDirect(bufferSize);
            final int read = record.read(buffer, bufferSize);
            final AudioDataSender sender = getPlaybackSource();
            if (read > 0 && sender != null) {
                buffer.limit(read);
                final long timestampNanos = RecordingParams.audioBufferPosition2TimeNanoSec((int) readBytes);
                sender.sendAudioData(mic.getId(), new SimpleAudioSamplesHolder(new Rational(timestampNanos, 1_000_000_000L), buffer));
                readBytes += read;
            }
        }
        record.stop();
        if (echoCanceler != null) {
            echoCanceler.release();
            echoCanceler = null;
        }
        record.release();
    }

    private void joinMicrophone() throws InterruptedException {
        if (micThread != null) {
            micThread.join();
        }
    }
}
