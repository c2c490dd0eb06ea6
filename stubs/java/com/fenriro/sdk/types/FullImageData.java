// Stand-in for the closed native renderer's Java API (absent from the repository): a plain replacement
// with only the members the code calls, so the code runs; frames pass through unchanged.
package com.fenriro.sdk.types;

import android.graphics.Bitmap;
import android.media.Image;
import android.util.Size;

import com.fenriro.sdk.effect_player.CameraOrientation;
import com.fenriro.sdk.effect_player.ColorRange;
import com.fenriro.sdk.effect_player.ColorStd;

import java.nio.ByteBuffer;

/** One image as given: a bitmap, a camera image, one RGBA plane or three YUV planes. */
public final class FullImageData {
    public static final class Orientation {
        public final CameraOrientation cameraOrientation;
        public final boolean requireMirroring;
        public final int faceOrientation;

        public Orientation(CameraOrientation cameraOrientation, boolean requireMirroring, int faceOrientation) {
            this.cameraOrientation = cameraOrientation;
            this.requireMirroring = requireMirroring;
            this.faceOrientation = faceOrientation;
        }
    }

    private final Size mSize;
    private final Orientation mOrientation;
    private final Bitmap mBitmap;
    private final ByteBuffer[] mPlanes;

    public FullImageData(Bitmap bitmap, Orientation orientation) {
        mSize = new Size(bitmap.getWidth(), bitmap.getHeight());
        mOrientation = orientation;
        mBitmap = bitmap;
        mPlanes = new ByteBuffer[0];
    }

    public FullImageData(Image image, Orientation orientation) {
        mSize = new Size(image.getWidth(), image.getHeight());
        mOrientation = orientation;
        mBitmap = null;
        final Image.Plane[] planes = image.getPlanes();
        mPlanes = new ByteBuffer[planes.length];
        for (int i = 0; i < planes.length; i++) {
            mPlanes[i] = planes[i].getBuffer();
        }
    }

    public FullImageData(ByteBuffer buffer, Size size, int bytesPerRow, Orientation orientation) {
        mSize = size;
        mOrientation = orientation;
        mBitmap = null;
        mPlanes = new ByteBuffer[]{buffer};
    }

    public FullImageData(Size size, ByteBuffer y, ByteBuffer u, ByteBuffer v,
                         int yRowStride, int uRowStride, int vRowStride,
                         int yPixelStride, int uPixelStride, int vPixelStride, Orientation orientation) {
        mSize = size;
        mOrientation = orientation;
        mBitmap = null;
        mPlanes = new ByteBuffer[]{y, u, v};
    }

    public FullImageData(Size size, ByteBuffer y, ByteBuffer u, ByteBuffer v,
                         int yRowStride, int uRowStride, int vRowStride,
                         int yPixelStride, int uPixelStride, int vPixelStride, Orientation orientation,
                         float[] yuvToRgbMatrix, ColorRange colorRange, ColorStd colorStd) {
        this(size, y, u, v, yRowStride, uRowStride, vRowStride, yPixelStride, uPixelStride, vPixelStride, orientation);
    }

    public int getWidth() {
        return mSize.getWidth();
    }

    public int getHeight() {
        return mSize.getHeight();
    }

    public Orientation getOrientation() {
        return mOrientation;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public ByteBuffer getPlane(int index) {
        return mPlanes[index];
    }
}
