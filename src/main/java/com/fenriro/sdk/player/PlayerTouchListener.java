package com.fenriro.sdk.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.fenriro.sdk.manager.FenriroSdkTouchListener;

/**
 * Player touch listener to properly configure Fenriro touch processing logic.
 *
 * Can be used whenever there is a need to configure custom touch processing logic such as combining
 * gestures from Fenriro with 3rd party gestures.
 */
public class PlayerTouchListener implements View.OnTouchListener {

    private final FenriroSdkTouchListener mTouchListener;

    public PlayerTouchListener(@NonNull Context context, @NonNull Player player) {
        // Wraps the player's current effect player, so create this listener after the player is
        // constructed and before it is closed.
        mTouchListener = Player.createTouchListener(context, player);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The return value of the SDK listener decides whether the touch event is consumed.
        return mTouchListener.onTouch(view, event);
    }
}
