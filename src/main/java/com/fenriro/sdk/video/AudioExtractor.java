package com.fenriro.sdk.video;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.util.Pair;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * Reads the encoded samples of the first audio track, to be written as they are into another file.
 */
public class AudioExtractor extends BaseExtractor {

    public AudioExtractor(final String filename) throws IOException {
        super(filename, "audio/");
    }

    /**
     * Every sample from the current position to the end, each with its own buffer and timing.
     */
    public LinkedList<Pair<MediaCodec.BufferInfo, ByteBuffer>> extractAudioStream() {
        final LinkedList<Pair<MediaCodec.BufferInfo, ByteBuffer>> samples = new LinkedList<>();
        final ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
        int size;
        while ((size = mExtractor.readSampleData(buffer, 0)) >= 0) {
            final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            final int flags = (mExtractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            info.set(0, size, mExtractor.getSampleTime(), flags);
            final ByteBuffer sample = ByteBuffer.allocateDirect(size);
            buffer.limit(size);
            sample.put(buffer);
            sample.flip();
            buffer.clear();
            samples.add(new Pair<>(info, sample));
            mExtractor.advance();
        }
        return samples;
    }
}
