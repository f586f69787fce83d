/*
 * Supplies CameraX with a Camera2-based configuration that logs at debug level, and holds public
 * preview state: a fixed 1280x720 target size, texture ids, a started flag, camera
 * characteristics, focal length and frame rotation. The nested executor runs each submitted task
 * on its own HandlerThread, which is started when the helper is constructed.
 */
package com.google.mediapipe.components;

import android.hardware.camera2.CameraCharacteristics;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;

import androidx.camera.camera2.Camera2Config;
import androidx.camera.core.CameraXConfig;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/**
 * Uses CameraX APIs for camera setup and access.
 */
public class CameraXPreviewHelper extends rf.BaseCameraHelper
        implements CameraXConfig.Provider {

    // Target preview size
    public static final Size previewSize = new Size(1280, 720);

    public static final List<String> deviceModels = Arrays.asList("Pixel 6a");

    /**
     * Created when the field is initialized, so the render thread is running as soon as the helper
     * exists; 0 is passed to HandlerThread as its priority.
     */
    public final HandlerExecutor renderExecutor = new HandlerExecutor("RenderThread", 0);

    public int[] textureIds = null;

    public boolean started = false;

    // The device camera characteristics
    public CameraCharacteristics cameraCharacteristics = null;

    /**
     * Float.MIN_VALUE is the smallest positive float, not a negative number, so this initial value
     * is just above zero.
     */
    public float focalLength = Float.MIN_VALUE;

    public int frameRotation = 0;

    @Override
    public CameraXConfig getCameraXConfig() {
        // Starts from the Camera2 default config, so CameraX uses the camera2 backend, and changes
        // only the minimum logging level.
        return CameraXConfig.Builder.fromConfig(Camera2Config.defaultConfig())
                .setMinimumLoggingLevel(Log.DEBUG)
                .build();
    }

    /**
     * Executor that runs tasks on a dedicated, already started HandlerThread.
     */
    public static final class HandlerExecutor implements Executor {

        public final HandlerThread thread;

        public final Handler handler;

        public HandlerExecutor(String tag, int priority) {
            this.thread = new HandlerThread(tag, priority);
            // The thread must be started before getLooper is called, because its looper exists
            // only once the thread runs.
            this.thread.start();
            this.handler = new Handler(this.thread.getLooper());
        }

        @Override
        public void execute(Runnable runnable) {
            // Handler.post returns false when the looper is quitting, so the task is rejected with
            // an exception rather than silently dropped.
            if (!this.handler.post(runnable)) {
                throw new RejectedExecutionException(this.thread.getName() + " is shutting down.");
            }
        }
    }
}
