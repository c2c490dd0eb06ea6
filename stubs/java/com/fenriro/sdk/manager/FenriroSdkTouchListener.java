// Stand-in for the closed native renderer's Java API (absent from the repository): a plain replacement
// with only the members the code calls, so the code runs; frames pass through unchanged.
package com.fenriro.sdk.manager;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.fenriro.sdk.effect_player.EffectPlayer;
import com.fenriro.sdk.types.Touch;

import java.util.HashMap;

/** Passes a view's touches to the effect player's input manager. */
public class FenriroSdkTouchListener implements View.OnTouchListener {
    private final EffectPlayer mEffectPlayer;

    public FenriroSdkTouchListener(Context context, EffectPlayer effectPlayer) {
        mEffectPlayer = effectPlayer;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final HashMap<Long, Touch> touches = new HashMap<>();
        for (int i = 0; i < event.getPointerCount(); i++) {
            final long id = event.getPointerId(i);
            touches.put(id, new Touch(event.getX(i), event.getY(i), id));
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                mEffectPlayer.inputManager().onTouchesBegan(touches);
                break;
            case MotionEvent.ACTION_MOVE:
                mEffectPlayer.inputManager().onTouchesMoved(touches);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mEffectPlayer.inputManager().onTouchesEnded(touches);
                break;
            default:
                mEffectPlayer.inputManager().onTouchesCancelled(touches);
        }
        return true;
    }
}
