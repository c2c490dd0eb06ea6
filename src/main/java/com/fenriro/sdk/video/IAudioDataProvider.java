package com.fenriro.sdk.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Pair;

import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * Encoded audio samples, with their format, for a recording to write beside its video.
 */
public interface IAudioDataProvider {
    LinkedList<Pair<MediaCodec.BufferInfo, ByteBuffer>> getAudioData();

    MediaFormat getAudioFormat();
}
