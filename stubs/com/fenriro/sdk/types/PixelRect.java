// Stand-in for the native AR effect player's Java API (com.fenriro.sdk.effect_player and its
// companion packages), which is not served; called members only. It lets the code run without the
// native player: effects load by path, frames are taken and nothing is drawn.
package com.fenriro.sdk.types;

public final class PixelRect {
    public final int x;
    public final int y;
    public final int w;
    public final int h;

    public PixelRect(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }
}
