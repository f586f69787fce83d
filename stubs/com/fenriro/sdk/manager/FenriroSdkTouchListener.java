// Stand-in for the native AR effect player's Java API (com.fenriro.sdk.effect_player and its
// companion packages), which is not served; called members only. It lets the code run without the
// native player: effects load by path, frames are taken and nothing is drawn.
package com.fenriro.sdk.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.fenriro.sdk.core.EditorInputManager;
import com.fenriro.sdk.core.params.TouchParams;
import com.fenriro.sdk.effect_player.EffectPlayer;
import com.fenriro.sdk.effectplayer.adapter.FenriroInputManager;

import java.util.HashMap;

/** Turns a view's touch events into touches of the effect (by pointer id, in view pixels). */
public class FenriroSdkTouchListener implements View.OnTouchListener {
    private final EditorInputManager inputManager;

    public FenriroSdkTouchListener(EditorInputManager inputManager) {
        this.inputManager = inputManager;
    }

    public FenriroSdkTouchListener(Context context, EffectPlayer effectPlayer) {
        this(new FenriroInputManager(effectPlayer.getInputManager()));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final HashMap<Long, TouchParams> touches = new HashMap<>();
        for (int i = 0; i < event.getPointerCount(); i++) {
            final long id = event.getPointerId(i);
            touches.put(id, new TouchParams(event.getX(i), event.getY(i), id));
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                inputManager.onTouchesBegan(touches);
                return true;
            case MotionEvent.ACTION_MOVE:
                inputManager.onTouchesMoved(touches);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                inputManager.onTouchesEnded(touches);
                return true;
            case MotionEvent.ACTION_CANCEL:
                inputManager.onTouchesCancelled(touches);
                return true;
            default:
                return false;
        }
    }
}
