// Stand-in for the closed native renderer's Java API (absent from the repository): a plain replacement
// with only the members the code calls, so the code runs; frames pass through unchanged.
package com.fenriro.sdk.effect_player;

import android.util.Log;

/** A loaded effect: scripts are logged as given and answered with an empty result. */
public final class Effect {
    private final String mUrl;

    Effect(String url) {
        mUrl = url;
    }

    public String url() {
        return mUrl;
    }

    public void evalJs(String script, JsCallback callback) {
        Log.d("Effect", script);
        if (callback != null) {
            callback.onResult("");
        }
    }
}
