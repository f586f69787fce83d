/*
 * Rotates a shader about the origin by replacing its local matrix.
 */
package com.fenriro.sdk.veui.ext

import android.graphics.Matrix
import android.graphics.Shader

internal fun Shader.withRotation(degrees: Float) = this.apply {
    Matrix().let {
        it.setRotate(degrees)
        setLocalMatrix(it)
    }
}
