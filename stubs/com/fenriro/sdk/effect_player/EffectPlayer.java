// Stand-in for the native AR effect player's Java API (com.fenriro.sdk.effect_player and its
// companion packages), which is not served; called members only. It lets the code run without the
// native player: effects load by path, frames are taken and nothing is drawn.
package com.fenriro.sdk.effect_player;

import com.fenriro.sdk.scene.RenderBackendType;
import com.fenriro.sdk.types.Data;
import com.fenriro.sdk.types.FrameData;
import com.fenriro.sdk.types.FullImageData;
import com.fenriro.sdk.types.PixelFormat;

/** Takes frames and reports the last frame number as drawn; processImage returns no pixels. */
public final class EffectPlayer {
    private final EffectPlayerConfiguration configuration;
    private final EffectManager effectManager = new EffectManager();
    private final InputManager inputManager = new InputManager();
    private long lastFrame = -1;
    private int maxFaces = 1;
    private ConsistencyMode consistencyMode = ConsistencyMode.SYNCHRONOUS;
    private EffectPlayerPlaybackState playbackState = EffectPlayerPlaybackState.PAUSED;
    private FrameProcessor frameProcessor;

    private EffectPlayer(EffectPlayerConfiguration configuration) {
        this.configuration = configuration;
    }

    public static EffectPlayer create(EffectPlayerConfiguration configuration) {
        return new EffectPlayer(configuration);
    }

    public static void setRenderBackend(RenderBackendType type) {
    }

    public EffectManager effectManager() {
        return effectManager;
    }

    public InputManager getInputManager() {
        return inputManager;
    }

    public void setMaxFaces(int maxFaces) {
        this.maxFaces = maxFaces;
    }

    public int maxFaces() {
        return maxFaces;
    }

    public void setRenderConsistencyMode(ConsistencyMode mode) {
        consistencyMode = mode;
    }

    public ConsistencyMode renderConsistencyMode() {
        return consistencyMode;
    }

    public void setUseExtCamTex(boolean use) {
    }

    public void setExternalCameraTexture(int texture, int width, int height) {
    }

    public void playbackPlay() {
        playbackState = EffectPlayerPlaybackState.ACTIVE;
    }

    public void playbackPause() {
        playbackState = EffectPlayerPlaybackState.PAUSED;
    }

    public void playbackStop() {
        playbackState = EffectPlayerPlaybackState.STOPPED;
    }

    public EffectPlayerPlaybackState getPlaybackState() {
        return playbackState;
    }

    public void setFrameProcessor(FrameProcessor frameProcessor) {
        this.frameProcessor = frameProcessor;
    }

    /** Counts the frame as drawn and gives its number. */
    public long drawWithExternalFrameData(FrameData frameData) {
        return ++lastFrame;
    }

    public void surfaceCreated(int width, int height) {
    }

    public void surfaceChanged(int width, int height) {
    }

    public void surfaceDestroyed() {
    }

    public void pushFrame(FullImageData frame) {
        lastFrame++;
    }

    public void pushFrameWithNumber(FullImageData frame, long frameNumber) {
        lastFrame = frameNumber;
    }

    /** The number of the last frame pushed, -1 before any. */
    public long draw() {
        return lastFrame;
    }

    public void captureBlit(int width, int height) {
    }

    public Data processImage(FullImageData image, PixelFormat format) {
        return new Data(null);
    }

    /** Frees the native player; Recycler calls it. */
    public void _djinni_private_destroy() {
        effectManager.load("");
    }
}
