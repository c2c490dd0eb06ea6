/*
 * Plays a list of media URIs back to back through one ExoPlayer as a picture-in-picture source,
 * exposing decoded video as an external GL texture and passing decoded audio on to an
 * AudioDataSender. init() creates the GL bundle and the player once, points the player's video at
 * the bundle's Surface, and routes its audio through a tee sink into sendAudioData. Inputs given
 * before a player exists are kept in mInputs and applied by init() or play(). update() hands out
 * the draw data the bundle builds once both a first frame and a video size have arrived. The
 * sink's flush decides whether audio is forwarded, and play() sets the start time that each
 * forwarded buffer advances.
 */
package com.fenriro.sdk.ve.pip;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Size;
import android.view.Surface;

import com.fenriro.sdk.core.domain.Rational;
import com.fenriro.sdk.core.encoding.AudioDataSender;
import com.fenriro.sdk.core.encoding.AudioEncodeSourceParams;
import com.fenriro.sdk.core.ext.CoreTimeUtils;
import com.fenriro.sdk.core.ext.SdkLogger;
import com.fenriro.sdk.core.gl.BnBGLUtils;
import com.fenriro.sdk.core.media.RecordingParams;
import com.fenriro.sdk.core.media.ReleasableObject;
import com.fenriro.sdk.core.media.SimpleAudioSamplesHolder;
import com.fenriro.sdk.core.pip.PictureInPictureDrawData;
import com.fenriro.sdk.core.pip.PictureInPictureSource;
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams;
import com.fenriro.sdk.core.pip.params.PiPParamsSourceType;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.TeeAudioProcessor;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ExoPlayerPiPSource implements PictureInPictureSource {
    public static final String TAG = "ExoPlayerPiPSource";
    private final Context mContext;
    /**
     * One params object for the life of the source: its id tags every sent buffer, and
     * getAudioEncodeParams returns it only while mShouldSendAudio holds.
     */
    private final AudioEncodeSourceParams mAudioEncodeSourceParams = new AudioEncodeSourceParams.BufferAudio();
    private GLDrawBundle mGLDrawBundle;
    private boolean mShouldSendAudio = false;
    private AudioDataSender mAudioDataSender;
    /**
     * Presentation time in nanoseconds of the next forwarded audio buffer; play() sets it and
     * sendAudioData adds each buffer's duration.
     */
    private long mTimeNs;

    private ExoPlayer mPlayerVideo;

    /**
     * Starts as an empty list, not null, so the first init() prepares the player with no sources;
     * it is set to null once consumed so the inputs are not prepared twice.
     */
    private List<PictureInPictureSourceParams> mInputs = Collections.emptyList();

    public ExoPlayerPiPSource(Context context) {
        this.mContext = context;
    }

    @Override
    public void init() {
        SdkLogger.INSTANCE.debug(TAG, "Init");

        // On a repeated init() the bundle is kept and only its first-frame flag is cleared, so
        // draw data is built again from the next frame.
        if (mGLDrawBundle == null) {
            mGLDrawBundle = new GLDrawBundle();
        } else {
            mGLDrawBundle.reset();
        }

        if (mPlayerVideo == null) {
            AudioListenerRendererFactory audioListenerRendererFactory = new AudioListenerRendererFactory(mContext, new TeeAudioProcessor.AudioBufferSink() {
                // Treated as stereo until flush reports the real channel count.
                private int mChannelCount = 2;

                @Override
                public void flush(int sampleRate, int channelCount, int encoding) {
                    // Audio is forwarded only when it is 16-bit PCM at the recording sample
                    // rate. Otherwise getAudioEncodeParams() returns null and buffers are dropped.
                    mShouldSendAudio = (encoding == C.ENCODING_PCM_16BIT && sampleRate == RecordingParams.getAudioSampleRate());
                    mChannelCount = channelCount;
                }

                @Override
                public void handleBuffer(ByteBuffer byteBuffer) {
                    // Called with the player's decoded audio; sendAudioData drops it unless a
                    // sender is set and flush accepted the format.
                    sendAudioData(byteBuffer, mChannelCount);
                }
            });

            final DefaultTrackSelector trackSelector = new DefaultTrackSelector(mContext, new AdaptiveTrackSelection.Factory());
            final ExoPlayer.Builder builder = new ExoPlayer.Builder(mContext, audioListenerRendererFactory);
            builder.setTrackSelector(trackSelector);

            mPlayerVideo = builder.build();
            // Must come after build(): the player then renders into the bundle's Surface and
            // reports size changes to it.
            mGLDrawBundle.setupPlayer(mPlayerVideo);
        }

        // Applies inputs that input() stored before the player existed; clearing mInputs stops
        // play() from preparing them again.
        final List<PictureInPictureSourceParams> inputs = mInputs;
        if (inputs != null) {
            preparePlayerWithInputs(inputs);
            mInputs = null;
        }
    }

    @NotNull
    private ConcatenatingMediaSource buildMediaSource(List<PictureInPictureSourceParams> params) {
        final DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mContext,
                Util.getUserAgent(mContext, "fenriro"));
        final ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
        // Atomic, so the concatenated items count as one item for repeating and shuffling.
        final ConcatenatingMediaSource concatenatingMediaSource = new ConcatenatingMediaSource(true);
        for (PictureInPictureSourceParams pictureInPictureSourceParams : params) {
            // Each URI becomes one progressive source, in list order.
            final MediaSource mediaSource = mediaSourceFactory.createMediaSource(MediaItem.fromUri(pictureInPictureSourceParams.getUri()));
            concatenatingMediaSource.addMediaSource(mediaSource);
        }
        return concatenatingMediaSource;
    }

    /**
     * Returns a new direct buffer of interleaved stereo samples; a channel count of 2 is copied as
     * is, any other count is read as mono, e.g. 1024 mono bytes (512 samples) become 2048 bytes.
     */
    private ByteBuffer getAudioBuffer(ByteBuffer recordBuffer, int channel) {
        // Reading starts at byte 0 whatever position the sink left.
        recordBuffer.rewind();
        ByteBuffer audioCopyBuffer;
        if (channel == 2) {
            audioCopyBuffer = ByteBuffer.allocateDirect(recordBuffer.limit());
            audioCopyBuffer.put(recordBuffer);
        } else {
            // Mono input: duplicate each sample into both stereo channels
            audioCopyBuffer = ByteBuffer.allocateDirect(recordBuffer.limit() * 2);
            while (recordBuffer.hasRemaining()) {
                final short sample = recordBuffer.getShort();
                audioCopyBuffer.putShort(sample);
                audioCopyBuffer.putShort(sample);
            }
        }
        // put() left the position at the end, so it is rewound for the reader, with native byte
        // order set first.
        audioCopyBuffer.order(ByteOrder.nativeOrder()).rewind();
        // Copying consumed the source, so its position goes back to 0.
        recordBuffer.rewind();
        return audioCopyBuffer;
    }

    @Override
    public void input(List<PictureInPictureSourceParams> list) {
        SdkLogger.INSTANCE.debug(TAG, "input = " + list);
        // Without a player the list is only stored; init() or play() applies it later.
        if (mPlayerVideo != null) {
            preparePlayerWithInputs(list);
        } else {
            mInputs = list;
        }
    }

    private void preparePlayerWithInputs(List<PictureInPictureSourceParams> list) {
        final ConcatenatingMediaSource concatenatingMediaSource = buildMediaSource(list);
        mPlayerVideo.setMediaSource(concatenatingMediaSource);
        // Volume comes only from the first input, clamped to [0, 1]: 1.5 gives 1 and -0.2 gives 0;
        // an empty list keeps 1.
        float volume = 1.f;
        if (list.size() != 0) {
            volume = Math.max(0, Math.min(1.f, list.get(0).getPlaybackVolume()));
        }
        SdkLogger.INSTANCE.debug(TAG, "Prepare player: volume = " + volume + ", inputs = " + list);
        this.setVolume(volume);
        mPlayerVideo.prepare();
    }

    @Override
    public PiPParamsSourceType getType() {
        return PiPParamsSourceType.EXTRA;
    }

    @Override
    public boolean isReadyToPlay() {
        return true;
    }

    @Override
    public void prepareToPlay() {
        // nothing
    }

    @Override
    public void play(AudioDataSender audioDataSender, long nowNanoTime) {
        SdkLogger.INSTANCE.debug(TAG, "play");
        // Audio that arrives before the first play() is dropped, because mAudioDataSender is still
        // null.
        mAudioDataSender = audioDataSender;
        mTimeNs = nowNanoTime;
        if (mPlayerVideo != null) {
            final List<PictureInPictureSourceParams> inputs = mInputs;
            if (inputs != null) {
                preparePlayerWithInputs(inputs);
                mInputs = null;
            }
            mPlayerVideo.setPlayWhenReady(true);
        }
    }

    @Override
    public AudioEncodeSourceParams getAudioEncodeParams() {
        // Non-null only after the sink's flush saw 16-bit PCM at the recording sample rate.
        return mShouldSendAudio ? mAudioEncodeSourceParams : null;
    }

    @Override
    public PictureInPictureDrawData update(long nowNanoTime) {
        if (mGLDrawBundle != null) {
            // Stays null until the bundle has seen both a first frame and a video size.
            return mGLDrawBundle.mDrawData;
        } else {
            return null;
        }
    }

    @Override
    public void onUpdateFinished() {
        // nothing
    }

    @Override
    public void seekTo(long positionMs) {
        if (mPlayerVideo != null) {
            // The position wraps into the playlist duration: 25000 ms in a 10000 ms playlist seeks
            // to 5000 ms.
            final long duration = mPlayerVideo.getDuration();
            mPlayerVideo.seekTo(positionMs % duration);
        }
    }

    @Override
    public void stop() {
        SdkLogger.INSTANCE.debug(TAG, "Stop");
        if (mPlayerVideo != null) {
            // Only pauses; the player and its position are kept, so a later play() resumes.
            mPlayerVideo.pause();
        }
    }

    @Override
    public void release() {
        if (mGLDrawBundle != null) {
            mGLDrawBundle.release();
        }
        if (mPlayerVideo != null) {
            mPlayerVideo.release();
        }
        // Nulled so that a later init() builds a new bundle and player.
        mGLDrawBundle = null;
        mPlayerVideo = null;
    }

    @Override
    public void setVolume(float effectiveVolume) {
        SdkLogger.INSTANCE.debug(TAG, "setVolume = " + effectiveVolume);
        if (mPlayerVideo != null) {
            mPlayerVideo.setVolume(effectiveVolume);
        }
    }

    /**
     * Sends audio samples to the current audio data sender
     */
    public void sendAudioData(ByteBuffer recordBuffer, int channelCount) {
        if (mAudioDataSender == null || !mShouldSendAudio) {
            return;
        }

        final ByteBuffer audioCopyBuffer = getAudioBuffer(recordBuffer, channelCount);

        // The timestamp is a Rational of nanoseconds over one second in nanoseconds, i.e. mTimeNs
        // / 1e9 seconds.
        mAudioDataSender.sendAudioData(mAudioEncodeSourceParams.getId(), new SimpleAudioSamplesHolder(new Rational(mTimeNs, CoreTimeUtils.second2nano(1.0)), audioCopyBuffer));

        // Duration comes from the byte size after stereo expansion, so consecutive buffers get
        // back-to-back timestamps.
        final long duration = RecordingParams.audioBufferPosition2TimeNanoSec(audioCopyBuffer.limit());
        mTimeNs += duration;
    }

    /**
     * Owns an external texture, the SurfaceTexture around it and the Surface the player renders
     * into, and builds the PictureInPictureDrawData that update() returns.
     */
    public static class GLDrawBundle implements ReleasableObject {
        private final int mTextureID;
        private final SurfaceTexture mSurfaceTexture;
        private final Surface mVideoSurface;
        /**
         * Stays identity until the first frame supplies the SurfaceTexture's transform.
         */
        private final float[] mTextureMatrix = new float[16];
        private PictureInPictureDrawData mDrawData;
        private Size mVideoSize;
        private boolean mWasFirstFrame;

        private GLDrawBundle() {
            // Creates a GL texture, so a GL context must be current on the calling thread.
            this.mTextureID = BnBGLUtils.createExternalTextureObject();
            this.mSurfaceTexture = new SurfaceTexture(this.mTextureID);
            this.mVideoSurface = new Surface(this.mSurfaceTexture);

            Matrix.setIdentityM(mTextureMatrix, 0);
            // On every frame the image is latched into the texture and the matrix refreshed; the
            // first frame also tries to build draw data, which succeeds only if a video size
            // already arrived.
            this.mSurfaceTexture.setOnFrameAvailableListener(surfaceTexture -> {
                if (!mWasFirstFrame) {
                    mWasFirstFrame = true;
                    computeDrawData();
                }
                mSurfaceTexture.updateTexImage();
                mSurfaceTexture.getTransformMatrix(mTextureMatrix);
            });
            BnBGLUtils.checkGlError("Create GLDrawBundle");
        }

        @Override
        public void release() {
            SdkLogger.INSTANCE.debug(TAG, "Release");
            if (mVideoSurface != null) {
                mVideoSurface.release();
            }
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
            }
            int[] textures = new int[1];
            textures[0] = mTextureID;
            GLES20.glDeleteTextures(1, textures, 0);
        }

        public void reset() {
            SdkLogger.INSTANCE.debug(TAG, "Reset");
            // Clears only the flag; size and previous draw data are kept until recomputed.
            mWasFirstFrame = false;
        }

        public void setupPlayer(ExoPlayer exoPlayer) {
            SdkLogger.INSTANCE.debug(TAG, "Setup player");
            exoPlayer.setVideoSurface(mVideoSurface);
            exoPlayer.addListener(new Player.Listener() {
                @Override
                public void onVideoSizeChanged(VideoSize videoSize) {
                    // Either callback may come first: if a frame was already seen the draw data is
                    // built here, otherwise the frame listener builds it.
                    mVideoSize = new Size(videoSize.width, videoSize.height);
                    mSurfaceTexture.setDefaultBufferSize(videoSize.width, videoSize.height);
                    computeDrawData();
                }
            });
        }

        private void computeDrawData() {
            Size size;
            // Both a first frame and a known video size are required; until then mDrawData keeps
            // its previous value.
            if (mWasFirstFrame && (size = this.mVideoSize) != null) {
                this.mDrawData = new PictureInPictureDrawData(
                        this.mTextureID,
                        true,
                        true,
                        mTextureMatrix,
                        size.getWidth(),
                        this.mVideoSize.getHeight()
                );
            }
        }
    }
}
