/*
 * Opens a media file with the platform MediaExtractor, selects the first track whose MIME type
 * starts with a given prefix, and keeps that track's format for subclasses and callers.
 * Construction either ends with a track selected or releases the extractor and rethrows. close
 * releases the extractor.
 */
package com.fenriro.sdk.video;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.Closeable;
import java.io.IOException;

public abstract class BaseExtractor implements Closeable {
    protected final String mFilename;
    protected MediaExtractor mExtractor;
    protected final int mTrackIndex;
    protected final MediaFormat mMediaFormat;

    public BaseExtractor(final String filename, final String prefix) throws IOException {
        super();

        mFilename = filename;
        mExtractor = new MediaExtractor();
        try {
            mExtractor.setDataSource(filename);
            // -1 means no track type started with the prefix, for example "video/" on a file with
            // only audio; the RuntimeException below is caught by the handler that releases the
            // extractor.
            mTrackIndex = findTrackByMime(mExtractor, prefix);
            if (mTrackIndex == -1) {
                throw new RuntimeException("Track for " + prefix + " not found");
            }
            mExtractor.selectTrack(mTrackIndex);
            mMediaFormat = mExtractor.getTrackFormat(mTrackIndex);
        } catch (final IOException | RuntimeException e) {
            // The caller never receives an object to close when the constructor throws, so the
            // extractor must be released here.
            mExtractor.release();
            mExtractor = null;
            throw e;
        }
    }

    private int findTrackByMime(final MediaExtractor extractor, final String mimePrefix) {
        int i = 0;
        for (final int n = extractor.getTrackCount(); i < n; ++i) {
            final MediaFormat format = extractor.getTrackFormat(i);
            final String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void close() {
        // The null check makes a second close do nothing.
        if (mExtractor != null) {
            mExtractor.release();
            mExtractor = null;
        }
    }

    public MediaFormat getMediaFormat() {
        return mMediaFormat;
    }
}
