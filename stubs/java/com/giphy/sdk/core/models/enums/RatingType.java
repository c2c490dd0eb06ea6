// Stand-in for the Giphy SDK's content rating enum (the Giphy SDK is not served): only the names,
// so the React Native layer's GIF picker settings can be parsed.
package com.giphy.sdk.core.models.enums;

public enum RatingType {
    y, g, pg, pg13, r, unrated, nsfw
}
