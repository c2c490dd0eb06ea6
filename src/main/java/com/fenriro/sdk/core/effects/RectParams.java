/*
 * Keeps the corners in one direct buffer that the renderer gets as it is. set overwrites that
 * buffer in place, and createCopy builds a separate RectParams with the same corners.
 */
package com.fenriro.sdk.core.effects;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.Copyable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Where an object is drawn: its four corners (top-left, top-right, bottom-left, bottom-right) as
 * x, y pairs in video pixels.
 */
public class RectParams implements RenderParamsProvider, Copyable<RectParams> {
    private static final int VALUES = 8;

    private final FloatBuffer params = ByteBuffer.allocateDirect(VALUES * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

    public void set(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3) {
        // clear resets the limit to 8, put fills positions 0 to 7, and rewind returns the position
        // to 0 for the reader.
        params.clear();
        params.put(new float[]{x0, y0, x1, y1, x2, y2, x3, y3});
        params.rewind();
    }

    @NonNull
    @Override
    public FloatBuffer getRenderParams() {
        // This is the live buffer, so a later set changes what every holder of it sees.
        return params;
    }

    @Override
    public RectParams createCopy() {
        RectParams copy = new RectParams();
        float[] values = new float[VALUES];
        // get reads from the current position, so the buffer must be at 0 here. The rewind
        // afterwards leaves it ready for the renderer.
        params.get(values);
        params.rewind();
        copy.set(values[0], values[1], values[2], values[3], values[4], values[5], values[6], values[7]);
        return copy;
    }
}
