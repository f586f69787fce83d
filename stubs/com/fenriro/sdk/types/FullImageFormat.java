// Stand-in for the native AR effect player's Java API (com.fenriro.sdk.effect_player and its
// companion packages), which is not served; called members only. It lets the code run without the
// native player: effects load by path, frames are taken and nothing is drawn.
package com.fenriro.sdk.types;

/** The size and rotation of a frame's image. */
public final class FullImageFormat {
    private final int width;
    private final int height;
    private final Rotation orientation;

    public FullImageFormat(int width, int height, Rotation orientation) {
        this.width = width;
        this.height = height;
        this.orientation = orientation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Rotation getOrientation() {
        return orientation;
    }
}
