// Stand-in for the native AR effect player's Java API (com.fenriro.sdk.effect_player and its
// companion packages), which is not served; called members only. It lets the code run without the
// native player: effects load by path, frames are taken and nothing is drawn.
package com.fenriro.sdk.render_target;

import android.util.Size;

import com.fenriro.sdk.effect_player.EffectPlayer;

/** The effect player's GL framebuffer; it keeps the frame time of the last frame drawn. */
public final class OpenGLRenderTarget implements IRenderTarget {
    private long frameTimeNanos;

    public OpenGLRenderTarget(EffectPlayer effectPlayer, Size size) {
    }

    @Override
    public void activate() {
    }

    @Override
    public void resize() {
    }

    @Override
    public void setFrameTimeNanos(long frameTimeNanos) {
        this.frameTimeNanos = frameTimeNanos;
    }

    public long getFrameTimeNanos() {
        return frameTimeNanos;
    }

    @Override
    public void destroy() {
    }
}
