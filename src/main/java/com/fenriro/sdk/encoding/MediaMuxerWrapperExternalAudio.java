package com.fenriro.sdk.encoding;

import android.media.MediaFormat;
import android.os.Handler;

import com.fenriro.sdk.encoding.sync.EncoderSync;
import com.fenriro.sdk.internal.encoding.MediaMuxerWrapper;

/**
 * A MediaMuxerWrapper whose audio is not recorded but given: already encoded samples in
 * audioFormat, written through writeAudioSampleData.
 */
public class MediaMuxerWrapperExternalAudio extends MediaMuxerWrapper {

    public MediaMuxerWrapperExternalAudio(Listener listener, Handler listenerHandler, String outputPath,
                                          EncoderSync encoderSync, int orientationHint, float speed,
                                          int width, int height, MediaFormat videoFormat, MediaFormat audioFormat) {
        super(listener, listenerHandler, outputPath, AUDIO_NONE, encoderSync, orientationHint, speed,
                width, height, videoFormat, audioFormat);
    }
}
