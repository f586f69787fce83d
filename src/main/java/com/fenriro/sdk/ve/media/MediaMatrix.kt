package com.fenriro.sdk.ve.media

import android.opengl.Matrix

object MediaMatrix {

    /**
     * Sets [matrix] to a rotation by [angle] degrees of texture coordinates about the texture's
     * centre (0.5, 0.5).
     */
    @JvmStatic
    fun calculateCenterRotateTextureMatrix(matrix: FloatArray, angle: Int) {
        Matrix.setIdentityM(matrix, 0)
        Matrix.translateM(matrix, 0, 0.5f, 0.5f, 0f)
        Matrix.rotateM(matrix, 0, angle.toFloat(), 0f, 0f, 1f)
        Matrix.translateM(matrix, 0, -0.5f, -0.5f, 0f)
    }
}
