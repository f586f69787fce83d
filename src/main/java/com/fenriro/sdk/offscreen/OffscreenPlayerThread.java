/*
 * Runs the offscreen player on one worker thread. preRunInit creates and makes current a GLES
 * context with a 1x1 offscreen surface, then attaches a frame processor, starts the effect player,
 * and builds the framebuffer and reader; every handle method needs these fields, so it relies on
 * preRunInit having run. postRunClear tears them down in near reverse order. Each image goes
 * through process: push to the frame processor, pop, draw into the framebuffer, optional screen
 * blit, read back, then report.
 */
package com.fenriro.sdk.offscreen;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.Image;
import android.opengl.GLES20;
import android.os.Handler;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.gl.OffscreenSurface;
import com.fenriro.sdk.core.gl.RenderBuffer;
import com.fenriro.sdk.core.gl.WindowSurface;
import com.fenriro.sdk.core.threads.BaseWorkThread;
import com.fenriro.sdk.effect_player.CameraOrientation;
import com.fenriro.sdk.effect_player.Effect;
import com.fenriro.sdk.effect_player.EffectPlayer;
import com.fenriro.sdk.effect_player.FrameProcessor;
import com.fenriro.sdk.effect_player.JsCallback;
import com.fenriro.sdk.effect_player.ProcessorConfiguration;
import com.fenriro.sdk.internal.gl.GLOrientableTextureReader;
import com.fenriro.sdk.player.Orientation;
import com.fenriro.sdk.types.FrameData;
import com.fenriro.sdk.types.FullImageData;
import com.fenriro.sdk.types.PixelFormat;

import java.nio.ByteBuffer;

/**
 * The offscreen player's thread: it owns the GL context, feeds each image to the effect player,
 * draws it into a framebuffer of the player's size, reads the result back in the asked format and
 * hands it to the listener (on the listener's handler when one is set). The result can also be
 * shown on a SurfaceTexture.
 */
public class OffscreenPlayerThread extends BaseWorkThread<OffscreenPlayerHandler> {
    private static final String DEBUG_FILE_NAME = "_offscreen.jpg";

    private final Context mContext;
    private final EffectPlayer mEffectPlayer;
    /**
     * Size of the effect player surface, the framebuffer and every output image, fixed for the
     * thread's life.
     */
    private final Size mSize;
    private final OffscreenSimpleConfig mConfig;
    /**
     * Loaded at the end of preRunInit, once the player surface exists; the public four-argument
     * constructor passes null, so nothing is loaded then.
     */
    @Nullable
    private final String mLoadingEffect;

    private EglCore mEglCore;
    private OffscreenSurface mSurface;
    private RenderBuffer mRenderBuffer;
    private GLOrientableTextureReader mReader;
    private FrameProcessor mFrameProcessor;
    /**
     * Optional on-screen preview target replaced by handleSetSurface; while null, results are only
     * read back.
     */
    @Nullable
    private WindowSurface mScreenSurface;
    @Nullable
    private ImageProcessedListener mListener;
    @Nullable
    private Handler mListenerHandler;
    /**
     * Counts only frames that were drawn and read back, not frames pushed; it drives the
     * debug-save divider.
     */
    private int mFrameNumber = 0;

    public OffscreenPlayerThread(@NonNull Context context, @NonNull EffectPlayer effectPlayer,
                                 @NonNull Size playerSize, @NonNull OffscreenSimpleConfig config) {
        this(context, effectPlayer, playerSize, config, null);
    }

    /** Makes its own effect player of the config's (vertical) size and loads the effect first. */
    public OffscreenPlayerThread(@NonNull Context context, @NonNull OffscreenEffectPlayerConfig config,
                                 @NonNull String loadingEffect) {
        // The player size comes from the config's vertical picture dimensions, so output images
        // have that width and height.
        this(context, EffectPlayer.create(config.getEffectPlayerConfig()),
                new Size(config.getVerticalPictureWidth(), config.getVerticalPictureHeight()),
                config.getSimpleConfig(), loadingEffect);
    }

    private OffscreenPlayerThread(Context context, EffectPlayer effectPlayer, Size playerSize,
                                  OffscreenSimpleConfig config, @Nullable String loadingEffect) {
        super("OffscreenPlayerThread");
        mContext = context;
        mEffectPlayer = effectPlayer;
        mSize = playerSize;
        mConfig = config;
        mLoadingEffect = loadingEffect;
    }

    @NonNull
    @Override
    protected OffscreenPlayerHandler constructHandler() {
        return new OffscreenPlayerHandler(this);
    }

    @Override
    protected void preRunInit() {
        // The 1x1 offscreen surface only serves to make the context current, since drawing goes to
        // mRenderBuffer.
        mEglCore = new EglCore(null, EglCore.FLAG_TRY_GLES3);
        mSurface = new OffscreenSurface(mEglCore, 1, 1);
        mSurface.makeCurrent();

        final ProcessorConfiguration processorConfiguration = ProcessorConfiguration.create();
        processorConfiguration.setUseFutureFilter(mConfig.getUseFutureFrameFilter());
        mFrameProcessor = FrameProcessor.createRealtimeProcessor(mConfig.getRealtimeProcessorMode(), processorConfiguration);
        // The processor is attached before surfaceCreated and playback start; process pushes to
        // and pops from this same processor.
        mEffectPlayer.setFrameProcessor(mFrameProcessor);
        mEffectPlayer.surfaceCreated(mSize.getWidth(), mSize.getHeight());
        mEffectPlayer.playbackPlay();

        mRenderBuffer = RenderBuffer.prepareFrameBuffer(mSize.getWidth(), mSize.getHeight());
        mReader = new GLOrientableTextureReader();
        // Reads back with no rotation or flip; the ImageOrientation is only carried in the result.
        mReader.setOrientation(Orientation.UP, false);
        if (mLoadingEffect != null) {
            handleLoadEffect(mLoadingEffect);
        }
    }

    @Override
    protected void postRunClear() {
        // GL objects are released while the context is still current, and only then is the context
        // detached and the surface and EGL core released.
        mReader.close();
        mRenderBuffer.release();
        if (mScreenSurface != null) {
            mScreenSurface.release();
        }
        mEffectPlayer.surfaceDestroyed();
        mEglCore.makeNothingCurrent();
        mSurface.release();
        mEglCore.release();
    }

    public void handleLoadEffect(@NonNull String effectPath) {
        mEffectPlayer.effectManager().load(effectPath);
    }

    /** Loads the effect, then plays (playMode) or pauses. */
    public void handleLoadEffect(@NonNull String effectPath, boolean playMode) {
        handleLoadEffect(effectPath);
        if (playMode) {
            mEffectPlayer.playbackPlay();
        } else {
            mEffectPlayer.playbackPause();
        }
    }

    public void handleUnloadEffect() {
        // Loading an empty path is how this thread unloads the current effect.
        mEffectPlayer.effectManager().load("");
    }

    public void handleCallJsMethod(@NonNull String method, @NonNull String params) {
        final Effect effect = mEffectPlayer.effectManager().current();
        // Both JS calls are ignored when no effect is loaded.
        if (effect != null) {
            effect.callJsMethod(method, params);
        }
    }

    public void handleEvalJs(@NonNull String script, @Nullable JsCallback callback) {
        final Effect effect = mEffectPlayer.effectManager().current();
        if (effect != null) {
            effect.evalJs(script, callback);
        }
    }

    /**
     * Listener and handler are replaced together; a null handler makes process call the listener
     * directly on this thread.
     */
    public void handleSetListener(@Nullable ImageProcessedListener listener, @Nullable Handler handler) {
        mListener = listener;
        mListenerHandler = handler;
    }

    public void handleSetSurface(@Nullable SurfaceTexture surfaceTexture) {
        if (mScreenSurface != null) {
            mScreenSurface.release();
            mScreenSurface = null;
        }
        if (surfaceTexture != null) {
            mScreenSurface = new WindowSurface(mEglCore, surfaceTexture);
        }
        // The offscreen surface is made current again so later draws and read-backs run against
        // the framebuffer's context.
        mSurface.makeCurrent();
    }

    public void handlePlaybackPlay() {
        mEffectPlayer.playbackPlay();
    }

    public void handlePlaybackPause() {
        mEffectPlayer.playbackPause();
    }

    public void handlePlaybackStop() {
        mEffectPlayer.playbackStop();
    }

    public void enableAudio(boolean enable) {
        mEffectPlayer.effectManager().setEffectVolume(enable ? 1f : 0f);
    }

    /** A camera image: processed upright, then closed. */
    public void handleImageProcess(@NonNull Image image, @NonNull ImageOrientation orientation,
                                   @NonNull OEPImageFormat outputFormat, long timestamp) {
        // Picks the CameraOrientation at ordinal (angle / 90) % 4: 270 gives ordinal 3, 450 wraps
        // to 1, and 100 truncates to 1.
        final FullImageData.Orientation imageOrientation = new FullImageData.Orientation(
                CameraOrientation.values()[(orientation.getImageOrientationAngle() / 90) % 4],
                orientation.isRequireMirroring(),
                orientation.getAccelerometerDeviceOrientation());
        // The image is closed even when processing throws or the frame is skipped.
        try {
            process(new FullImageData(image, imageOrientation), outputFormat, timestamp, orientation);
        } finally {
            image.close();
        }
    }

    /** Image data: processed, then handed back through the release callback. */
    public void handleFullImageData(@NonNull FullImageData data, @Nullable ReleaseCallback releaseCallback,
                                    @NonNull OEPImageFormat outputFormat, long timestamp) {
        try {
            // Buffer frames carry no ImageOrientation of their own, so the result reports the one
            // getForBufferFrame(0) gives.
            process(data, outputFormat, timestamp, ImageOrientation.getForBufferFrame(0));
        } finally {
            // The callback runs whether or not a result was produced, including when process
            // throws.
            if (releaseCallback != null) {
                releaseCallback.onRelease();
            }
        }
    }

    private void process(FullImageData data, OEPImageFormat format, long timestamp, ImageOrientation orientation) {
        final FrameData frame = FrameData.create();
        frame.addFullImg(data);
        mFrameProcessor.push(frame);
        final FrameData frameToDraw = mFrameProcessor.pop().getFrameData();
        // When the processor yields no frame data, nothing is drawn, counted or reported.
        if (frameToDraw == null) {
            return;
        }
        final int width = mSize.getWidth();
        final int height = mSize.getHeight();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mRenderBuffer.getFrameBufferId());
        GLES20.glViewport(0, 0, width, height);
        final boolean drawn = mEffectPlayer.drawWithExternalFrameData(frameToDraw) >= 0;
        // The default framebuffer is bound again before the early return, so a failed draw,
        // signalled by a negative return, leaves no framebuffer bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        if (!drawn) {
            return;
        }
        // The preview blit runs after the framebuffer is unbound and before read-back; it ends
        // with the offscreen surface current again.
        showOnScreen(width, height);

        final int size;
        if (format.isI420()) {
            mReader.setFormat(format.getColorStd(), format.getColorRange());
            // I420 output takes the reader's YUV size and the format's colour standard and range;
            // RGBA sets the reader to packed RGBA.
            size = GLOrientableTextureReader.calculateMinYuvBufferSize(width, height);
        } else {
            mReader.setFormat(PixelFormat.RGBA);
            size = GLOrientableTextureReader.calculateMinBufferSize(width, height, PixelFormat.RGBA);
        }
        final BufferAllocator allocator = mConfig.getBufferAllocator();
        // A configured allocator is asked for at least size bytes; without one, a new direct
        // buffer of exactly that size is made per frame.
        final ByteBuffer buffer = allocator != null ? allocator.allocateBuffer(size) : ByteBuffer.allocateDirect(size);
        mReader.readOrientedTextureData(mRenderBuffer.getTextureId(), width, height, buffer);
        final ImageProcessResult result = new ImageProcessResult(width, height, format, timestamp, orientation, buffer);

        // Frame numbers start at 0, so with debug saving on the first drawn frame is always saved.
        if (mConfig.isDebugSaveFrames() && mFrameNumber % mConfig.getDebugSaveFramesDivider() == 0) {
            ImageDebugUtils.saveImageDetailed(mContext, format, buffer, width, height,
                    result.getBytesPerRow(), DEBUG_FILE_NAME, mFrameNumber, orientation);
        }
        mFrameNumber++;

        // Copied to a local so the posted lambda keeps this listener even if it is replaced before
        // the handler runs it.
        final ImageProcessedListener listener = mListener;
        if (listener != null) {
            if (mListenerHandler != null) {
                mListenerHandler.post(() -> listener.onImageProcessed(result));
            } else {
                listener.onImageProcessed(result);
            }
        }
    }

    private void showOnScreen(int width, int height) {
        if (mScreenSurface == null) {
            return;
        }
        mScreenSurface.makeCurrent();
        GLES20.glViewport(0, 0, mScreenSurface.getWidth(), mScreenSurface.getHeight());
        // captureBlit gets the player size while the viewport is the window surface's own size.
        mEffectPlayer.captureBlit(width, height);
        mScreenSurface.swapBuffers();
        mSurface.makeCurrent();
    }
}
