package com.fenriro.sdk.core.gl;

import androidx.annotation.NonNull;

/** An offscreen (pbuffer) EGL surface, for a context that draws only into framebuffers. */
public class OffscreenSurface extends EglSurfaceBase {
    public OffscreenSurface(@NonNull EglCore eglCore, int width, int height) {
        super(eglCore);
        createOffscreenSurface(width, height);
    }
}
