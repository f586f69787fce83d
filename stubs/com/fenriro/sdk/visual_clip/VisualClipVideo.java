// Stand-in for the native AR effect player's Java API (com.fenriro.sdk.effect_player and its
// companion packages), which is not served; called members only. It lets the code run without the
// native player: effects load by path, frames are taken and nothing is drawn.
package com.fenriro.sdk.visual_clip;

public final class VisualClipVideo {
    public final String path;
    public final float startPosition;
    public final float duration;

    public VisualClipVideo(String path, float startPosition, float duration) {
        this.path = path;
        this.startPosition = startPosition;
        this.duration = duration;
    }
}
