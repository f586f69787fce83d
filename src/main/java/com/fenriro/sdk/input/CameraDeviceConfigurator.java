/*
 * Holds staged camera settings: video and photo resolutions and the lens, along with preset sizes
 * and defaults. The setters only store values and return this for chaining. Nothing takes effect
 * until a subclass's commit applies them.
 */
package com.fenriro.sdk.input;

import android.util.Size;

@SuppressWarnings("unused")
public abstract class CameraDeviceConfigurator {
    public enum LensSelector {
        FRONT,
        BACK
    }

    /**
     * Presets are given in landscape order, width then height; CameraDevice swaps them to portrait
     * order when the display is not rotated.
     */
    public static final Size SD_CAPTURE_SIZE = new Size(640, 480);
    public static final Size HD_CAPTURE_SIZE = new Size(1280, 720);
    public static final Size FHD_CAPTURE_SIZE = new Size(1920, 1080);
    public static final Size QHD_CAPTURE_SIZE = new Size(2560, 1440);

    public static final Size DEFAULT_VIDEO_CAPTURE_SIZE = HD_CAPTURE_SIZE;
    public static final Size DEFAULT_IMAGE_CAPTURE_SIZE = QHD_CAPTURE_SIZE;
    public static final LensSelector DEFAULT_LENS = LensSelector.FRONT;

    // Video capture params
    public Size mVideoCaptureSize = DEFAULT_VIDEO_CAPTURE_SIZE;
    // Image capture params
    public Size mImageCaptureSize = DEFAULT_IMAGE_CAPTURE_SIZE;
    // Camera lens selector
    public LensSelector mLens = DEFAULT_LENS;

    // Sets camera video capture resolution
    // Returns this
    public CameraDeviceConfigurator setVideoCaptureSize(Size videoCaptureSize) {
        mVideoCaptureSize = videoCaptureSize;
        return this;
    }

    // Sets camera image capture resolution
    // Returns this
    public CameraDeviceConfigurator setImageCaptureSize(Size captureSize) {
        mImageCaptureSize = captureSize;
        return this;
    }

    // Sets camera lens
    // Returns this
    public CameraDeviceConfigurator setLens(LensSelector lens) {
        mLens = lens;
        return this;
    }

    /**
     * Applies the staged values. Calling it after a chain of setters makes all the changes take
     * effect together.
     */
    public abstract void commit();
}
