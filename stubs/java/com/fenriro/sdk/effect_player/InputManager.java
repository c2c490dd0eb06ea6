// Stand-in for the closed native renderer's Java API (absent from the repository): a plain replacement
// with only the members the code calls, so the code runs; frames pass through unchanged.
package com.fenriro.sdk.effect_player;

import com.fenriro.sdk.types.Touch;

import java.util.HashMap;

/** Takes touches; an effect here has no script that reacts to them. */
public final class InputManager {
    public void onTouchesBegan(HashMap<Long, Touch> touches) {}

    public void onTouchesMoved(HashMap<Long, Touch> touches) {}

    public void onTouchesEnded(HashMap<Long, Touch> touches) {}

    public void onTouchesCancelled(HashMap<Long, Touch> touches) {}
}
