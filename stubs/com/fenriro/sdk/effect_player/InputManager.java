// Stand-in for the native AR effect player's Java API (com.fenriro.sdk.effect_player and its
// companion packages), which is not served; called members only. It lets the code run without the
// native player: effects load by path, frames are taken and nothing is drawn.
package com.fenriro.sdk.effect_player;

import com.fenriro.sdk.types.Touch;

import java.util.HashMap;

public final class InputManager {
    public void onTouchesBegan(HashMap<Long, Touch> touches) {
    }

    public void onTouchesMoved(HashMap<Long, Touch> touches) {
    }

    public void onTouchesEnded(HashMap<Long, Touch> touches) {
    }

    public void onTouchesCancelled(HashMap<Long, Touch> touches) {
    }
}
