/*
 * Renders one frame of a video at a requested time, with effects applied, into a Bitmap.
 * extractBitmap makes an offscreen EGL surface of the target size current and builds the
 * extractor: a mask renderer, an effects drawer, a decoder, and a duration helper given one range
 * covering the whole file. extractBitmapInternal seeks the decoder and plays it. The frame
 * listener skips frames until one reaches the target time or falls within one frame before it,
 * then draws that frame, reads it back, flips it into mBitmap and asks the decoder to stop. GL and
 * EGL resources are released in finally blocks, and any failure yields null.
 */
package com.fenriro.sdk.ve.processing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.ParcelUuid;
import android.util.Size;

import com.fenriro.sdk.core.Rotation;
import com.fenriro.sdk.core.domain.VideoSourceType;
import com.fenriro.sdk.core.ext.CoreTimeUtils;
import com.fenriro.sdk.core.gl.BnBGLUtils;
import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.gl.EglSurfaceBase;
import com.fenriro.sdk.core.gl.GlViewport;
import com.fenriro.sdk.core.gl.OffscreenSurface;
import com.fenriro.sdk.core.media.DurationExtractor;
import com.fenriro.sdk.core.media.ReleasableObject;
import com.fenriro.sdk.core.params.ConsistencyMode;
import com.fenriro.sdk.ve.data.VideoDrawParams;
import com.fenriro.sdk.ve.domain.TimeBundle;
import com.fenriro.sdk.ve.domain.VideoRecordRange;
import com.fenriro.sdk.ve.effects.Effects;
import com.fenriro.sdk.ve.ext.DurationHelper;
import com.fenriro.sdk.ve.media.DecodeParams;
import com.fenriro.sdk.ve.media.DecoderOutputBuffer;
import com.fenriro.sdk.ve.media.MediaDecoder;
import com.fenriro.sdk.ve.media.MediaGLUtils;
import com.fenriro.sdk.ve.media.VideoDecoder;
import com.fenriro.sdk.ve.media.VideoDecoderFactory;
import com.fenriro.sdk.ve.render.GLEffectsDrawer;
import com.fenriro.sdk.ve.render.IMaskRenderer;
import com.fenriro.sdk.ve.render.IMaskRendererFactory;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import kotlin.ranges.LongRange;

import org.jetbrains.annotations.NotNull;

public class CoverFrameExtractor implements ReleasableObject {
    /**
     * About one frame at 30 fps: 1,000,000,000 / 30 = 33,333,333 ns after integer division.
     */
    private static final long ONE_FRAME_TIME = TimeUnit.SECONDS.toNanos(1) / 30L;
    private final Size mFrameSize;
    /**
     * Three texture names filled by makeYUVTextures.
     */
    private final int[] mTextures = new int[3];
    private final VideoDecoder mPlayer;
    private final GLEffectsDrawer mDrawer;
    private final IMaskRenderer mMaskRenderer;
    /**
     * Written by the frame listener; stays null if no decoded frame matched the target.
     */
    private Bitmap mBitmap;
    /**
     * Target time in nanoseconds; extractBitmapInternal sets it before decoding starts.
     */
    private long mFrameTimeNs;

    private CoverFrameExtractor(
            Context context,
            IMaskRendererFactory maskRendererFactory,
            VideoDecoderFactory videoDecoderFactory,
            Uri contentUri,
            Effects effects,
            EglSurfaceBase surfaceBase,
            Size frameSize,
            VideoDrawParams drawParams
    ) throws Exception {
        mFrameSize = frameSize;
        // Should be performed in gl thread.
        BnBGLUtils.checkGlError("Prepare GL in Export Thread");

        final DurationHelper durationHelper = new DurationHelper();
        mMaskRenderer = maskRendererFactory.createMaskRenderer(frameSize.getWidth(), frameSize.getHeight(), ConsistencyMode.SYNCHRONOUS);
        mDrawer = GLEffectsDrawer.getEffectsDrawer(
                mMaskRenderer,
                durationHelper,
                effects.getVisualStack(),
                effects.getAutocutStack(),
                frameSize.getWidth(),
                frameSize.getHeight(),
                true
        );
        final VideoDecoder.FormatListener formatListener = new VideoDecoder.FormatListener() {
            @Override
            public void onVideoFormatLoaded(DecodeParams decodeParams) {
                // Textures are recreated on every format load; GL silently ignores names that are
                // 0 or unused, so the first delete is harmless.
                GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
                BnBGLUtils.makeYUVTextures(mTextures);
                MediaGLUtils.createTextureStorage(decodeParams, mTextures);
            }

            @Override
            public VideoDecoder.FormatListener.FormatDrawParams requestDrawParams() {
                return new VideoDecoder.FormatListener.FormatDrawParams(drawParams, mFrameSize);
            }

            @Override
            public void onMetaReceived(LongRange rangeUs, int frameRate) {

            }

            @Override
            public void onSeekPerformed(long ptsUs) {

            }
        };

        final DecoderOutputBuffer.FrameListener frameListener = new DecoderOutputBuffer.FrameListener() {
            @Override
            public void onVideoBufferDecoded(@NotNull DecodeParams decodeParams, int dataIndex, @NotNull ByteBuffer data, long presentationTimeUs, int flags) {
                final long timeSourceNs = CoreTimeUtils.micro2nano(presentationTimeUs);
                // Accepts a frame at or after the target, or less than one frame before it: with a
                // target of 1000 ms, a frame at 980 ms (20 ms early) is drawn and one at 950 ms is
                // skipped.
                if (timeSourceNs >= mFrameTimeNs || Math.abs(timeSourceNs - mFrameTimeNs) < ONE_FRAME_TIME) {
                    final float time = (float) CoreTimeUtils.nano2sec(timeSourceNs);
                    final int timeMs = CoreTimeUtils.nano2milli(timeSourceNs);

                    final GlViewport glViewport = new GlViewport(0, 0, mFrameSize.getWidth(), mFrameSize.getHeight());

                    // Reset frame buffer.
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    // Draws into the default framebuffer, i.e. the current offscreen surface,
                    // cleared to the transparent clear color.
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                    MediaGLUtils.updateTexturesData(decodeParams, mTextures, data);
                    // Draw scene.
                    mDrawer.drawOnBuffers(time, decodeParams, mTextures, data, new TimeBundle(0, timeMs), glViewport, 0, false);

                    surfaceBase.swapBuffers();

                    // Read frame.
                    final byte[] image = new byte[mFrameSize.getWidth() * mFrameSize.getHeight() * 4];
                    final ByteBuffer buffer = ByteBuffer.wrap(image);
                    GLES20.glReadPixels(0, 0, mFrameSize.getWidth(), mFrameSize.getHeight(), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);

                    Bitmap result = Bitmap.createBitmap(mFrameSize.getWidth(), mFrameSize.getHeight(), Bitmap.Config.ARGB_8888);
                    result.copyPixelsFromBuffer(buffer);

                    // Flip vertically: GL rows start at the bottom
                    final Matrix m = new Matrix();
                    // GL rows start at the bottom, so the image is mirrored about its horizontal
                    // centre line.
                    m.postScale(1, -1, mFrameSize.getWidth() / 2, mFrameSize.getHeight() / 2);
                    mBitmap = Bitmap.createBitmap(result, 0, 0, mFrameSize.getWidth(), mFrameSize.getHeight(), m, true);

                    result.recycle();

                    // Stops decoding after the first accepted frame, so play() can return.
                    mPlayer.requestStop();
                }
                // Every buffer is released, drawn or skipped, so the decoder can keep producing
                // output.
                mPlayer.releaseBuffer(dataIndex);
            }
        };

        final DecoderOutputBuffer frameBuffer = new DecoderOutputBuffer(frameListener);
        mPlayer = videoDecoderFactory.getVideoDecoder(context, contentUri, frameBuffer, formatListener);
        final DurationExtractor durationExtractor = new DurationExtractor();
        final long fullDurationMs = durationExtractor.extractDurationMilliSec(context, contentUri, null);
        // For calculate correct effects.
        durationHelper.setVideoRanges(Collections.singletonList(
                new VideoRecordRange(
                        new ParcelUuid(UUID.randomUUID()),
                        fullDurationMs,
                        1.f,
                        contentUri,
                        "video/mp4",
                        0L,
                        fullDurationMs,
                        Rotation.ROTATION_0,
                        drawParams,
                        VideoSourceType.GALLERY,
                        null,
                        false,
                        Uri.EMPTY,
                        1.0f,
                        true
                )
        ));
    }

    public static Bitmap extractBitmap(Context context,
                                       IMaskRendererFactory maskRendererFactory,
                                       VideoDecoderFactory videoDecoderFactory,
                                       Uri file,
                                       Effects effects,
                                       long timeMs,
                                       Size size,
                                       VideoDrawParams drawParams) {
        // A private EGL context, GLES3 if available, made current on this thread, because the
        // constructor and the decode callbacks issue GL calls.
        final EglCore eglCore = new EglCore(null, EglCore.FLAG_TRY_GLES3);
        final OffscreenSurface surface = new OffscreenSurface(eglCore, size.getWidth(), size.getHeight());
        surface.makeCurrent();

        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_BLEND);

        GLES20.glViewport(0, 0, size.getWidth(), size.getHeight());
        GLES20.glClearColor(0, 0, 0, 0);
        BnBGLUtils.setupBlend();

        Bitmap result;
        try {
            // Initialise mPlayer.
            final CoverFrameExtractor extractor = new CoverFrameExtractor(
                    context,
                    maskRendererFactory,
                    videoDecoderFactory,
                    file,
                    effects,
                    surface,
                    size,
                    drawParams
            );
            try {
                result = extractor.extractBitmapInternal(CoreTimeUtils.milli2nano(timeMs));
            } finally {
                extractor.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            // The extractor is released inside the try while the context is still current; only
            // then is EGL torn down.
            eglCore.makeNothingCurrent();
            surface.release();
            eglCore.release();
        }
        return result;
    }

    private Bitmap extractBitmapInternal(long timeNs) throws Exception {
        // Set before play() so the frame listener compares against this call's target.
        mFrameTimeNs = timeNs;
        try {
            mPlayer.seekTo(CoreTimeUtils.nano2micro(timeNs));
            // Run mPlayer.
            final MediaDecoder.PlayResult res = mPlayer.play();
            // Any result other than FINISHED is turned into an exception, which extractBitmap
            // reports as null.
            if (res != MediaDecoder.PlayResult.FINISHED) throw new IOException();
        } finally {
            // Runs on success and on failure, so the decoder is cleared before the extractor is
            // released.
            mPlayer.clear();
        }
        // May be null if decoding finished without an accepted frame.
        return mBitmap;
    }

    @Override
    public void release() {
        // Needs the GL context still current, since textures and drawer resources are deleted
        // here.
        mMaskRenderer.release();
        mDrawer.release();
        GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
    }
}
