// Stand-in for the closed native renderer's Java API (absent from the repository): a plain replacement
// with only the members the code calls, so the code runs; frames pass through unchanged.
package com.fenriro.sdk.visual_clip;

public final class VisualClipVideo {
    final String path;

    public VisualClipVideo(String path, float startPositionSec, float durationSec) {
        this.path = path;
    }

    @Override
    public String toString() {
        return path;
    }
}
