/*
 * Draws decoded frame textures through one of two owned drawers picked per call by the colour
 * format in DecodeParams: format 1 goes to the RGB drawer, every other value to the YUV drawer.
 * The constructor flag only chooses between the plain and debug RGB drawer, and release() frees
 * both drawers together.
 */
package com.fenriro.sdk.ve.gl;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.gl.draw.GLDrawTextureRGB;
import com.fenriro.sdk.core.gl.draw.GLDrawTextureRGBDebug;
import com.fenriro.sdk.core.gl.draw.GLDrawTextureYUV;
import com.fenriro.sdk.core.gl.draw.TextureDrawerFormat;
import com.fenriro.sdk.core.media.ReleasableObject;
import com.fenriro.sdk.ve.media.DecodeParams;

public class GLSimpleDrawer implements ReleasableObject {

    @NonNull
    private final TextureDrawerFormat mYUVDrawer = new GLDrawTextureYUV(false);

    @NonNull
    private final TextureDrawerFormat mRGBDrawer;

    public GLSimpleDrawer() {
        this(false);
    }

    /**
     * Only the RGB drawer depends on debug; the YUV drawer is built the same way in both
     * constructors.
     */
    public GLSimpleDrawer(boolean debug) {
        if (debug) {
            mRGBDrawer = new GLDrawTextureRGBDebug(false);
        } else {
            mRGBDrawer = new GLDrawTextureRGB(false);
        }
    }

    public void draw(@NonNull DecodeParams params, @NonNull int[] textures) {
        // Color format 1 is RGB, anything else is drawn as YUV
        if (params.getColorFormat() == 1) {
            // The raw colour format and both matrices are passed straight through; the boolean is
            // false here and true on the YUV path.
            mRGBDrawer.draw(params.getColorFormat(), false, textures, params.getVertexMatrix(), params.getTextureMatrix());
        } else {
            mYUVDrawer.draw(params.getColorFormat(), true, textures, params.getVertexMatrix(), params.getTextureMatrix());
        }
    }

    @Override
    public void release() {
        // Both drawers are released even though a given instance may only ever have drawn one
        // format.
        mYUVDrawer.release();
        mRGBDrawer.release();
    }
}
