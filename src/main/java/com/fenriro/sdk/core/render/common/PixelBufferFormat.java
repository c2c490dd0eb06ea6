package com.fenriro.sdk.core.render.common;

/**
 * Pixel layout of a {@link CorePixelBuffer}: one byte per pixel (RED) or four (RGBA).
 */
public enum PixelBufferFormat {
    RED(1),
    RGBA(4);

    private final int numberOfChannels;

    PixelBufferFormat(int numberOfChannels) {
        this.numberOfChannels = numberOfChannels;
    }

    public int getNumberOfChannels() {
        return numberOfChannels;
    }
}
