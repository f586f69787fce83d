package com.fenriro.sdk.offscreen;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.Image;
import android.os.Handler;
import android.util.Size;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.fenriro.sdk.effect_player.EffectPlayer;
import com.fenriro.sdk.effect_player.JsCallback;
import com.fenriro.sdk.types.FullImageData;

/**
 * Helper class wrapper for player initialization and rendering.
 * Offscreen Player handles all calls under it's own thread.
 */
@Keep
public class OffscreenEffectPlayer {

    //
    // Access synchronized via own Thread
    //
    @NonNull
    private final OffscreenPlayerHandler mHandler;
    private final OffscreenSimpleConfig  mConfig;

    /**
     * Creating OffscreenEffectPlayer with simple config.
     */
    public OffscreenEffectPlayer(
            @NonNull Context context, @NonNull EffectPlayer effectPlayer,
            @NonNull Size playerSize, @NonNull OffscreenSimpleConfig config)
    {
        mConfig = config;
        // The application context is passed so the long-lived player thread does not keep an
        // Activity context alive.
        OffscreenPlayerThread playerThread = new OffscreenPlayerThread(context.getApplicationContext(), effectPlayer, playerSize, mConfig);
        mHandler = playerThread.startAndGetHandler();
    }

    /**
     * Creating OffscreenEffectPlayer with pre-filled config and loadingEffect.
     */
    public OffscreenEffectPlayer(
            @NonNull Context context, @NonNull OffscreenEffectPlayerConfig config, @NonNull String loadingEffect)
    {
        // Only the simple part of the full config is kept, so getConfig returns that rather than
        // the config passed in.
        mConfig = config.getSimpleConfig();
        OffscreenPlayerThread playerThread = new OffscreenPlayerThread(context.getApplicationContext(), config, loadingEffect);
        mHandler = playerThread.startAndGetHandler();
    }

    /**
     * Call Javascript method synchronized with own thread
     */
    public void callJsMethod(@NonNull String methodName, @NonNull String param) {
        // Like every method below, this only hands the call to the player thread's handler. The
        // work runs on that thread, not on the caller's.
        mHandler.sendCallJSMethod(methodName, param);
    }

    /**
     * Enable or disable audio
     */
    public void enableAudio(boolean enable) {
        mHandler.sendEnableAudio(enable);
    }

    /**
     * Evaluate Javascript synchronized with own thread
     */
    public void evalJs(@NonNull String script, @Nullable JsCallback jsCallback) {
        mHandler.sendEvalJs(script, jsCallback);
    }

    /**
     * Get config, that was used in constructor
     *
     * @return config
     */
    @NonNull
    public OffscreenSimpleConfig getConfig() {
        return mConfig;
    }

    /**
     * Load Offscreen effect.
     *
     * @param effect_path Effect path
     */
    public void loadEffect(@NonNull String effect_path) {
        mHandler.sendLoadEffect(effect_path);
    }

    /**
     * Load Offscreen effect.
     *
     * @param effectPath Effect path
     * @param playMode   play mode flag
     */
    public void loadEffect(@NonNull String effectPath, boolean playMode) {
        mHandler.sendLoadEffect(effectPath, playMode);
    }

    /**
     * Pause external render thread
     */
    public void playbackPause() {
        mHandler.sendPlaybackPause();
    }

    /**
     * Play external render thread
     */
    public void playbackPlay() {
        mHandler.sendPlaybackPlay();
    }

    /**
     * Stop external render thread
     */
    public void playbackStop() {
        mHandler.sendPlaybackStop();
    }

    /**
     * Put FullImage to external input for processing under the player's thread
     */
    public void processFullImageData(
            @NonNull FullImageData fullImageData, @Nullable ReleaseCallback releaseCallback,
            long timestampMicros)
    {
        // The format is derived from the image data itself; use the four-argument overload to pass
        // it explicitly.
        processFullImageData(fullImageData, releaseCallback,
                OEPImageFormat.makeFromFullImageData(fullImageData), timestampMicros);
    }

    /**
     * Put FullImage to external input for processing under the player's thread
     */
    public void processFullImageData(
            @NonNull FullImageData fullImageData, @Nullable ReleaseCallback releaseCallback,
            @NonNull OEPImageFormat format, long timestampMicros)
    {
        mHandler.sendFullImage2Process(fullImageData, releaseCallback, format,
                timestampMicros, true);
    }

    @VisibleForTesting
    public void processFullImageDataNoSkip(
            @NonNull FullImageData fullImageData, @Nullable ReleaseCallback releaseCallback,
            long timestampMicros)
    {
        // Same as processFullImageData, except that the last argument is false instead of true.
        mHandler.sendFullImage2Process(fullImageData, releaseCallback,
                OEPImageFormat.makeFromFullImageData(fullImageData), timestampMicros, false);
    }

    /**
     * Put Image to external input for processing under the player's thread.
     * Automatically deducts format from Image class.
     */
    public void processImage(@NonNull Image image, @NonNull ImageOrientation orientation) {
        // The format is derived from the Image's own format code.
        OEPImageFormat imageFormat = OEPImageFormat.makeFromImageFormat(image.getFormat());
        processImage(image, orientation, imageFormat);
    }

    /**
     * Put Image to external input for processing under the player's thread.
     *
     * @param image       - image to process
     * @param orientation - image angle and orientation
     * @param imageFormat - image format
     */
    public void processImage(
            @NonNull Image image, @NonNull ImageOrientation orientation,
            @NonNull OEPImageFormat imageFormat)
    {
        // The timestamp is read from the Image, unlike the full-image path, where the caller
        // supplies microseconds.
        mHandler.sendImage2Process(image, orientation, imageFormat, image.getTimestamp());
    }

    /**
     * Release the offscreen-render synchronized with separated thread
     */
    public void release() {
        // mHandler stays assigned after this, so later calls still reach the same handler.
        mHandler.sendShutdown();
    }


    /**
     * Set listener for external mode
     */
    public void setImageProcessListener(
            @Nullable ImageProcessedListener listener, @Nullable Handler listenerHandler) {
        // Both the listener and its handler may be null.
        mHandler.sendImage2ProcessListener(listener,listenerHandler);
    }

    /**
     * Set SurfaceTexture to show results
     *
     * @param surfaceTexture Surface Texture to show results
     */
    public void setSurfaceTexture(@Nullable SurfaceTexture surfaceTexture) {
        // A null surface texture is accepted here.
        mHandler.sendSurfaceTexture(surfaceTexture);
    }

    /**
     * Unload effect
     */
    public void unloadEffect() {
        mHandler.sendUnloadEffect();
    }
}
