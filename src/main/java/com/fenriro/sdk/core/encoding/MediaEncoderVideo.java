/*
 * Wraps a MediaCodec video encoder that takes its frames through an input Surface and hands its
 * output to the base class, which writes to the muxer. The format is fixed at construction.
 * prepare() must run before getInputSurface() returns anything but null, because prepare() creates
 * the codec, configures it, creates the surface and starts it. Codec creation first tries the
 * codec the codec list matches to the full format, then any encoder for the format's mime type.
 * Each drain also signals the shared EncoderSync, and close() releases the surface before the base
 * close runs.
 */
package com.fenriro.sdk.core.encoding;

import android.media.MediaCodec;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Size;
import android.view.Surface;

import com.fenriro.sdk.core.encoding.sync.EncoderSync;
import com.fenriro.sdk.core.ext.SdkLogger;
import com.fenriro.sdk.core.media.MediaUtils;
import com.fenriro.sdk.core.media.RecordingParams;

import java.io.IOException;

class MediaEncoderVideo extends MediaEncoderBase {

    private final MediaFormat mMediaFormat;
    /**
     * Set in prepare() between configure and start, which is where MediaCodec allows
     * createInputSurface; null before that.
     */
    private Surface mInputSurface;

    public MediaEncoderVideo(
            final MediaMuxerWrapper muxer,
            EncoderSync encoderSync,
            MediaFormat mediaFormat,
            Size frameSize,
            float frameRate,
            boolean useHevc) {
        super(muxer, encoderSync);
        // A supplied format wins; frameSize, frameRate and useHevc are only used to build
        // one when mediaFormat is null.
        mMediaFormat = mediaFormat != null
                ? mediaFormat
                : RecordingParams.prepareVideoFormatForRecording(useHevc, frameSize, frameRate);
    }

    @Override
    public boolean isVideoEncoder() {
        return true;
    }

    @Override
    public void prepare() {
        SdkLogger.INSTANCE.debug("MediaEncoder", "Video. prepare");

        mEncoder = createEncoder(mMediaFormat);

        // createEncoder returns null only when both the format match and the mime-type fallback
        // fail.
        if (mEncoder == null) {
            throw new IllegalStateException("Failed to create encoder");
        }

        try {
            mEncoder.configure(mMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mInputSurface = mEncoder.createInputSurface();
            SdkLogger.INSTANCE.debug("MediaEncoder", "Video. prepare -> start");
            mEncoder.start();
        } catch (MediaCodec.CodecException e) {
            // Non-recoverable errors are logged and rethrown. A recoverable error gets one retry:
            // stop, reconfigure with the same format, replace the surface and start again. A
            // failure during the retry propagates out of this catch.
            if (!e.isRecoverable()) {
                SdkLogger.INSTANCE.error("MediaEncoder", "Cannot prepare = " + getMediaCodecErrorInfo(e), e);
                throw e;
            }
            mEncoder.stop();
            mEncoder.configure(mMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // A surface created before the failure is released so that the new one replaces it.
            if (mInputSurface != null) {
                mInputSurface.release();
            }
            mInputSurface = mEncoder.createInputSurface();
            SdkLogger.INSTANCE.warning("MediaEncoder", "Video. recovery -> start", null);
            mEncoder.start();
        }
    }

    /**
     * Creates an encoder for the format. If no codec can be created by name, falls back to one chosen by mime type.
     *
     * @return null if no suitable codec
     */

    private MediaCodec createEncoder(MediaFormat mediaFormat) {

        SdkLogger.INSTANCE.debug("MediaEncoder", "Video. Create encoder with format = " + mediaFormat);

        String codecName = null;
        MediaCodecList list;

        // ALL_CODECS lists every codec on the device, not just the regular set, so the format
        // search covers all of them.
        list = new MediaCodecList(MediaCodecList.ALL_CODECS);

        MediaCodec mediaCodec = null;
        try {
            // findEncoderForFormat returns null when no codec matches the format, and
            // createByCodecName then throws NullPointerException. That exception is caught with
            // the others so the mime-type fallback below still runs.
            codecName = list.findEncoderForFormat(mediaFormat);
            mediaCodec = MediaCodec.createByCodecName(codecName);
            SdkLogger.INSTANCE.debug("MediaEncoder", "Created encoder with format = " + mediaCodec.getName());
        } catch (MediaCodec.CodecException | IOException | NullPointerException e) {
            String allMediaCodecsInfo = MediaUtils.buildSupportedMediaCodecsDebugText(list);
            SdkLogger.INSTANCE.warning("MediaEncoder",
                    "Error while creating encoder by codecName and format = " + mediaFormat + ".\n" +
                            " Supported media codecs = [" + allMediaCodecsInfo + "\n]", e);
        }

        if (mediaCodec == null) {
            String mimeType = mediaFormat.getString(MediaFormat.KEY_MIME);
            SdkLogger.INSTANCE.debug("MediaEncoder", "Trying to create encoder by mime type = " + mimeType);
            try {
                mediaCodec = MediaCodec.createEncoderByType(mimeType);
                // The encoder chosen by type is kept even when the capability check fails; the
                // mismatch is only logged.
                if (!MediaUtils.checkVideoEncodingCapabilities(mediaCodec, mediaFormat)) {
                    SdkLogger.INSTANCE.warning(
                            "MediaEncoder",
                            "Video Encoding might cause issues: encoder " + mediaCodec
                                    .getName() + " does not support MediaFormat = " +
                                    mediaFormat, null
                    );
                }
            } catch (MediaCodec.CodecException | IOException e) {
                // On this path mediaCodec stays null, so prepare() throws.
                SdkLogger.INSTANCE.error("MediaEncoder", "Cannot create encoder by type = " + mimeType, e);
            }
        }

        return mediaCodec;
    }

    @Override
    public boolean drainEncoder(DrainMode drainMode) {
        // The sync flag is set after every drain, whatever the drain mode or the returned status.
        boolean status = super.drainEncoder(drainMode);
        if (mEncoderSync != null) {
            mEncoderSync.setVideoEncoded();
        }
        return status;
    }

    @Override
    public void close() {
        // The surface is released before the base close runs.
        if (mInputSurface != null) {
            mInputSurface.release();
        }
        super.close();
    }

    public Surface getInputSurface() {
        return mInputSurface;
    }

    /**
     * Builds a log text with the codec's diagnostic info and error code, one per line.
     */
    private String getMediaCodecErrorInfo(MediaCodec.CodecException ex) {
        String res = "MediaCodec exception:\n";
        res += "Diagnostic info: " + ex.getDiagnosticInfo() + "\n";
        res += "Error code: " + ex.getErrorCode();
        return res;
    }
}
