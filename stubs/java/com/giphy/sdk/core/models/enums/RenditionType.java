// Stand-in for the Giphy SDK's rendition enum (the Giphy SDK is not served): only the names, so the
// React Native layer's GIF picker settings can be parsed.
package com.giphy.sdk.core.models.enums;

public enum RenditionType {
    original, originalStill, preview, looping,
    fixedHeight, fixedHeightStill, fixedHeightDownsampled, fixedHeightSmall, fixedHeightSmallStill,
    fixedWidth, fixedWidthStill, fixedWidthDownsampled, fixedWidthSmall, fixedWidthSmallStill,
    downsized, downsizedStill, downsizedLarge, downsizedMedium, downsizedSmall
}
