package com.fenriro.sdk.output;

import androidx.annotation.NonNull;

import com.fenriro.sdk.render_target.IRenderTarget;

/**
 * A destination of the {@link com.fenriro.sdk.player.Player}'s frames: after each drawn frame the
 * player presents the render target to every output, on its render thread.
 */
public interface IOutput {
    void present(@NonNull IRenderTarget renderTarget);
}
