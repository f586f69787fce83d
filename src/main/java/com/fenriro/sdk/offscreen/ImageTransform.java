package com.fenriro.sdk.offscreen;

import android.opengl.Matrix;

import androidx.annotation.NonNull;

/**
 * Class to calculate raw OpenGL matrices from angles, flips and converter type.
 * This calculations are needed for converting frames from camera and feed it to offscreen
 * player.
 */
public class ImageTransform {

    /**
     * Constants for flip positions
     */
    public static final int FLIP_NONE       = 0;
    /**
     * Constants for flip Y position
     */
    public static final int FLIP_Y          = 1;
    /**
     * Constants for flip X position
     */
    public static final int FLIP_X          = 2;
    /**
     * Constants for flip XY position
     */
    public static final int FLIP_XY         = 3;

    /**
     * Both matrices are computed once in the constructor, and the getters return these arrays
     * themselves.
     */
    private final float[] mMatrixConvert = new float[16];
    private final float[] mMatrixScreen = new float[16];
    private final int mConverterMode;

    /**
     * Calculate matrixes convert and screen
     *
     * @param convertAngle     Angle rotation for converted frame
     * @param convertFlip      FLIP mode for converted frame (0-3)
     * @param mode             Converter mode
     * @param screenAngle      Angle rotation for screen (OpenGL ViewPort)
     * @param screenFlip       FLIP mode for screen (0-3)
     */
    public ImageTransform(int convertAngle, int convertFlip, int mode, int screenAngle,
            int screenFlip)
    {

        calculateCameraMatrixFlip(mMatrixConvert, convertAngle, convertFlip);
        calculateCameraMatrixFlip(mMatrixScreen, screenAngle, screenFlip);

        mConverterMode = mode;
    }

    //
    // Calculate Matrix for OpenGL Shader
    //
    private static void calculateCameraMatrixFlip(float[] matrixResult, int angle, int flipType) {
        // Builds T(+0.5) * R * F * T(-0.5) in column-major form. Applied to a texture coordinate,
        // it moves the unit square's center to the origin, flips, rotates about Z by angle
        // degrees, then shifts back. For example, angle 90 with FLIP_X maps (1, 0.5) to (0.5, 0).
        float[] translateToCenter = new float[16];
        float[] translateBack = new float[16];
        float[] rotate = new float[16];
        float[] matrixMultiply1 = new float[16];
        float[] matrixMultiply2 = new float[16];

        float[] matrixFlip = new float[16];

        Matrix.setIdentityM(matrixFlip, 0);

        // FLIP_NONE and any value outside 1 to 3 leave the flip as identity.
        if (flipType == FLIP_X) {
            Matrix.scaleM(matrixFlip, 0, -1.0f, 1.0f, 1.0f);
        } else if (flipType == FLIP_Y) {
            Matrix.scaleM(matrixFlip, 0, 1.0f, -1.0f, 1.0f);
        } else if (flipType == FLIP_XY) {
            Matrix.scaleM(matrixFlip, 0, -1.0f, -1.0f, 1.0f);
        }

        Matrix.setIdentityM(translateToCenter, 0);
        Matrix.setIdentityM(translateBack, 0);
        Matrix.setIdentityM(rotate, 0);
        Matrix.translateM(translateToCenter, 0, 0.5f, 0.5f, 0.f);
        Matrix.translateM(translateBack, 0, -0.5f, -0.5f, 0.f);
        Matrix.setRotateM(rotate, 0, angle, 0, 0, 1);
        // The multiplication order matters: swapping rotate and flip gives a different matrix
        // whenever both are set.
        Matrix.multiplyMM(matrixMultiply1, 0, translateToCenter, 0, rotate, 0);
        Matrix.multiplyMM(matrixMultiply2, 0, matrixMultiply1, 0, matrixFlip, 0);
        Matrix.multiplyMM(matrixResult, 0, matrixMultiply2, 0, translateBack, 0);
    }

    /**
     * Returns calculated conversion matrix
     */
    @NonNull
    public float[] getConvertMatrix() {
        return mMatrixConvert;
    }

    /**
     * Get converter mode
     */
    public int getConverterMode() {
        return mConverterMode;
    }

    /**
     * Returns calculated screen matrix for image correct showing (OpenGL Viewport)
     */
    @NonNull
    public float[] getScreenMatrix() {
        return mMatrixScreen;
    }
}
