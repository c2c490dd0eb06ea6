// Stand-in for the closed native renderer's Java API (absent from the repository): a plain replacement
// with only the members the code calls, so the code runs; frames pass through unchanged.
package com.fenriro.sdk.recognizer;

import java.util.ArrayList;
import java.util.List;

/** Keeps the resource paths it is given; there are no recognition models behind it. */
public final class UtilityManager {
    private static final List<String> sPaths = new ArrayList<>();

    public static synchronized void initialize(List<String> resourcePaths, String clientToken) {
        sPaths.clear();
        sPaths.addAll(resourcePaths);
    }

    public static synchronized void release() {
        sPaths.clear();
    }

    public static synchronized List<String> resourcePaths() {
        return new ArrayList<>(sPaths);
    }
}
