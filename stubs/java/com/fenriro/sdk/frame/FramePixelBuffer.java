// Stand-in for the closed native renderer's Java API (absent from the repository): a plain replacement
// with only the members the code calls, so the code runs; frames pass through unchanged.
package com.fenriro.sdk.frame;

import java.nio.ByteBuffer;

/**
 * Pixels in one buffer: RGBA rows of bytesPerRow bytes, or I420 planes (Y, then U and V at half
 * width and height).
 */
public final class FramePixelBuffer {
    private final ByteBuffer mBuffer;
    private final int mWidth;
    private final int mHeight;
    private final int mBytesPerRow;
    private final FramePixelBufferFormat mFormat;

    public FramePixelBuffer(ByteBuffer buffer, int width, int height, int bytesPerRow, FramePixelBufferFormat format) {
        mBuffer = buffer;
        mWidth = width;
        mHeight = height;
        mBytesPerRow = bytesPerRow;
        mFormat = format;
    }

    public ByteBuffer getBuffer() {
        return mBuffer;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getBytesPerRow() {
        return mBytesPerRow;
    }

    public int getBytesPerPixel() {
        return mFormat.getPixelComponents();
    }

    public FramePixelBufferFormat getFormat() {
        return mFormat;
    }

    public int getBytesPerRowOfPlane(int plane) {
        return plane == 0 ? mBytesPerRow : mBytesPerRow / 2;
    }

    public int getBytesPerPixelOfPlane(int plane) {
        return 1;
    }

    public ByteBuffer getPlane(int plane) {
        final int ySize = mBytesPerRow * mHeight;
        final int offset = plane == 0 ? 0 : ySize + (plane - 1) * (ySize / 4);
        final ByteBuffer dup = mBuffer.duplicate();
        dup.position(offset);
        dup.limit(plane == 0 ? ySize : offset + ySize / 4);
        return dup.slice();
    }
}
