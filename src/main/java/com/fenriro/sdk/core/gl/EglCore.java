/*
 * Sets up an EGL display with one rendering context, and creates, makes current, swaps and
 * destroys the EGLSurfaces drawn through that context. The constructor initialises the display,
 * tries a GLES 3 config and context when asked, and otherwise falls back to GLES 2. It keeps the
 * chosen config because every later surface is made with it. Surfaces are created with
 * createWindowSurface or createOffscreenSurface, made current with makeCurrent and destroyed with
 * releaseSurface, before release tears down the context and the display.
 */
package com.fenriro.sdk.core.gl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An EGL display and context. Surfaces made with it (WindowSurface, OffscreenSurface) are made
 * current through it.
 */
public class EglCore {
    private static final String TAG = "EglCore";

    /** The surfaces will feed a MediaCodec encoder. */
    public static final int FLAG_RECORDABLE = 0x01;
    /** Ask for GLES 3, falling back to GLES 2. */
    public static final int FLAG_TRY_GLES3 = 0x02;

    /**
     * Key of the EGL_RECORDABLE_ANDROID attribute, which getConfig sets to 1 when FLAG_RECORDABLE
     * is passed.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay mEGLDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mEGLContext = EGL14.EGL_NO_CONTEXT;
    private EGLConfig mEGLConfig = null;
    /**
     * Stays -1 until the constructor settles on 2 or 3.
     */
    private int mGlVersion = -1;

    /**
     * @param sharedContext a context to share textures with, or null.
     * @param flags         FLAG_RECORDABLE and FLAG_TRY_GLES3.
     */
    public EglCore(@Nullable EGLContext sharedContext, int flags) {
        if (sharedContext == null) {
            // EGL expects EGL_NO_CONTEXT, not null, when nothing is shared.
            sharedContext = EGL14.EGL_NO_CONTEXT;
        }
        mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (mEGLDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        final int[] version = new int[2];
        // The major version is written to index 0 and the minor version to index 1.
        if (!EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1)) {
            mEGLDisplay = null;
            throw new RuntimeException("unable to initialize EGL14");
        }

        if ((flags & FLAG_TRY_GLES3) != 0) {
            final EGLConfig config = getConfig(flags, 3);
            if (config != null) {
                final EGLContext context = EGL14.eglCreateContext(mEGLDisplay, config, sharedContext,
                        new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL14.EGL_NONE}, 0);
                // A failed GLES 3 context does not throw. The error is only checked, so
                // mEGLContext stays at EGL_NO_CONTEXT and the block below builds a GLES 2 context
                // instead.
                if (EGL14.eglGetError() == EGL14.EGL_SUCCESS) {
                    mEGLConfig = config;
                    mEGLContext = context;
                    mGlVersion = 3;
                }
            }
        }
        // Reached when FLAG_TRY_GLES3 was not passed, or when the GLES 3 attempt found no config
        // or failed. Here a missing config or a context error throws.
        if (mEGLContext == EGL14.EGL_NO_CONTEXT) {
            final EGLConfig config = getConfig(flags, 2);
            if (config == null) {
                throw new RuntimeException("Unable to find a suitable EGLConfig");
            }
            final EGLContext context = EGL14.eglCreateContext(mEGLDisplay, config, sharedContext,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            checkEglError("eglCreateContext");
            mEGLConfig = config;
            mEGLContext = context;
            mGlVersion = 2;
        }
    }

    @Nullable
    private EGLConfig getConfig(int flags, int version) {
        int renderableType = EGL14.EGL_OPENGL_ES2_BIT;
        if (version >= 3) {
            renderableType |= EGLExt.EGL_OPENGL_ES3_BIT_KHR;
        }
        // Eight bits per RGBA channel. The list has 15 entries and the pair EGL_NONE, 0 at indices
        // 12-13 is a placeholder: without FLAG_RECORDABLE the list ends at index 12. With the
        // flag, indices 12 and 13 (length-3 and length-2) become EGL_RECORDABLE_ANDROID, 1, and
        // the final EGL_NONE at 14 ends the list.
        final int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, renderableType,
                EGL14.EGL_NONE, 0,
                EGL14.EGL_NONE
        };
        if ((flags & FLAG_RECORDABLE) != 0) {
            attribList[attribList.length - 3] = EGL_RECORDABLE_ANDROID;
            attribList[attribList.length - 2] = 1;
        }
        final EGLConfig[] configs = new EGLConfig[1];
        final int[] numConfigs = new int[1];
        // Asks for at most one matching config. Null is returned when the call fails, and
        // configs[0] stays null when the call succeeds with no match, so callers treat null as no
        // config.
        if (!EGL14.eglChooseConfig(mEGLDisplay, attribList, 0, configs, 0, configs.length, numConfigs, 0)) {
            Log.w(TAG, "unable to find RGB8888 / " + version + " EGLConfig");
            return null;
        }
        return configs[0];
    }

    public void release() {
        if (mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
            // The context is detached from this thread before it is destroyed, and
            // eglReleaseThread drops the per-thread EGL state before the display is terminated.
            EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(mEGLDisplay);
        }
        // Resetting the fields makes a second release call skip the EGL calls.
        mEGLDisplay = EGL14.EGL_NO_DISPLAY;
        mEGLContext = EGL14.EGL_NO_CONTEXT;
        mEGLConfig = null;
    }

    @NonNull
    public EGLContext getEglContext() {
        return mEGLContext;
    }

    public int getGlVersion() {
        return mGlVersion;
    }

    public void releaseSurface(@NonNull EGLSurface eglSurface) {
        EGL14.eglDestroySurface(mEGLDisplay, eglSurface);
    }

    @NonNull
    public EGLSurface createWindowSurface(@NonNull Object surface) {
        // Uses the config chosen in the constructor, so the window surface matches the context's
        // colour and recordable attributes. The surface argument is a native window object such as
        // a Surface or SurfaceTexture.
        final EGLSurface eglSurface = EGL14.eglCreateWindowSurface(mEGLDisplay, mEGLConfig, surface,
                new int[]{EGL14.EGL_NONE}, 0);
        checkEglError("eglCreateWindowSurface");
        if (eglSurface == null) {
            throw new RuntimeException("surface was null");
        }
        return eglSurface;
    }

    @NonNull
    public EGLSurface createOffscreenSurface(int width, int height) {
        // Creates a pbuffer of width x height pixels, with the same config as the context.
        final EGLSurface eglSurface = EGL14.eglCreatePbufferSurface(mEGLDisplay, mEGLConfig,
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        checkEglError("eglCreatePbufferSurface");
        if (eglSurface == null) {
            throw new RuntimeException("surface was null");
        }
        return eglSurface;
    }

    /** Makes the context current on this thread with the surface (or none) to draw to. */
    public void makeCurrent(@NonNull EGLSurface eglSurface) {
        // The same surface serves for both drawing and reading.
        if (!EGL14.eglMakeCurrent(mEGLDisplay, eglSurface, eglSurface, mEGLContext)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    public void makeNothingCurrent() {
        // Detaches the context from this thread, for example before another thread makes it
        // current.
        if (!EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    public boolean swapBuffers(@NonNull EGLSurface eglSurface) {
        // Returns false instead of throwing, which leaves a failed swap for the caller to handle.
        return EGL14.eglSwapBuffers(mEGLDisplay, eglSurface);
    }

    public void setPresentationTime(@NonNull EGLSurface eglSurface, long nsecs) {
        // nsecs becomes the timestamp that an encoder's input surface records for the next swapped
        // frame, so call this before swapBuffers.
        EGLExt.eglPresentationTimeANDROID(mEGLDisplay, eglSurface, nsecs);
    }

    public int querySurface(@NonNull EGLSurface eglSurface, int what) {
        final int[] value = new int[1];
        EGL14.eglQuerySurface(mEGLDisplay, eglSurface, what, value, 0);
        // Yields 0 when the query fails, since the array starts zeroed.
        return value[0];
    }

    private void checkEglError(@NonNull String msg) {
        // eglGetError reports the last EGL call made on this thread, so it must directly follow
        // the call being checked.
        final int error = EGL14.eglGetError();
        if (error != EGL14.EGL_SUCCESS) {
            throw new RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error));
        }
    }
}
