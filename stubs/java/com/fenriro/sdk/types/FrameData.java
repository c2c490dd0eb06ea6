// Stand-in for the closed native renderer's Java API (absent from the repository): a plain replacement
// with only the members the code calls, so the code runs; frames pass through unchanged.
package com.fenriro.sdk.types;

public final class FrameData {
    private FullImageData mFullImage;
    private long mFrameNumber;
    private long mTimestampUs;

    public static FrameData create() {
        return new FrameData();
    }

    public void addFullImg(FullImageData fullImage) {
        mFullImage = fullImage;
    }

    public void addFrameNumber(long frameNumber) {
        mFrameNumber = frameNumber;
    }

    public void addTimestampUs(long timestampUs) {
        mTimestampUs = timestampUs;
    }

    public long getFrameNumber() {
        return mFrameNumber;
    }

    public FullImageData getFullImg() {
        return mFullImage;
    }

    public FullImageFormat getFullImgFormat() {
        return new FullImageFormat(mFullImage.getWidth(), mFullImage.getHeight(),
                Rotation.values()[mFullImage.getOrientation().cameraOrientation.ordinal()]);
    }
}
