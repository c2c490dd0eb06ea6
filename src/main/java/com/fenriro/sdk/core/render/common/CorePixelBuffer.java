package com.fenriro.sdk.core.render.common;

import java.nio.ByteBuffer;

/**
 * An image in a direct buffer. {@code bytesPerRow} is the row stride; 0 means rows are packed
 * (width times the channels).
 */
public class CorePixelBuffer {
    private final ByteBuffer buffer;
    private final int width;
    private final int height;
    private final int bytesPerRow;
    private final PixelBufferFormat format;

    public CorePixelBuffer(ByteBuffer buffer, int width, int height, int bytesPerRow, PixelBufferFormat format) {
        this.buffer = buffer;
        this.width = width;
        this.height = height;
        this.bytesPerRow = bytesPerRow;
        this.format = format;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBytesPerRow() {
        return bytesPerRow != 0 ? bytesPerRow : width * format.getNumberOfChannels();
    }

    public PixelBufferFormat getFormat() {
        return format;
    }
}
