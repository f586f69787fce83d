// Stand-in for the native AR effect player's Java API (com.fenriro.sdk.effect_player and its
// companion packages), which is not served; called members only. It lets the code run without the
// native player: effects load by path, frames are taken and nothing is drawn.
package com.fenriro.sdk.render_target;

/** Where the effect player draws; outputs take the drawn frame from it. */
public interface IRenderTarget {
    void activate();

    void resize();

    void setFrameTimeNanos(long frameTimeNanos);

    void destroy();
}
