/*
 * Converts a BPC8_RGBA frame pixel buffer into an ARGB_8888 Bitmap. Rows with no padding are
 * copied in one call. Padded rows are first packed into a direct buffer.
 */
package com.fenriro.sdk.internal.utils;

import android.graphics.Bitmap;

import com.fenriro.sdk.frame.FramePixelBuffer;
import com.fenriro.sdk.frame.FramePixelBufferFormat;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class BitmapUtils {

    public static Bitmap createBitmap(FramePixelBuffer framePixelBuffer) {
        if (framePixelBuffer.getFormat() != FramePixelBufferFormat.BPC8_RGBA) {
            throw new RuntimeException("Only BPC8_RGBA format supported.");
        }

        Bitmap bitmap = Bitmap.createBitmap(framePixelBuffer.getWidth(), framePixelBuffer.getHeight(), Bitmap.Config.ARGB_8888);
        // With width 100 and 4 components, a stride of 400 takes this single-copy path, while 416
        // takes the row-by-row path.
        if (framePixelBuffer.getBytesPerRow() == framePixelBuffer.getWidth() * framePixelBuffer.getFormat().getPixelComponents()) {
            bitmap.copyPixelsFromBuffer(framePixelBuffer.getBuffer());
        } else {
            ByteBuffer bufferToShow = ByteBuffer.allocateDirect(framePixelBuffer.getBuffer().capacity());
            // Row n is read from arrayOffset + bytesPerRow * n, and only width * bytesPerPixel
            // bytes are copied, which drops the padding. With a stride of 416, row 2 starts at
            // 832.
            for (int row = 0; row < framePixelBuffer.getHeight(); row++) {
                bufferToShow.put(framePixelBuffer.getBuffer().array(),
                        framePixelBuffer.getBuffer().arrayOffset() + framePixelBuffer.getBytesPerRow() * row,
                        framePixelBuffer.getWidth() * framePixelBuffer.getBytesPerPixel());
            }
            ((Buffer) bufferToShow).rewind();
            // The rewind resets the position that the row puts advanced, so the copy reads from
            // the start.
            bitmap.copyPixelsFromBuffer(bufferToShow);
        }

        return bitmap;
    }

    private BitmapUtils() {}
}
