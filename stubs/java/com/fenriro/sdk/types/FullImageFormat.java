// Stand-in for the closed native renderer's Java API (absent from the repository): a plain replacement
// with only the members the code calls, so the code runs; frames pass through unchanged.
package com.fenriro.sdk.types;

public final class FullImageFormat {
    private final int mWidth;
    private final int mHeight;
    private final Rotation mOrientation;

    FullImageFormat(int width, int height, Rotation orientation) {
        mWidth = width;
        mHeight = height;
        mOrientation = orientation;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public Rotation getOrientation() {
        return mOrientation;
    }
}
