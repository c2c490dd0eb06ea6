// Stand-in for the closed native renderer's Java API (absent from the repository): a plain replacement
// with only the members the code calls, so the code runs; frames pass through unchanged.
package com.fenriro.sdk.visual_clip;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * No frame analysis: the themes are the effect templates (JSON files) of the templates folder as
 * they are, at most numThemes of them, in name order.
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
        final File[] files = new File(mEffectsTemplatesPath).listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null || !mListener.shouldContinueProcessing(0, videos.size())) {
            return themes;
        }
        Arrays.sort(files);
        for (int i = 0; i < files.length && i < numThemes; i++) {
            try {
                themes.add(new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                themes.add("");
            }
        }
        return themes;
    }
}
