/*
 * Decodes a video file one frame at a time. Each extractNextFrame call feeds compressed samples
 * from the selected video track into a MediaCodec decoder and returns after handling either one
 * non-empty frame or the end of stream. Decoded YUV buffers are wrapped as FullImageData plane
 * views, without copying, and passed to the callback with their presentation time and the track
 * rotation. The decoder is created on the first call, errors go to onError instead of being
 * thrown, and hasNextFrame turns false after the end-of-stream buffer, when onFinish has been
 * called.
 */
package com.fenriro.sdk.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Size;

import androidx.annotation.NonNull;

import com.fenriro.sdk.effect_player.CameraOrientation;
import com.fenriro.sdk.internal.utils.CameraUtils;
import com.fenriro.sdk.types.FullImageData;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Objects;

public class VideoExtractor extends BaseExtractor {

    /**
     * Called on the thread that calls extractNextFrame. The planes given to onFrame point into a
     * decoder buffer that is released right after onFrame returns, so their contents must be used
     * or copied inside the call.
     */
    public interface IVideoFrameCallback {

        void onFrame(FullImageData imageData, long timestampUs);

        void onError(Throwable error);

        void onFinish();
    }

    private boolean mOutputDone = false;
    private boolean mInputDone = false;
    private final IVideoFrameCallback mCallback;
    private MediaCodec mDecoder;

    // codec details
    private int mWidth;
    private int mHeight;
    private int mStride;
    private int mSliceHeight;
    private int mColorFormat;
    /**
     * Only replaced when a format carries a rotation key, so the track's value survives decoder
     * output formats that lack one.
     */
    private int mRotation = 0;

    public VideoExtractor(final String filename, final IVideoFrameCallback callback) throws IOException {
        super(filename, "video/");

        mCallback = callback;
    }

    private void createDecoder() throws IOException {
        // getMediaFormat returns the cached track format itself, so setting the color format below
        // also changes what other callers of getMediaFormat see.
        final MediaFormat format = getMediaFormat();
        final String mime = format.getString(MediaFormat.KEY_MIME);
        Objects.requireNonNull(mime);

        mDecoder = Objects.requireNonNull(MediaCodec.createDecoderByType(mime));

        format.setInteger(
                MediaFormat.KEY_COLOR_FORMAT,
                detectColorFormat(mDecoder, mime)
        );

        // No surface is given, so decoded frames arrive in byte buffers that are mapped to Y, U
        // and V planes.
        mDecoder.configure(format, null, null, 0);

        // Reads the requested color format back from the same object, which is why it runs after
        // setInteger. The decoder may later report different values through
        // INFO_OUTPUT_FORMAT_CHANGED.
        updateOutputFrameInfo(format);
    }

    private FullImageData createFullImageData(
            final int colorFormat,
            final ByteBuffer buffer,
            final int width,
            final int height,
            final int stride,
            final int sliceHeight,
            final FullImageData.Orientation orientation) {
        final boolean isI420 = colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        final boolean isNV21 = colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;

        if (!isI420 && !isNV21) {
            throw new RuntimeException("Unknown color format = " + colorFormat + " (0x" + Integer.toHexString(colorFormat) + ")");
        }

        // Semi-planar chroma rows hold U and V interleaved, so they are as wide as a Y row; planar
        // chroma rows are half as wide, e.g. stride 1280 gives 640.
        final int uvRowStride = isNV21 ? stride : stride / 2;
        final int uvPixelStride = isNV21 ? 2 : 1;

        final Size yResolution = new Size(width, height);

        // depends on format
        ((Buffer) buffer).position(0);
        final ByteBuffer yBuffer = buffer.slice();
        ((Buffer) buffer).position(stride * sliceHeight);
        // Chroma starts right after the padded Y plane: stride 1280 and slice height 720 put it at
        // byte 921600.
        final ByteBuffer uBuffer = buffer.slice();

        if (isI420) {
            // Each planar chroma plane is a quarter of the padded Y area, so with those numbers V
            // starts at 921600 + 230400 = 1152000.
            final int uBufferSize = (stride * sliceHeight / 4);
            ((Buffer) buffer).position(stride * sliceHeight + uBufferSize);
        } else {
            ((Buffer) buffer).position(stride * sliceHeight + 1);
        }

        // In the semi-planar case V starts one byte after U, and pixel stride 2 makes both views
        // step through the same interleaved bytes.
        final ByteBuffer vBuffer = buffer.slice();

        return new FullImageData(
                yResolution,
                yBuffer,
                uBuffer,
                vBuffer,
                stride,
                uvRowStride,
                uvRowStride,
                1,
                uvPixelStride,
                uvPixelStride,
                orientation
        );
    }

    /**
     * Returns the first planar or semi-planar format the codec lists, the only two
     * createFullImageData accepts. If neither is listed it asks for the flexible format, and
     * frames in any other format then reach onError.
     */
    private int detectColorFormat(final MediaCodec decoder, final String mime) {
        final MediaCodecInfo.CodecCapabilities capabilities = decoder.getCodecInfo().getCapabilitiesForType(mime);

        for (int i = 0; i < capabilities.colorFormats.length; i++) {
            final int fmt = capabilities.colorFormats[i];

            final boolean isI420 = fmt == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
            final boolean isNV21 = fmt == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;

            if (isI420 || isNV21) {
                return fmt;
            }
        }

        return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;
    }

    private void doExtract() {
        final long kTimeoutUs = 10000;
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        boolean isDone = false;
        // Each pass queues at most one input sample and takes at most one output event, so several
        // passes may be needed before the first frame appears.
        while (!isDone && !mOutputDone) {
            // push input
            if (!mInputDone) {
                int inputBufIndex = mDecoder.dequeueInputBuffer(kTimeoutUs);
                if (inputBufIndex >= 0) {
                    final ByteBuffer inputBuf = mDecoder.getInputBuffer(inputBufIndex);
                    if (inputBuf != null) {
                        final int chunkSize = mExtractor.readSampleData(inputBuf, 0);
                        if (chunkSize < 0) {
                            // End of stream -- send empty frame with EOS flag set.
                            mDecoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            mInputDone = true;
                        } else {
                            // Read before advance, which moves the extractor to the next sample.
                            final long presentationTimeUs = mExtractor.getSampleTime();

                            mDecoder.queueInputBuffer(inputBufIndex, 0, chunkSize, presentationTimeUs, 0 /*flags*/);
                            mExtractor.advance();
                        }
                    }
                } // else input buffer not available
            }

            // read output
            int decoderStatus = mDecoder.dequeueOutputBuffer(info, kTimeoutUs);
            if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
            } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // nothing to do
            } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Size, stride, slice height or color format may differ from what was configured,
                // and later frames are mapped with the new values.
                updateOutputFrameInfo(mDecoder.getOutputFormat());
            } else if (decoderStatus < 0) {
                throw new RuntimeException("Unexpected result from dequeueOutputBuffer: " + decoderStatus);
            } else {
                // Stops the decoder once the end-of-stream buffer is released. The loop then exits
                // because mOutputDone is set.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    mOutputDone = true;
                }

                // empty buffers carry no frame
                boolean doRender = info.size != 0;
                try {
                    if (doRender) {
                        final ByteBuffer outputBuffer = mDecoder.getOutputBuffer(decoderStatus);

                        // one frame per call, even if handling it fails
                        isDone = true;

                        final CameraOrientation camOrientation = CameraUtils.degreesToCameraOrientation(mRotation);

                        final FullImageData.Orientation orientation = new FullImageData.Orientation(camOrientation, false, 0);

                        final FullImageData imageData = createFullImageData(mColorFormat, outputBuffer, mWidth, mHeight, mStride, mSliceHeight, orientation);

                        mCallback.onFrame(imageData, info.presentationTimeUs);

                    }
                } catch (Exception e) {
                    mCallback.onError(e);
                } finally {
                    // Runs even when conversion or onFrame throws, so the codec gets every
                    // dequeued buffer back.
                    mDecoder.releaseOutputBuffer(decoderStatus, doRender);
                }

                if (mOutputDone) {
                    // after this we shouldn't be queuing more output buffers
                    mDecoder.stop();
                }
            }
        }

        // Only the call that handled the end-of-stream buffer sends onFinish; a call that stops
        // because a frame was delivered does not.
        if (mOutputDone) {
            mCallback.onFinish();
        }
    }

    private void updateOutputFrameInfo(@NonNull final MediaFormat format) {
        mWidth = format.getInteger(MediaFormat.KEY_WIDTH);
        mHeight = format.getInteger(MediaFormat.KEY_HEIGHT);

        // Without stride or slice-height keys the buffer is taken as unpadded, so width and height
        // are used.
        mStride = format.containsKey(MediaFormat.KEY_STRIDE) ? format.getInteger(MediaFormat.KEY_STRIDE) : mWidth;
        mSliceHeight = format.containsKey(MediaFormat.KEY_SLICE_HEIGHT) ? format.getInteger(MediaFormat.KEY_SLICE_HEIGHT) : mHeight;
        mColorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);

        // handle rotation
        mRotation = format.containsKey(MediaFormat.KEY_ROTATION) ? format.getInteger(MediaFormat.KEY_ROTATION) : mRotation;
    }

    @Override
    public void close() {
        // The decoder is stopped and released before the base class releases the extractor it
        // reads from.
        if (mDecoder != null) {
            mDecoder.stop();
            mDecoder.release();
            mDecoder = null;
        }
        super.close();
    }

    public void extractNextFrame() {
        try {
            // The first call creates, configures and starts the decoder; later calls reuse it.
            if (mDecoder == null) {
                createDecoder();
                mDecoder.start();
            }

            doExtract();
        } catch (Exception e) {
            // Failures in creating the decoder or in decoding are reported here, not thrown, so
            // callers learn of them only through the callback.
            mCallback.onError(e);
        }
    }

    /**
     * True until the end-of-stream buffer has been dequeued, including before the first call.
     */
    public boolean hasNextFrame() {
        return !mOutputDone;
    }
}
