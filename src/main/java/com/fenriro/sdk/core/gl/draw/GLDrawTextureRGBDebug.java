package com.fenriro.sdk.core.gl.draw;

import android.util.Log;

import androidx.annotation.NonNull;

/** The RGB drawer that logs each texture it draws, for debugging what the decoders give. */
public class GLDrawTextureRGBDebug extends GLDrawTextureRGB {
    private static final String TAG = "GLDrawTextureRGBDebug";

    public GLDrawTextureRGBDebug(boolean externalTexture) {
        super(externalTexture);
    }

    @Override
    public void draw(int colorFormat, boolean flip, @NonNull int[] textures, @NonNull float[] vertexMatrix,
                     @NonNull float[] textureMatrix) {
        Log.d(TAG, "draw texture " + textures[0] + ", color format " + colorFormat + ", flip " + flip);
        super.draw(colorFormat, flip, textures, vertexMatrix, textureMatrix);
    }
}
