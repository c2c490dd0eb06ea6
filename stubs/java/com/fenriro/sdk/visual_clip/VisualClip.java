// Stand-in for the closed native renderer's Java API (absent from the repository): a plain replacement
// with only the members the code calls, so the code runs; frames pass through unchanged.
package com.fenriro.sdk.visual_clip;

import java.io.File;
import java.util.ArrayList;

/**
 * No frame analysis: the themes are the names of the effect templates found in the templates
 * folder, at most numThemes of them, in name order.
 */
public final class VisualClip {
    private final String mEffectsTemplatesPath;
    private final VisualClipListener mListener;

    private VisualClip(String effectsTemplatesPath, VisualClipListener listener) {
        mEffectsTemplatesPath = effectsTemplatesPath;
        mListener = listener;
    }

    public static VisualClip create(String segmentsPath, String effectsTemplatesPath, VisualClipListener listener) {
        return new VisualClip(effectsTemplatesPath, listener);
    }

    public ArrayList<String> process(ArrayList<VisualClipVideo> videos, int frameIndexPerSecond, int numThemes) {
        final ArrayList<String> themes = new ArrayList<>();
        final String[] names = new File(mEffectsTemplatesPath).list();
        if (names == null || !mListener.shouldContinueProcessing(0, videos.size())) {
            return themes;
        }
        java.util.Arrays.sort(names);
        for (int i = 0; i < names.length && i < numThemes; i++) {
            themes.add(names[i]);
        }
        return themes;
    }
}
