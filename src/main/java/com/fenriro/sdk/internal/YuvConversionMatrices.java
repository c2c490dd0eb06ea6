/*
 * Holds fixed color conversion matrices between YUV and RGB for the BT.601 and BT.709 standards,
 * each in full and video range, plus two lookups that pick one matrix by standard and range. Each
 * matrix is 12 floats in three rows of four. A row holds three coefficients for the input channels
 * followed by a constant offset, so an output channel is c0*a + c1*b + c2*c + c3 on values
 * normalized to 0..1. The OFFSET constants give the start index of each output row.
 */
package com.fenriro.sdk.internal;

import androidx.annotation.NonNull;

import com.fenriro.sdk.effect_player.ColorRange;
import com.fenriro.sdk.effect_player.ColorStd;

/**
 * 3x4 color conversion matrices between YUV and RGB, stored row by row.
 */
public final class YuvConversionMatrices {

    /**
     * Row starts in the RGB-to-YUV matrices: elements 0..3 produce Y, 4..7 produce U and 8..11
     * produce V.
     */
    public static final int OFFSET_TO_Y_COEFFS = 0;
    public static final int OFFSET_TO_U_COEFFS = 4;
    public static final int OFFSET_TO_V_COEFFS = 8;

    /**
     * Row starts in the YUV-to-RGB matrices, using the same four-element stride.
     */
    public static final int OFFSET_TO_R_COEFFS = 0;
    public static final int OFFSET_TO_G_COEFFS = 4;
    public static final int OFFSET_TO_B_COEFFS = 8;

    /**
     * Video-range rows scale Y by about 1.1644. In row R, video black Y=16/255 with U=V=128/255
     * gives 1.1644*0.0627 + 1.5960*0.5020 - 0.8742 ≈ 0.0.
     */
    public static final float[] MAT_CVT_FROM_BT601_VIDEO_RANGE_TO_RGB = {
            1.1643835617f,  0.0f,           1.5960267782f, -0.8742021966f,
            1.1643835617f, -0.3917622566f, -0.8129676580f,  0.5316677690f,
            1.1643835617f,  2.0172321796f,  0.0f,          -1.0856307745f
    };

    public static final float[] MAT_CVT_FROM_BT601_FULL_RANGE_TO_RGB = {
            1.0f,           0.0f,           1.4020000696f, -0.7037490010f,
            1.0f,          -0.3441362977f, -0.7141362429f,  0.5312112569f,
            1.0f,           1.7719999552f,  0.0f,          -0.8894745111f
    };

    public static final float[] MAT_CVT_FROM_BT709_VIDEO_RANGE_TO_RGB = {
            1.1643835306f,  0.0f,           1.7927410603f, -0.9729450941f,
            1.1643835306f, -0.2132486105f, -0.5329093337f,  0.3014826775f,
            1.1643835306f,  2.1124017239f,  0.0f,          -1.1334022284f
    };

    public static final float[] MAT_CVT_FROM_BT709_FULL_RANGE_TO_RGB = {
            1.0f,           0.0f,           1.5747999549f, -0.7904878259f,
            1.0f,          -0.1873242706f, -0.4681242704f,  0.3290094733f,
            1.0f,           1.8555999994f,  0.0f,          -0.9314384460f
    };

    /**
     * The Y row coefficients sum to 0.8588229, so white RGB (1,1,1) gives 0.8588229 + 16/255 ≈
     * 235/255, the top of video range.
     */
    public static final float[] MAT_CVT_FROM_RGB_TO_BT601_VIDEO_RANGE = {
            +0.2567880f, +0.5041290f, +0.0979059f, +16.0f/255.0f,
            -0.1482230f, -0.2909930f, +0.4392160f, +0.501961f,
            +0.4392160f, -0.3677880f, -0.0714274f, +0.501961f
    };

    /**
     * The full-range Y coefficients sum to 1.0 with no offset, so white maps to Y=1. The U and V
     * rows each sum to 0, so any gray lands on the 0.5 midpoint.
     */
    public static final float[] MAT_CVT_FROM_RGB_TO_BT601_FULL_RANGE = {
            +0.2990000f, +0.5870000f, +0.1140000f, 0.0f,
            -0.1687358916f, -0.3312641084f, +0.5f, +0.5f,
            +0.5f, -0.4186875892f, -0.0813124108f, +0.5f
    };

    public static final float[] MAT_CVT_FROM_RGB_TO_BT709_VIDEO_RANGE = {
            +0.1825858834f, +0.6142305959f, +0.0620070702f, +16.0f/255.0f,
            -0.1006437288f, -0.3385719937f, +0.4392156825f, +128.f/255.0f,
            +0.4392156825f, -0.3989421796f, -0.040273525f, +128.f/255.0f
    };

    public static final float[] MAT_CVT_FROM_RGB_TO_BT709_FULL_RANGE = {
            +0.2126f,       +0.7152f,      +0.0722f,      0.0f,
            -0.1145721148f, -0.3854278852f, +0.5f,         +128.f/255.0f,
            +0.5f,          -0.4541529083f, -0.0458470917f, +128.f/255.0f
    };

    /**
     * Only BT601 is tested, so any other standard takes the BT.709 branch, and any range other
     * than FULL gets the video-range matrix. Each call returns the shared constant array, so
     * callers must treat it as read-only.
     */
    public static float[] getConvMatrixFromYuvToRgb(@NonNull ColorStd colorStd,
                                                     @NonNull ColorRange colorRange) {
        if (colorStd == ColorStd.BT601) {
            if (colorRange == ColorRange.FULL) {
                return MAT_CVT_FROM_BT601_FULL_RANGE_TO_RGB;
            } else {
                return MAT_CVT_FROM_BT601_VIDEO_RANGE_TO_RGB;
            }
        } else { // BT.709
            if (colorRange == ColorRange.FULL) {
                return MAT_CVT_FROM_BT709_FULL_RANGE_TO_RGB;
            } else {
                return MAT_CVT_FROM_BT709_VIDEO_RANGE_TO_RGB;
            }
        }
    }

    /**
     * Makes the same choice as the YUV-to-RGB lookup, returning the matrix for the opposite
     * direction with the same standard and range.
     */
    public static float[] getConvMatrixFromRgbToYuv(@NonNull ColorStd colorStd,
                                              @NonNull ColorRange colorRange) {
        if (colorStd == ColorStd.BT601) {
            if (colorRange == ColorRange.FULL) {
                return MAT_CVT_FROM_RGB_TO_BT601_FULL_RANGE;
            } else {
                return MAT_CVT_FROM_RGB_TO_BT601_VIDEO_RANGE;
            }
        } else { // BT.709
            if (colorRange == ColorRange.FULL) {
                return MAT_CVT_FROM_RGB_TO_BT709_FULL_RANGE;
            } else {
                return MAT_CVT_FROM_RGB_TO_BT709_VIDEO_RANGE;
            }
        }
    }

    /**
     * No instances are made, because every member is static.
     */
    private YuvConversionMatrices() {}
}
