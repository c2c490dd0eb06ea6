// Stand-in for the closed native renderer's Java API (absent from the repository): a plain replacement
// with only the members the code calls, so the code runs; frames pass through unchanged.
package com.fenriro.sdk.frame;

import com.fenriro.sdk.effect_player.ColorRange;
import com.fenriro.sdk.effect_player.ColorStd;

public enum FramePixelBufferFormat {
    BPC8_RGBA(4, null, null),
    I420_BT601_FULL(1, ColorRange.FULL, ColorStd.BT601),
    I420_BT601_VIDEO(1, ColorRange.VIDEO, ColorStd.BT601),
    I420_BT709_FULL(1, ColorRange.FULL, ColorStd.BT709),
    I420_BT709_VIDEO(1, ColorRange.VIDEO, ColorStd.BT709);

    private final int mPixelComponents;
    private final ColorRange mColorRange;
    private final ColorStd mColorStd;

    FramePixelBufferFormat(int pixelComponents, ColorRange colorRange, ColorStd colorStd) {
        mPixelComponents = pixelComponents;
        mColorRange = colorRange;
        mColorStd = colorStd;
    }

    public boolean isBpc8() {
        return this == BPC8_RGBA;
    }

    public boolean isI420() {
        return mColorStd != null;
    }

    public int getPixelComponents() {
        return mPixelComponents;
    }

    public ColorRange getColorRange() {
        return mColorRange;
    }

    public ColorStd getColorStandard() {
        return mColorStd;
    }
}
