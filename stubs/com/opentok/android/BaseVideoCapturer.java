// Stand-in for the OpenTok Android SDK's BaseVideoCapturer (see Publisher for the camera capturer).
package com.opentok.android;

public abstract class BaseVideoCapturer {
    private final CaptureSettings captureSettings = new CaptureSettings();

    public CaptureSettings getCaptureSettings() {
        return captureSettings;
    }

    public abstract void onStop();

    public static class CaptureSettings {
        public boolean mirrorInLocalRender;
    }

    public interface CaptureSwitch {
        int getCameraIndex();

        void swapCamera(int cameraIndex);
    }
}
