/*
 * Feeds video frames into a GL texture through a SurfaceTexture: createSurfaceTexture returns a
 * Surface for a producer to draw into, the frame listener marks a frame pending, and update
 * latches it into the texture. Each created provider stays in a shared static list until
 * removeSurfaceTexture, so checkValidAll can report whether each has latched a frame.
 */
package com.fenriro.renderer;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class VideoTextureProvider {
    private SurfaceTexture surfaceTexture = null;
    private Surface surface = null;
    private boolean isValid = false;
    private boolean isAvailable = false;

    /**
     * Guarded by its own monitor, separate from each instance's lock.
     */
    private static final ArrayList<VideoTextureProvider> allTextures = new ArrayList<VideoTextureProvider>();

    public static boolean checkValidAll()
    {
        boolean check = true;
        synchronized (allTextures)
        {
            int size = allTextures.size();
            for (int i = 0; i < size; ++i)
                check &= allTextures.get(i).isValid;
        }
        return check;
    }

    public synchronized Surface createSurfaceTexture(int texName)
    {
        surfaceTexture = new SurfaceTexture(texName);
        surface = new Surface(surfaceTexture);
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                // The listener can run on another thread, so it takes the same instance lock as
                // update before setting the flag.
                synchronized (VideoTextureProvider.this) {
                    isAvailable = true;
                }
            }
        });

        synchronized (allTextures)
        {
            allTextures.add(this);
        }

        return surface;
    }

    public synchronized boolean isReadyOnGPU()
    {
        return isValid || isAvailable;
    }

    public synchronized void removeSurfaceTexture()
    {
        synchronized (allTextures)
        {
            allTextures.remove(this);
        }

        if (surfaceTexture != null)
        {
            surface.release();
            surfaceTexture.release();
        }
    }

    public synchronized void update() {
        // updateTexImage runs only when a frame is pending; isValid then stays true, so
        // isReadyOnGPU keeps returning true afterwards.
        if (isAvailable) {
            isAvailable = false;
            surfaceTexture.updateTexImage();
            isValid = true;
        }
    }
}
