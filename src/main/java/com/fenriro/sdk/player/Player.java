/*
 * Drives an EffectPlayer on a dedicated RenderThread. It takes frames from one attached IInput and
 * presents each rendered frame to a list of IOutput targets. The constructor creates the effect
 * player, starts the render thread and builds an OpenGL render target on that thread before
 * returning. In LOOP mode a Choreographer-driven Drawer posts draw to the render thread at most
 * once per frame interval; in MANUAL mode render runs draw and waits for it. Input and outputs are
 * guarded by the Player monitor, which draw also holds, so use and addOutput calls wait for a
 * frame in progress. close tears all of this down in a fixed order on the render thread.
 */
package com.fenriro.sdk.player;

import android.content.Context;
import android.util.Size;
import android.view.Choreographer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.effect_player.Effect;
import com.fenriro.sdk.effect_player.EffectPlayer;
import com.fenriro.sdk.effect_player.EffectPlayerConfiguration;
import com.fenriro.sdk.effect_player.EffectPlayerPlaybackState;
import com.fenriro.sdk.effect_player.JsCallback;
import com.fenriro.sdk.input.IInput;
import com.fenriro.sdk.internal.utils.Logger;
import com.fenriro.sdk.manager.FenriroSdkTouchListener;
import com.fenriro.sdk.output.IOutput;
import com.fenriro.sdk.player.render_thread.RenderThread;
import com.fenriro.sdk.render_target.IRenderTarget;
import com.fenriro.sdk.render_target.OpenGLRenderTarget;
import com.fenriro.sdk.scene.RenderBackendType;
import com.fenriro.sdk.types.FrameData;
import com.fenriro.sdk.types.FullImageFormat;
import com.fenriro.sdk.types.Rotation;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class Player extends VerifyCloseable {
    /**
     * Frame rate used by the no-argument constructor, turned into the Drawer's minimum interval
     * between draws.
     */
    private static final int DEFAULT_FPS = 33;

    /**
     * Initial surface, render target and effect player size; resize later changes the surface and
     * effect to match incoming frames.
     */
    private static final Size DEFAULT_SIZE = new Size(720, 1280);

    /**
     * Player render mode.
     * LOOP (default) - rendering process works in a loop driven by the frame callbacks of the screen
     * MANUAL - rendering is done by a method `render` of this player.
     */
    public enum RenderMode {
        LOOP, MANUAL
    }

    /**
     * Player render mode - rendering process works in a loop driven by the frame callbacks of the screen
     * or rendering is done by a method {@link Player#render} of this player.
     * Default: {@link RenderMode#LOOP}
     */
    private RenderMode mRenderMode = RenderMode.LOOP;

    @Nullable
    private Effect mCurrentEffect = null;
    /**
     * Set to null by close, so calls that reach it after close fail.
     */
    private EffectPlayer mEffectPlayer;
    private IInput mInput;
    private IRenderTarget mRenderTarget;
    private final RenderThread mRenderThread;
    private final Drawer mDrawer;

    /**
     * Guarded by the Player monitor; draw reads it through the copy from getOutputs.
     */
    private final ArrayList<IOutput> mOutputs = new ArrayList<>();

    /**
     * Throttles screen frame callbacks down to the requested fps and forwards each accepted tick
     * as a draw message to the render thread.
     */
    public static class Drawer implements Choreographer.FrameCallback {
        private final long doFrameInterval;
        private long mLastDoFrameNanos;
        private final RenderThread mRenderThread;
        private final Runnable mDrawTask;

        public Drawer(int fps, RenderThread renderThread, Runnable drawTask) {
            // fps must be positive, since zero throws ArithmeticException here; with the default
            // 33 the interval is 1000000000 / 33 = 30303030 ns, about 30.3 ms.
            doFrameInterval = 1000000000 / fps; // 1000 ms / fps in nanos
            mRenderThread = renderThread;
            mDrawTask = drawTask;
        }

        @Override
        public void doFrame(long frameTimeNanos) {
            // mLastDoFrameNanos starts at 0, so the first callback always passes; if callbacks
            // then arrive every 16.7 ms, one is skipped (16.7 < 30.3) and the next passes (33.3 >=
            // 30.3), giving about 30 draws per second.
            if (frameTimeNanos - mLastDoFrameNanos >= doFrameInterval) {
                mLastDoFrameNanos = frameTimeNanos;
                mRenderThread.getHandler().sendDraw(mDrawTask);
            }

            // Re-post the callback to receive the next frame.
            register();
        }

        /**
         * Choreographer.getInstance() is per Looper thread, so register and unregister must run on
         * the same Looper thread to act on the same callback queue.
         */
        public void register() {
            Choreographer.getInstance().postFrameCallback(this);
        }

        public void unregister() {
            Choreographer.getInstance().removeFrameCallback(this);
        }
    }

    public Player() {
        this(DEFAULT_FPS);
    }

    public Player(int fps) {
        super("Player");
        // Sets the backend globally before the EffectPlayer is created, so it applies to that
        // instance.
        EffectPlayer.setRenderBackend(RenderBackendType.OPENGL);
        mEffectPlayer = Objects.requireNonNull(EffectPlayer.create(
                EffectPlayerConfiguration.create(DEFAULT_SIZE.getWidth(), DEFAULT_SIZE.getHeight())
        ));

        // Setup render thread.
        mRenderThread = new RenderThread();
        // Must run before runOnRenderThreadSync below, which needs the thread's handler.
        mRenderThread.startAndGetHandler();

        // Create drawer.
        mDrawer = new Drawer(fps, mRenderThread, this::draw);

        // Setup render target.
        runOnRenderThreadSync(() -> {
            mRenderTarget = new OpenGLRenderTarget(mEffectPlayer, DEFAULT_SIZE);
            mEffectPlayer.surfaceCreated(DEFAULT_SIZE.getWidth(), DEFAULT_SIZE.getHeight());
        });
    }

    @NonNull
    public EffectPlayer getEffectPlayer() {
        return mEffectPlayer;
    }

    /**
     * Add output to array.
     * Outputs with the same instances are not added one more time.
     */
    public synchronized void addOutput(@NonNull IOutput output) {
        // List.contains uses equals, so an output equal to one already listed is skipped too.
        if (!mOutputs.contains(output)) {
            mOutputs.add(output);
        }
    }

    /**
     * Remove output from array.
     */
    public synchronized void removeOutput(@NonNull IOutput output) {
        mOutputs.remove(output);
    }

    /**
     * Set outputs for renderer.
     * Output array is cleared, and outputs is added with removing repeated values.
     */
    public synchronized void use(@Nullable IOutput[] outputs) {
        // Replaces the whole list; a null array leaves no outputs, which makes draw return false.
        mOutputs.clear();
        if (outputs != null) {
            for (IOutput output : outputs) {
                if (!mOutputs.contains(output)) {
                    mOutputs.add(output);
                }
            }
        }
    }

    public void use(@Nullable IOutput output) {
        use(new IOutput[]{output});
    }

    /**
     * Set new input.
     * Previous input is detached.
     * If input is null, only previous input detaches.
     */
    public synchronized void use(@Nullable IInput newInput) {
        // The old input is detached before the new one is attached, so at most one input is
        // attached at a time.
        if (mInput != null) {
            mInput.detach();
            mInput = null;
        }
        if (newInput != null) {
            mInput = newInput;
            mInput.attach();
            // Throws if the new input has no frame processor, after it is already attached and
            // stored.
            mEffectPlayer.setFrameProcessor(Objects.requireNonNull(mInput.frameProcessor()));
        }
    }

    public void use(@Nullable IInput input, @Nullable IOutput output) {
        use(input);
        use(output);
    }

    public void use(@Nullable IInput input, @Nullable IOutput[] outputs) {
        use(input);
        use(outputs);
    }

    @Override
    public void close() {
        // Stops new draw posts before the render thread is torn down.
        mDrawer.unregister();

        synchronized (this) {
            if (mInput != null) {
                mInput.detach();
                mInput = null;
            }
        }

        // Runs the teardown on the render thread and waits for it, in this order: playback stop,
        // render target destroy, surface destroy, then thread shutdown; super.close marks the
        // object closed only after these steps.
        runOnRenderThreadSync(() -> {
            synchronized (Player.this) {
                mOutputs.clear();
            }
            // Stop playback
            mEffectPlayer.playbackStop();
            // Free render target resources
            mRenderTarget.destroy();
            // Destroy effect player
            mEffectPlayer.surfaceDestroyed();
            mEffectPlayer = null;
            // Destroy render thread
            mRenderThread.getHandler().sendShutdown();
            super.close();
        });
    }

    public static FenriroSdkTouchListener createTouchListener(Context context, Player player) {
        return new FenriroSdkTouchListener(context, player.mEffectPlayer);
    }

    /**
     * Runs on the render thread under the Player monitor and returns true only when a frame was
     * drawn and presented. It returns false when playback is not ACTIVE, there is no output or
     * input, the input has no pending frame data, or the effect player reports a negative draw
     * result.
     */
    private synchronized Boolean draw() {
        if (mEffectPlayer.getPlaybackState() != EffectPlayerPlaybackState.ACTIVE
                || mOutputs.size() == 0
                || mInput == null) {
            return false;
        }

        // Activate render target to render
        mRenderTarget.activate();

        // Get pending frame data
        final FrameData frameData = Objects.requireNonNull(mInput.frameProcessor()).pop().getFrameData();
        if (frameData == null) {
            return false;
        }

        mRenderTarget.setFrameTimeNanos(mInput.getFrameTimeNanos());

        // Compare output viewport size and frame size and change if need
        resize(frameData.getFullImgFormat());

        // Activate render target viewport
        mRenderTarget.resize();

        // Draw
        if (mEffectPlayer.drawWithExternalFrameData(frameData) < 0) {
            return false;
        }

        // Draw surfaces
        for (IOutput output : getOutputs()) {
            output.present(mRenderTarget);
        }

        return true;
    }

    @Nullable
    public Effect load(String path) {
        // Blocks until the render thread finishes loading; the result is null if the load throws,
        // because the exception is logged and dropped.
        mCurrentEffect = runOnRenderThreadAndGetResult(() -> mEffectPlayer.effectManager().load(path));
        return mCurrentEffect;
    }

    @Nullable
    public Effect loadAsync(String path) {
        // Called on the caller's thread, not posted to the render thread.
        mCurrentEffect = mEffectPlayer.effectManager().loadAsync(path);
        return mCurrentEffect;
    }

    public void evalJs(@NonNull String js, @Nullable JsCallback callback) {
        // A local copy keeps the null check and the call on the same effect if load runs at the
        // same time.
        final Effect currentEffect = mCurrentEffect;
        if (currentEffect != null) {
            currentEffect.evalJs(js, callback);
        } else {
            Logger.e(mTag, "Can't call evalJs(..) method because the effect hasn't loaded yet.");
        }
    }

    public void setEffectVolume(float volume) {
        mEffectPlayer.effectManager().setEffectVolume(volume);
    }

    public void play() {
        // Posted without waiting unless already on the render thread, so playback may still be
        // inactive when the drawer starts; draw returns false until it is ACTIVE.
        runOnRenderThread(() -> mEffectPlayer.playbackPlay());
        if (mRenderMode == RenderMode.LOOP) {
            mDrawer.register();
        }
    }

    public void pause() {
        // The drawer stops before the pause is posted, so no further loop draws are queued after
        // this call.
        mDrawer.unregister();
        runOnRenderThread(() -> mEffectPlayer.playbackPause());
    }

    public void setRenderMode(RenderMode renderMode) {
        if (mRenderMode == renderMode) {
            return;
        }
        mRenderMode = renderMode;

        // Changing the mode does not change playback; it only decides whether the Drawer runs.
        if (mRenderMode == RenderMode.MANUAL) {
            // We don't need to register our drawer if we are in MANUAL mode
            mDrawer.unregister();
        } else if (mRenderMode == RenderMode.LOOP) {
            // Register our drawer only if effect is active (not paused)
            if (Boolean.TRUE.equals(runOnRenderThreadAndGetResult(
                    () -> mEffectPlayer.getPlaybackState() != EffectPlayerPlaybackState.PAUSED))) {
                mDrawer.register();
            }
        }
    }

    public boolean render() {
        if (mRenderMode != RenderMode.MANUAL) {
            throw new RuntimeException("Cannot render manually in not `MANUAL` render mode.");
        }

        // Waits for draw on the render thread; a failure inside draw returns null here, which
        // becomes false.
        return Boolean.TRUE.equals(runOnRenderThreadAndGetResult(this::draw));
    }

    private synchronized ArrayList<IOutput> getOutputs() {
        return (ArrayList<IOutput>) mOutputs.clone();
    }

    private void resize(FullImageFormat fullImageFormat) {
        // At 90 or 270 degrees the frame is sideways, so width and height swap: a 1280x720 frame
        // at DEG_90 gives 720x1280, which matches an effect already sized 720x1280 and changes
        // nothing.
        final boolean isVertical = fullImageFormat.getOrientation() == Rotation.DEG_0 ||
                fullImageFormat.getOrientation() == Rotation.DEG_180;
        int width = isVertical ? fullImageFormat.getWidth() : fullImageFormat.getHeight();
        int height = isVertical ? fullImageFormat.getHeight() : fullImageFormat.getWidth();
        // Compare effect size and frame size and change if need
        final com.fenriro.sdk.types.Size effectSize = mEffectPlayer.effectManager().effectSize();
        if (effectSize.getWidth() != width || effectSize.getHeight() != height) {
            // Resize surface
            mEffectPlayer.surfaceChanged(width, height);
            // Resize effect
            mEffectPlayer.effectManager().setEffectSize(width, height);
        }
    }

    private void runOnRenderThread(Runnable runnable) {
        // Running inline on the render thread matters because the blocking helpers below would
        // otherwise wait on a future queued behind themselves and never finish.
        if (mRenderThread.getId() == Thread.currentThread().getId()) {
            runnable.run();
        } else {
            mRenderThread.getHandler().sendRunnable(runnable);
        }
    }

    @Nullable
    private <T> T runOnRenderThreadAndGetResult(Callable<T> callable) {
        // The FutureTask records the callable's result or exception so the caller's thread can
        // read it through get.
        FutureTask<T> future = new FutureTask<>(callable);

        runOnRenderThread(future);

        try {
            // Blocks the caller until the render thread has run the callable.
            return future.get();
        } catch (ExecutionException | InterruptedException e) {
            Logger.wtf(mTag, e);
            return null;
        }
    }

    private void runOnRenderThreadSync(Runnable runnable) {
        // Wraps the runnable with a null result only so the caller can block until it completes.
        FutureTask<Void> future = new FutureTask<>(runnable, null);

        runOnRenderThread(future);

        try {
            future.get();
        } catch (ExecutionException | InterruptedException e) {
            Logger.wtf(mTag, e);
        }
    }
}
