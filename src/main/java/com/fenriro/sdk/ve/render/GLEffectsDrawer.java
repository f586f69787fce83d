package com.fenriro.sdk.ve.render;

import android.opengl.GLES20;
import android.util.Log;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.Intensive;
import com.fenriro.sdk.core.effects.EffectRenderer;
import com.fenriro.sdk.core.effects.VisualEffectDrawable;
import com.fenriro.sdk.core.effects.VisualMaskEffectDrawable;
import com.fenriro.sdk.core.gl.BnBGLUtils;
import com.fenriro.sdk.core.gl.GlViewport;
import com.fenriro.sdk.core.gl.RenderBuffer;
import com.fenriro.sdk.core.gl.draw.GLDrawTextureRGB;
import com.fenriro.sdk.core.gl.draw.GLDrawTextureYUV;
import com.fenriro.sdk.core.media.ReleasableObject;
import com.fenriro.sdk.ve.domain.TimeBundle;
import com.fenriro.sdk.ve.effects.BaseTimedEffect;
import com.fenriro.sdk.ve.effects.VisualTimedEffect;
import com.fenriro.sdk.ve.gl.GLTimedEffect;
import com.fenriro.sdk.ve.gl.GlDrawVideoFrame;
import com.fenriro.sdk.ve.media.DecodeParams;

import java.nio.ByteBuffer;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class GLEffectsDrawer implements ReleasableObject {

    /**
     * This is a reserved cache key for the SDK renderer, and both clearCache and release skip it.
     */
    private static final String MASK_SHADER_KEY       = "MASK_SHADER_KEY";
    private static final String TAG                        = "GLEffectsDrawer";
    private final        Map<String, EffectRenderer> mShaderCache                   = new HashMap<>();
    //  RenderBuffers for common draw
    private        final List<RenderBuffer>    mBuffers                       = new ArrayList<>();
    //  Store effects on the current frame
    private        final List<GLTimedEffect>   mCurrentTimeEffects      = new ArrayList<>();
    //  Store auto_cut effects on the current frame
    private        final List<GLTimedEffect>   mCurrentTimeEffectsAutoCut= new ArrayList<>();
    //  Store effects which will be drawn on the current frame in sorted order.
    private        final List<GLTimedEffect>   mCurrentDrawEffects      = new ArrayList<>();
    private final TotalPositionProvider        mPositionHelper;
    //  Draw effects list
    private final List<GLTimedEffect> mDrawEffects;
    //  Draw auto_cut effects list
    private final List<GLTimedEffect> mDrawEffectsAutoCut;
    //  Video width
    private final int    mWidth;
    //  Video height
    private final int    mHeight;
    //  Frame buffers for SDK rendering, by size
    @NonNull
    private final         Map<Size, RenderBuffer> mSDKBuffers;
    //  Default drawer
    private final GLDrawTextureRGB mDefaultDrawer;
    //  Video frame drawer
    private final GlDrawVideoFrame mExternalVideoFrameDrawer;
    private final GlDrawVideoFrame mDefaultVideoFrameDrawer;
    //  YUV drawer
    private final GLDrawTextureYUV mYUVDrawer;
    //  Object which is responsible to getting effect object from sdk and
    //  couple buffers with video texture.
    private final IMaskRenderer  mSDKRenderer;
    //  Whether or not need to draw objects
    private boolean mDrawObjects;
    @Nullable
    private       ErrorListener mErrorListener;

    /**
     *  Render drawer.
     *
     * @param positionProvider
     *         position provider from main window to total position
     * @param effects
     *         all effects on window
     * @param autoCutEffects
     *         all auto_cut effects on window
     * @param videoWidth
     *         video width
     * @param videoHeight
     *         video height
     * @param renderer
     *         sdk render
     */
    private GLEffectsDrawer(@NonNull TotalPositionProvider positionProvider,
                            @Nullable List<VisualTimedEffect> effects,
                            @Nullable List<VisualTimedEffect> autoCutEffects,
                            int videoWidth,
                            int videoHeight,
                            @Nullable IMaskRenderer renderer,
                            boolean drawObjects) {
        //  Position provider used for convert windows time to total time
        mPositionHelper = positionProvider;
        //  Effects
        mDrawEffects = new ArrayList<>();
        mDrawEffectsAutoCut = new ArrayList<>();
        mWidth = videoWidth;
        mHeight = videoHeight;
        //  First buffer (General purpose)
        mBuffers.add(RenderBuffer.prepareFrameBuffer(videoWidth, videoHeight));
        //  Render buffers
        mSDKBuffers = new HashMap<>();
        //  Default drawer
        mDefaultDrawer = new GLDrawTextureRGB(false);
        //  External video frame drawer
        mExternalVideoFrameDrawer = new GlDrawVideoFrame(true, videoWidth, videoHeight);
        //  Default video frame drawer
        mDefaultVideoFrameDrawer = new GlDrawVideoFrame(false, videoWidth, videoHeight);
        //  YUV 2 RGB drawer
        mYUVDrawer = new GLDrawTextureYUV();
        //  SDK renderer
        mSDKRenderer = renderer;
        //  SDK renderer is cached under a special key
        mShaderCache.put(MASK_SHADER_KEY, renderer);
        //  Objects drawing
        mDrawObjects = drawObjects;

        // Effects are set only when the main list is non-null. Otherwise the drawer starts with no
        // effects until setEffects is called.
        if (effects != null) {
            setEffects(effects, autoCutEffects != null ? autoCutEffects : new ArrayList<VisualTimedEffect>());
        }
    }

    /**
     * Activate/Deactivate objects drawing.
     *
     * @param drawObjects
     *         activate/Deactivate objects drawing
     */
    public void setEnableDrawObjects(boolean drawObjects) {
        mDrawObjects = drawObjects;
    }

    /**
     * Set error listener to handle {@link IllegalArgumentException} generated while creating effect renderers in
     * {@link #setEffects(List, List)}.
     *
     * @param listener
     *         a callback interface to error listener
     */
    public void setErrorListener(ErrorListener listener) {
        mErrorListener = listener;
    }

    /**
     * sets LutEffect intensity from the external window
     *
     * @param intensity
     *         Effect intensity
     */
    public void setLutIntensity(float intensity) {
        for (GLTimedEffect effect : mDrawEffects) {
            // Only the first type 0 effect in mDrawEffects is updated, and auto-cut effects are
            // not searched. Its renderer must implement Intensive, otherwise the cast throws
            // ClassCastException.
            if (effect.getType() == 0) {
                ((Intensive) effect.getRenderer()).setIntensity(intensity);
                break;
            }
        }
    }

    /**
     * A new afterProcessing drawer
     *
     * @param renderer
     *         renderer
     * @param positionProvider
     *         position provider (to total position)
     * @param effects
     *         all effects on window
     * @param autoCutEffects
     *         all auto_cut effects on window
     * @param videoWidth
     *         video width
     * @param videoHeight
     *         video height
     * @return afterProcessing drawer
     */
    public static GLEffectsDrawer getEffectsDrawer(@NonNull IMaskRenderer renderer,
                                                   @NonNull TotalPositionProvider positionProvider,
                                                   @Nullable List<VisualTimedEffect> effects,
                                                   @Nullable List<VisualTimedEffect> autoCutEffects,
                                                   int videoWidth,
                                                   int videoHeight,
                                                   boolean drawObjects) {
        return new GLEffectsDrawer(positionProvider, effects, autoCutEffects, videoWidth,
                                   videoHeight, renderer, drawObjects);
    }

    /**
     * A new afterProcessing drawer for slide show
     *
     * @param effects
     *         all effects on window
     * @param autoCutEffects
     *         all auto_cut effects on window
     * @param videoWidth
     *         video width
     * @param videoHeight
     *         video height
     * @return afterProcessing drawer
     */
    public static GLEffectsDrawer getEffectsDrawerForSlideShow(@Nullable List<VisualTimedEffect> effects,
                                                               @Nullable List<VisualTimedEffect> autoCutEffects,
                                                               int videoWidth,
                                                               int videoHeight) {
        // Slide shows have one window. Time passes through unchanged for window 0, and any other
        // window throws InvalidParameterException. No SDK renderer is supplied.
        return new GLEffectsDrawer((window, time) -> {
            if (window != 0) {
                throw new InvalidParameterException("window should be equal 0");
            }
            return time;
        }, effects, autoCutEffects, videoWidth, videoHeight, null, false);
    }

    private void addVisualTimedEffectToDrawEffects(List<VisualTimedEffect> src, List<GLTimedEffect> dest) {
        for (VisualTimedEffect timedEffect : src) {
            // A drawable that is not a VisualEffectDrawable throws ClassCastException here.
            VisualEffectDrawable effectDrawable = (VisualEffectDrawable) timedEffect.getDrawable();
            String               effectKey      = effectDrawable.getCacheKey();
            // Effects with the same cache key share one renderer instance.
            EffectRenderer       renderer       = mShaderCache.get(effectKey);
            if (renderer == null) {
                //  Create new drawer for effect
                try {
                    // Renderers are sized to the video, not to the display size.
                    renderer = effectDrawable.createEffectRenderer(new Size(mWidth, mHeight));
                    mShaderCache.put(effectKey, renderer);
                } catch (IllegalArgumentException e) {
                    // On either failure the effect gets no renderer and is left out of dest. Only
                    // IllegalArgumentException reaches the listener, with the effect's UUID.
                    if (mErrorListener != null) {
                        mErrorListener.onError(timedEffect.provideUuid());
                    } else {
                        Log.e(TAG, "Error while create effect renderer", e);
                    }
                } catch (IllegalStateException e) {
                    Log.e(TAG, "Cannot create effect renderer", e);
                }
            }
            //  Add this effect
            if (renderer != null) {
                dest.add(new GLTimedEffect(effectDrawable,
                                           renderer,
                                           timedEffect,
                                           effectDrawable.getRenderParamsProvider()));
            }
        }
    }

    private void clearCache(@NonNull List<VisualTimedEffect> list) {
        //  Effect keys which is used in this list
        Set<String> keySet = new HashSet<>();
        //  Get keys
        for (VisualTimedEffect timedEffect : list) {
            keySet.add(timedEffect.getDrawable().getCacheKey());
        }
        //  Search for redundant keys
        Set<String> keysToDelete = new HashSet<>();
        // Keys are collected first and removed afterwards, since removing from the map while
        // iterating its entry set would throw ConcurrentModificationException.
        for (Map.Entry<String, EffectRenderer> entry : mShaderCache.entrySet()) {
            String        key      = entry.getKey();
            EffectRenderer renderer = entry.getValue();
            // The mask entry holds the SDK renderer, which this class never releases or evicts.
            // For slide shows it holds null, and skipping it here and in release keeps that null
            // from being called.
            if (key.equals(MASK_SHADER_KEY)) {
                //  Mask is a special effect
                continue;
            }
            if (!keySet.contains(key)) {
                //  This key is redundant
                keysToDelete.add(key);
                //  Release resources
                renderer.release();
            }
        }

        for (String key : keysToDelete) {
            mShaderCache.remove(key);
        }
    }


    @NonNull
    private RenderBuffer getBufferByPos(int nextBuffer) {
        // Buffers are created on demand and kept until release. Example: with one buffer and
        // nextBuffer 3, buffers 1, 2 and 3 are created at video size.
        while (mBuffers.size() <= nextBuffer) {
            mBuffers.add(RenderBuffer.prepareFrameBuffer(mWidth, mHeight));
        }
        return mBuffers.get(nextBuffer);
    }

    private RenderBuffer getRenderBufferFor(@NonNull Size size) {
        // There is one buffer per distinct size, compared by width and height. The YUV path and
        // the SDK path share this map, so equal sizes share one buffer.
        if (!mSDKBuffers.containsKey(size)) {
            mSDKBuffers.put(size, RenderBuffer.prepareFrameBuffer(size));
        }
        return mSDKBuffers.get(size);
    }

    private RenderBuffer getSdkBufferForCurrentFrame() {
        return getRenderBufferFor(mSDKRenderer.getDrawSize());
    }

    /*
     * Time elapsed from the effect start to the current position, never negative
     */
    private int getTimeFromStart(@NonNull BaseTimedEffect effect, TimeBundle timeBundle) {
        int effectStartPosition = mPositionHelper.getTotalPositionFromWindowPosition(effect.getStartWindow(),
                                                                                     effect.getStartTime());
        int effectCurrentPosition = mPositionHelper.getTotalPositionFromWindowPosition(timeBundle.getWindow(),
                                                                                       timeBundle.getTime());
        // Converting to total positions lets the start and the current point lie in different
        // windows. Before the start, the result is clamped to 0 rather than going negative.
        return Math.max(effectCurrentPosition - effectStartPosition, 0);
    }

    /**  Render a mask */
    private RenderBuffer renderMask(float alpha,
                                    int sourceTextureId,
                                    @NonNull GLTimedEffect effect,
                                    @NonNull DecodeParams decodeParams,
                                    @NonNull TimeBundle timeBundle) {
        // Set video texture and grab video id for afterProcessing
        boolean setVideoTexture = !mSDKRenderer.setExtTexturePicture(sourceTextureId, decodeParams);
        //  Render mask to the buffer
        RenderBuffer buffer = getSdkBufferForCurrentFrame();
        int          time   = getTimeFromStart(effect, timeBundle);
        // The video reaches the SDK through setExtTexturePicture, so the source texture is 0.
        // Elapsed milliseconds become seconds, e.g. 1500 becomes 1.5f. The target buffer is sized
        // by the renderer's draw size, not the video size.
        effect.render(0, buffer.getFrameBufferId(), (float) time / 1000, alpha);

        BnBGLUtils.checkGlErrorNoException("DRAW");

        if (setVideoTexture) {
            //  Texture was not accepted by the renderer, render again
            return renderMask(alpha, sourceTextureId, effect, decodeParams, timeBundle);
        }
        return buffer;
    }

    /**  Draw external video on the buffers */
    public void drawExternalTexture(float alpha,
                                    int videoTextureId,
                                    @NonNull TimeBundle timeBundle,
                                    @NonNull GlViewport glViewport,
                                    @NonNull DecodeParams decodeParams,
                                    int defaultBufferId,
                                    boolean withPip) {
        //  Get last mask at the current time
        GLTimedEffect maskEffect = null;
        // Walking from the end means that when several masks are active, the last one in
        // mDrawEffects is used. Only type 4 counts as a mask.
        for (int position = mDrawEffects.size() - 1; position >= 0; position--) {
            GLTimedEffect effect = mDrawEffects.get(position);
            if (!effect.isIncludesIn(timeBundle)) {
                continue;
            }
            if (effect.getType() == 4) {
                maskEffect = effect;
                break;
            }
        }
        //  Main buffer
        RenderBuffer mainBuffer = mBuffers.get(0);
        // Render
        if (maskEffect != null) {
            //  Mask is active at the current time
            mSDKRenderer.applyEffect((VisualMaskEffectDrawable) maskEffect.getDrawable());
            RenderBuffer buffer = renderMask(alpha,
                                             videoTextureId,
                                             maskEffect,
                                             decodeParams,
                                             timeBundle);
            // The mask result replaces the raw video in the main buffer, and the effect chain then
            // starts from it.
            mDefaultVideoFrameDrawer.draw(buffer.getTextureId(),
                                          mainBuffer.getFrameBufferId(),
                                          false,
                                          decodeParams);
        } else {
            //  Draw without mask
            mExternalVideoFrameDrawer.draw(videoTextureId,
                                           mainBuffer.getFrameBufferId(),
                                           true,
                                           decodeParams);
        }
        //  Draw all effects
        drawInternal(alpha, timeBundle, glViewport, mainBuffer, defaultBufferId, withPip);
    }

    /**
     * Draw YUV to buffer
     *
     * @param alpha           alpha
     * @param decodeParams    {@link DecodeParams}
     * @param inputTextureIds input texture ids
     * @param currentRAW      current RAW frame
     * @param timeBundle      current time
     * @param glViewport      viewport description
     * @param defaultBufferId default buffer id (such as 0)
     * @param withPip         display pip
     */
    public void drawOnBuffers(float alpha,
                              @NonNull DecodeParams decodeParams,
                              @NonNull int[] inputTextureIds,
                              @NonNull ByteBuffer currentRAW,
                              @NonNull TimeBundle timeBundle,
                              @NonNull GlViewport glViewport,
                              int defaultBufferId,
                              boolean withPip) {
        //  Get last mask at the current time
        GLTimedEffect maskEffect = null;
        // This is the same mask search as in drawExternalTexture: the last active type 4 effect
        // wins.
        for (int position = mDrawEffects.size() - 1; position >= 0; position--) {
            GLTimedEffect effect = mDrawEffects.get(position);
            if (!effect.isIncludesIn(timeBundle)) {
                continue;
            }
            if (effect.getType() == 4) {
                maskEffect = effect;
                break;
            }
        }
        //  Main buffer
        RenderBuffer mainBuffer = mBuffers.get(0);
        // Render
        if (maskEffect != null) {
            //  Mask is active at the current time
            mSDKRenderer.applyEffect((VisualMaskEffectDrawable) maskEffect.getDrawable());
            // In this path the SDK gets the raw YUV bytes rather than the input textures.
            mSDKRenderer.setYUVPicture(currentRAW, decodeParams);
            RenderBuffer buffer = getSdkBufferForCurrentFrame();
            int          time   = getTimeFromStart(maskEffect, timeBundle);
            maskEffect.render(0, buffer.getFrameBufferId(), (float) time / 1000, alpha);
            mDefaultVideoFrameDrawer.draw(buffer.getTextureId(),
                                          mainBuffer.getFrameBufferId(),
                                          false,
                                          decodeParams);
        } else {
            //  Draw without mask
            RenderBuffer frameBuffer = getRenderBufferFor(decodeParams.getDisplaySize());
            //  Drawing yuv to one buffer
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer.getFrameBufferId());
            // The viewport matches the buffer, which is sized from getDisplaySize().
            // mDefaultVideoFrameDrawer then maps that result into the main buffer.
            GLES20.glViewport(0, 0,
                              decodeParams.getDisplayWidth(),
                              decodeParams.getDisplayHeight());
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            mYUVDrawer.draw(decodeParams.getColorFormat(),
                            false,
                            inputTextureIds,
                            BnBGLUtils.getIdentityMatrix(),
                            BnBGLUtils.getIdentityMatrix());
            mDefaultVideoFrameDrawer.draw(frameBuffer.getTextureId(),
                                          mainBuffer.getFrameBufferId(),
                                          true,
                                          decodeParams);
        }
        //  Draw all effects
        drawInternal(alpha, timeBundle, glViewport, mainBuffer, defaultBufferId, withPip);
    }

    /**
     *  Draw any texture
     *
     * @param alpha
     *         transparency
     * @param videoTextureId
     *         current video texture id
     * @param timeBundle
     *         time position
     * @param glViewport
     *         used viewport
     * @param defaultBufferId
     *         end buffer id
     * @param drawOnTexture
     *         flag passed to the final draw into the end buffer
     */
    public void drawTexture(float alpha,
                            int videoTextureId,
                            @NonNull TimeBundle timeBundle,
                            @NonNull GlViewport glViewport,
                            @NonNull float[] verticesMatrix,
                            @NonNull float[] textureMatrix,
                            int defaultBufferId,
                            boolean drawOnTexture) {
        //  Main buffer
        RenderBuffer mainBuffer = mBuffers.get(0);
        // This path sets a video-size viewport and clears buffer 0 itself before drawing the
        // background.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mainBuffer.getFrameBufferId());
        GLES20.glViewport(0, 0, mWidth, mHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        //  Draw a main background
        mDefaultDrawer.draw(true,
                            videoTextureId,
                            verticesMatrix,
                            textureMatrix);
        //  Draw all effects
        drawInternal(alpha, timeBundle, glViewport, mainBuffer, defaultBufferId, drawOnTexture);
    }

    private void drawInternal(float alpha,
                              @NonNull TimeBundle timeBundle,
                              @NonNull GlViewport glViewport,
                              @NonNull RenderBuffer mainBuffer,
                              int defaultBufferId,
                              boolean withPip) {
        RenderBuffer buffer = mainBuffer;
        //  Collect effects active at the current time
        mCurrentTimeEffects.clear();
        mCurrentTimeEffectsAutoCut.clear();
        mCurrentDrawEffects.clear();
        // The per-frame lists are cleared and refilled on every call, so their contents hold only
        // for the current frame.
        for (int position = 0; position < mDrawEffects.size(); position++) {
            GLTimedEffect effect = mDrawEffects.get(position);
            if (effect.isIncludesIn(timeBundle)) {
                mCurrentTimeEffects.add(effect);
            }
        }
        for (int position = 0; position < mDrawEffectsAutoCut.size(); position++) {
            GLTimedEffect effect = mDrawEffectsAutoCut.get(position);
            if (effect.isIncludesIn(timeBundle)) {
                mCurrentTimeEffectsAutoCut.add(effect);
            }
        }
        if (mCurrentTimeEffects.size() > 0 || mCurrentTimeEffectsAutoCut.size() > 0) {
            boolean notDrawBgFilter   = true;
            boolean notDrawPreset     = true;
            boolean notDrawTransition = true;
            // Walking backwards and inserting at index 0 keeps list order, while the last active
            // effect wins for types 1, 0 and 9. Types 6 and 8 are all kept. Example: active [A
            // type 1, B type 0, C type 1] gives [B, C], and A is dropped because C already took
            // the type 1 slot.
            for (int position = mCurrentTimeEffects.size() - 1; position >= 0; position--) {
                GLTimedEffect effect = mCurrentTimeEffects.get(position);
                if (effect.getType() == 1 && notDrawBgFilter) {
                    mCurrentDrawEffects.add(0, effect);
                    notDrawBgFilter = false;
                }
                if (effect.getType() == 0 && notDrawPreset) {
                    mCurrentDrawEffects.add(0, effect);
                    notDrawPreset = false;
                }
                if (effect.getType() == 9 && notDrawTransition) {
                    mCurrentDrawEffects.add(0, effect);
                    notDrawTransition = false;
                }
                if (effect.getType() == 6) {
                    mCurrentDrawEffects.add(0, effect);
                }
                if (effect.getType() == 8) {
                    mCurrentDrawEffects.add(0, effect);
                }
            }

            // Auto-cut effects are inserted at the front the same way, so all of them run first,
            // in their list order, before the regular effects chosen above.
            for (int position = mCurrentTimeEffectsAutoCut.size() - 1; position >= 0; position--) {
                GLTimedEffect effect = mCurrentTimeEffectsAutoCut.get(position);
                mCurrentDrawEffects.add(0, effect);
            }
            // Each effect reads the previous result and writes into buffer position + 1. Buffer 0
            // keeps the base frame, and no pass reads and writes the same texture. With three
            // effects, buffers 1 to 3 are used and the result ends in buffer 3.
            for (int position = 0; position < mCurrentDrawEffects.size(); position++) {
                GLTimedEffect effect = mCurrentDrawEffects.get(position);

                int      nextBufferPos = position + 1;
                //  Select a buffer for draw: previous texture is read, next buffer is written
                RenderBuffer nextBuffer    = getBufferByPos(nextBufferPos);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, nextBuffer.getFrameBufferId());
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                int time = getTimeFromStart(effect, timeBundle);
                effect.render(buffer.getTextureId(),
                              nextBuffer.getFrameBufferId(),
                              (float) time / 1000,
                              alpha);
                // After the loop, buffer is the last written target. With no selected effects it
                // stays the main buffer, which is then copied out unchanged.
                buffer = nextBuffer;
            }
            //  Draw objects
            GLES20.glEnable(GLES20.GL_BLEND);

            // Types 2, 7 and 10 are drawn only while mDrawObjects is set, and type 5 is drawn
            // regardless. They are not part of the buffer chain and get zero for texture, target
            // and time.
            for (int position = 0; position < mCurrentTimeEffects.size(); position++) {
                GLTimedEffect effect = mCurrentTimeEffects.get(position);
                if ((mDrawObjects && (effect.getType() == 2 || effect.getType() == 7
                        || effect.getType() == 10))
                        || effect.getType() == 5) {
                    effect.render(0, 0, 0, alpha);
                }
            }
            // Blending is turned off again so the final copy into the end buffer and later passes
            // are not blended.
            GLES20.glDisable(GLES20.GL_BLEND);
        }
        //  Draw the result into the end buffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, defaultBufferId);
        glViewport.setGLViewport();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        BnBGLUtils.checkGlErrorNoException("DRAW INTERNAL CLEAR");

        // withPip is passed straight to the final drawer. drawTexture passes its drawOnTexture
        // flag here.
        mDefaultDrawer.draw(withPip, buffer.getTextureId());
    }

    /**  Unload the SDK effect */
    public void onSurfaceDestroyed() {
        if (mSDKRenderer != null) {
            mSDKRenderer.unloadEffect();
        }
    }

    /**  Release all resources */
    @Override
    public void release() {
        mErrorListener = null;
        //  Release mShaderCache
        for (Map.Entry<String, EffectRenderer> entry : mShaderCache.entrySet()) {
            // The SDK renderer is not released here; onSurfaceDestroyed only unloads its effect.
            if (!entry.getKey().equals(MASK_SHADER_KEY)) {
                entry.getValue().release();
            }
        }
        //  Release buffers
        for (RenderBuffer buffer : mBuffers) {
            buffer.release();
        }
        //  Release external video drawer
        mExternalVideoFrameDrawer.release();
        //  Release default video drawer
        mDefaultVideoFrameDrawer.release();
        //  Release yuv drawer
        mYUVDrawer.release();
        //  Release default drawer
        mDefaultDrawer.release();
        //  Clear SDK buffers
        for (RenderBuffer buffer : mSDKBuffers.values()) {
            buffer.release();
        }
    }

    public void setEffectLoadingListener(OnEffectLoadingListener listener) {
        // The renderer is null for slide-show drawers.
        if (mSDKRenderer != null) {
            mSDKRenderer.setEffectLoadingListener(listener);
        }
    }

    public void setEffects(@NonNull List<VisualTimedEffect> visualTimedEffects, @NonNull List<VisualTimedEffect> autoCutVisualTimedEffects) {
        // The draw lists are emptied before clearCache releases renderers, because their
        // GLTimedEffect entries still reference those renderers.
        mDrawEffects.clear();
        mDrawEffectsAutoCut.clear();
        List<VisualTimedEffect> allEffects = new ArrayList<>(visualTimedEffects);
        allEffects.addAll(autoCutVisualTimedEffects);
        clearCache(allEffects);
        // Renderers whose keys are still in the cache are reused rather than created again.
        addVisualTimedEffectToDrawEffects(visualTimedEffects, mDrawEffects);
        addVisualTimedEffectToDrawEffects(autoCutVisualTimedEffects, mDrawEffectsAutoCut);
    }

    /**
     * Errors handler for effect renderer creation in {@link #setEffects(List, List)}
     */
    public interface ErrorListener {

        /**
         * @param id
         *         uuid of TimedEffect
         */
        void onError(@NonNull UUID id);

    }

    public interface TotalPositionProvider {

        /**  Convert window time to total time */
        int getTotalPositionFromWindowPosition(int window, int pos);

    }
}
