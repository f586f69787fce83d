/*
 * Holds the rotation setup of one frame and maps it onto one of two fixed four-entry
 * ImageTransform tables, one for camera frames and one for buffer frames. Three factories each
 * choose a table and a private constructor, and every constructor stores a rotation index. That
 * index later selects the table entry whose convert matrix and converter mode the getters return.
 * getParams turns the stored values into an ordered text map that ImageDebugUtils draws onto debug
 * images.
 */
package com.fenriro.sdk.offscreen;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Image Orientation holder.
 * Instances of ImageOrientation describe how frame should be rotated
 * and provide affine matrices to do this rotation.
 */
public final class ImageOrientation {
    /**
     * This is the shared static table itself, not a copy, so every instance of one kind points at
     * the same four transforms.
     */
    private final ImageTransform[] mTransforms;
    /**
     * Selects the entry in mTransforms and must be 0-3 for getConvertMatrix and getConverterMode
     * to succeed.
     */
    private final int mRotationIndex;
    private final int mRotationAngle;
    /**
     * True only for the three-int getForCamera factory; it decides which branch getParams reports.
     */
    private final boolean mCameraMode;
    private final int mCameraSensorOrientation;
    private final int mAccelerometerDeviceOrientation;
    /**
     * Equals the sensor orientation in camera mode and the explicit angle in the mirroring
     * overload, and is 0 for buffer frames.
     */
    private final int mImageOrientationAngle;
    private final boolean mIsRequireMirroring;

    // Camera transforms, indexed by rotation index (0-3)
    private static final ImageTransform TRANSFORMS_CAMERA[] = {
            // 0
            new ImageTransform(
                    90, ImageTransform.FLIP_X, 3,
                    90, ImageTransform.FLIP_X),
            // 1
            new ImageTransform(
                    0, ImageTransform.FLIP_Y, 0,
                    0, ImageTransform.FLIP_Y),

            // 2
            new ImageTransform(
                    90, ImageTransform.FLIP_Y, 2,
                    90, ImageTransform.FLIP_Y),
            // 3
            new ImageTransform(
                    0, ImageTransform.FLIP_X, 1,
                    0, ImageTransform.FLIP_X),
    };

    // Buffer frame transforms, indexed by rotation index (0-3)
    private static final ImageTransform TRANSFORMS_ROTATIONS[] = {
            // 0
            new ImageTransform(
                    0, ImageTransform.FLIP_Y, 0,
                    0, ImageTransform.FLIP_Y),

            // 1
            new ImageTransform(
                    90, ImageTransform.FLIP_X, 3,
                    90, ImageTransform.FLIP_X),

            // 2
            new ImageTransform(
                    0, ImageTransform.FLIP_X, 1,
                    0, ImageTransform.FLIP_X),

            // 3
            new ImageTransform(
                    90, ImageTransform.FLIP_Y, 2,
                    90, ImageTransform.FLIP_Y),
    };

    /**
     * Rotation by angle in degrees
     */
    private ImageOrientation(@NonNull ImageTransform transforms[], int rotationAngle) {
        mTransforms = transforms;
        mRotationAngle = rotationAngle;
        // Integer division drops any remainder. An angle of 270 gives index 3, and 100 gives 1
        // while mRotationAngle keeps 100. Negative angles, or angles of 360 or more, yield an
        // index outside the table, and later lookups throw ArrayIndexOutOfBoundsException.
        mRotationIndex = rotationAngle / 90;

        mCameraMode = false;
        mCameraSensorOrientation = 0;
        mAccelerometerDeviceOrientation = 0;
        mImageOrientationAngle = 0;
        mIsRequireMirroring = false;
    }

    /**
     * Full rotation by 0-3 and camera sensor angle by 0-270
     */
    private ImageOrientation(
            @NonNull ImageTransform transforms[], int cameraSensorOrientation, int rotationIndex,
            int accelerometerDeviceOrientation
    ) {
        mRotationIndex = rotationIndex;
        // Here the angle is derived from the index instead, so index 3 gives 270.
        mRotationAngle = rotationIndex * 90;
        mTransforms = transforms;

        mCameraMode = true;
        mCameraSensorOrientation = cameraSensorOrientation;
        mAccelerometerDeviceOrientation = accelerometerDeviceOrientation;
        mImageOrientationAngle = cameraSensorOrientation;
        mIsRequireMirroring = false;
    }
    /**
     * Full rotation by 0-3 and camera sensor angle.
     */
    private ImageOrientation(
            @NonNull ImageTransform[] transforms, int imageOrientationAngle,
            int accelerometerDeviceOrientation, int rotationIndex, boolean mirroring) {
        mTransforms = transforms;
        mImageOrientationAngle = imageOrientationAngle;
        mRotationIndex = rotationIndex;
        mRotationAngle = rotationIndex * 90;
        mAccelerometerDeviceOrientation = accelerometerDeviceOrientation;
        mIsRequireMirroring = mirroring;

        // mCameraMode stays false, so getParams lists this instance under Mode FrameAngle, with
        // FrameRotationAngle equal to rotationIndex * 90.
        mCameraMode = false;
        mCameraSensorOrientation = 0;
    }

    /**
     * Orientation for a buffer frame rotated by the given angle in degrees
     */
    @Keep
    @NonNull
    public static ImageOrientation getForBufferFrame(int rotationAngle) {
        return new ImageOrientation(TRANSFORMS_ROTATIONS, rotationAngle);
    }

    /**
     * Orientation for a camera frame
     */
    @Keep
    @NonNull
    public static ImageOrientation getForCamera(
            int cameraSensorOrientation, int rotationIndex, int accelerometerDeviceOrientation
    ) {
        return new ImageOrientation(
                TRANSFORMS_CAMERA, cameraSensorOrientation, rotationIndex,
                accelerometerDeviceOrientation
        );
    }

    /**
     * Orientation for a camera frame with explicit image angle and mirroring
     */
    @Keep
    @NonNull
    public static ImageOrientation getForCamera(
            int imageOrientationAngle, int accelerometerDeviceOrientation, int rotationIndex,
            boolean mirroring
    ) {
        // The argument order differs from the other getForCamera: here the accelerometer
        // orientation comes before the rotation index, and the trailing boolean is what selects
        // this overload.
        return new ImageOrientation(
                TRANSFORMS_CAMERA, imageOrientationAngle, accelerometerDeviceOrientation,
                rotationIndex, mirroring
        );
    }

    @Keep
    public int getAccelerometerDeviceOrientation() {
        return mAccelerometerDeviceOrientation;
    }

    /**
     * Get camera sensor orientation
     */
    public int getCameraSensorOrientation() {
        return mCameraSensorOrientation;
    }

    /**
     * Calculate square camera conversion matrix for OpenGL Shader
     *
     * @return 4x4 array to feed to OpenGL calls (column-major order)
     */
    @NonNull
    public float[] getConvertMatrix() {
        // Returns the array held by the table entry, which every instance with the same table and
        // index shares, so writing into it changes later results everywhere.
        return mTransforms[mRotationIndex].getConvertMatrix();
    }

    /**
     * Get converter mode
     */
    public int getConverterMode() {
        // Read from the same table entry; camera index 0 gives mode 3 and buffer index 0 gives
        // mode 0.
        return mTransforms[mRotationIndex].getConverterMode();
    }

    /**
     * Screen matrix for matching rotation index
     */
    @Keep
    @NonNull
    public float[] getDefaultDrawMatrix(int rotationIndex) {
        // Uses the caller's index rather than mRotationIndex, with the same 0-3 limit.
        return mTransforms[rotationIndex].getScreenMatrix();
    }

    /**
     * Returns image orientation angle
     */
    @Keep
    public int getImageOrientationAngle() {
        return mImageOrientationAngle;
    }

    @NonNull
    public Map<String, String> getParams() {
        // LinkedHashMap keeps insertion order, which fixes the line order when ImageDebugUtils
        // draws these entries.
        Map<String, String> params = new LinkedHashMap<>();
        if (mCameraMode) {
            params.put("Mode", "Camera");
            // Index 1 appears as "1 (90 deg)".
            params.put("DisplaySurfaceRotation",
                    mRotationIndex + " (" + mRotationIndex*90 + " deg)");
            params.put("CameraSensorOrientation", Integer.toString(mCameraSensorOrientation));
            params.put("DeviceAccelerometerOrientation", Integer.toString(
                       mAccelerometerDeviceOrientation));
        } else {
            params.put("Mode", "FrameAngle");
            // Reports the stored angle, which for buffer frames can be any value passed in, such
            // as 100.
            params.put("FrameRotationAngle", Integer.toString(mRotationAngle));
        }
        return params;
    }

    /**
     * Returns rotation angle in degrees
     */
    @Keep
    public int getRotationAngle() {
        return mRotationAngle;
    }

    /**
     * Returns rotation index 0, 1, 2, 3 (used with the transforms table)
     */
    @Keep
    public int getRotationIndex() {
        return mRotationIndex;
    }

    @Keep
    public boolean isRequireMirroring() {
        return mIsRequireMirroring;
    }
}
