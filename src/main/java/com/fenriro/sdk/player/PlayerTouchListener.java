/*
 * Forwards each View touch event to a touch listener built from the given Player's effect player,
 * and returns whether that listener handled it. The wrapped listener is created once, in the
 * constructor.
 */
package com.fenriro.sdk.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.fenriro.sdk.manager.FenriroSdkTouchListener;

/**
 * A convenience wrapper for {@link Player#createTouchListener(Context, Player)}
 */
public class PlayerTouchListener implements View.OnTouchListener {

    private final FenriroSdkTouchListener mTouchListener;

    public PlayerTouchListener(Context ctx, Player player) {
        mTouchListener = Player.createTouchListener(ctx, player);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {
        return mTouchListener.onTouch(view, event);
    }
}
