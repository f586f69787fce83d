// Stand-in for the OpenTok Android SDK's Publisher (see Session and PublisherKit). Its camera
// capturer holds the index of the camera in use (0 at first) and, on a swap, reports the camera
// changed; no camera opens here.
package com.opentok.android;

import android.content.Context;

public class Publisher extends PublisherKit {
    private CameraListener cameraListener;

    Publisher(Context context) {
        super(context, new CameraCapturer());
        ((CameraCapturer) getCapturer()).publisher = this;
    }

    public void setCameraListener(CameraListener listener) {
        cameraListener = listener;
    }

    public interface CameraListener {
        void onCameraChanged(Publisher publisher, int newCameraId);

        void onCameraError(Publisher publisher, OpentokError error);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder name(String name) {
            return this;
        }

        public Builder scalableScreenshare(boolean enabled) {
            return this;
        }

        public Builder audioBitrate(int bitsPerSecond) {
            return this;
        }

        public Publisher build() {
            return new Publisher(context);
        }
    }

    private static final class CameraCapturer extends BaseVideoCapturer implements BaseVideoCapturer.CaptureSwitch {
        private Publisher publisher;
        private int cameraIndex;

        @Override
        public int getCameraIndex() {
            return cameraIndex;
        }

        @Override
        public void swapCamera(int index) {
            cameraIndex = index;
            if (publisher.cameraListener != null) {
                publisher.cameraListener.onCameraChanged(publisher, index);
            }
        }

        @Override
        public void onStop() {
        }
    }
}
