package com.fenriro.sdk.offscreen;

/** Told when the offscreen player is done with an image it was given, so its buffer can be reused. */
public interface ReleaseCallback {
    void onRelease();
}
