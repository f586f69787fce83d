/*
 * Applies the selected image filter to a texture on the GL thread, using a 3D lookup table, hatch
 * or duotone shader depending on the type of the filter asset read from FilterSettings.
 * bindStateHandler must run before the first doOperation so the settings are available. glSetup,
 * which the base render call runs first, creates the shape, the programs and the textures.
 * doOperation draws the source into its own frame buffer texture only while the operation is
 * dirty, and flagAsDirty is bound to the filter and intensity events. When no supported filter is
 * selected, the source texture is returned untouched.
 */
package ly.img.android.pesdk.backend.operator.preview;

import android.graphics.Color;
import android.opengl.GLES20;

import androidx.annotation.AnyThread;
import androidx.annotation.Nullable;

import ly.img.android.opengl.canvas.GlShape;
import ly.img.android.opengl.textures.GlFrameBufferTexture;
import ly.img.android.opengl.textures.GlImageTexture;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.annotations.OnEvent;
import ly.img.android.pesdk.backend.filter.DuotoneFilterAsset;
import ly.img.android.pesdk.backend.filter.FilterAsset;
import ly.img.android.pesdk.backend.filter.FilterAssetHatch;
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.opengl.programs.GlProgram3DLut;
import ly.img.android.pesdk.backend.opengl.programs.GlProgramDuoTone;
import ly.img.android.pesdk.backend.opengl.programs.GlProgramHatch;
import ly.img.android.pesdk.utils.MathUtils;

/**
 * Render opengl Filter
 */
public class GlFilterOperation extends GlOperation {

    /**
     * Null until bindStateHandler runs; read on every doOperation for the selected filter and its
     * intensity.
     */
    private FilterSettings filterSettings;

    private GlShape shape;
    /**
     * The three programs share one full-viewport shape, and each render enables only the one that
     * matches currentFilter.
     */
    private GlProgram3DLut lutProgram;
    private GlProgramHatch hatchProgram;
    private GlProgramDuoTone duoToneProgram;

    /**
     * Holds the last filtered image; it is returned while a filter is active, so a call that is
     * not dirty hands out the previous result without drawing.
     */
    private GlFrameBufferTexture frameBufferTexture;
    private GlImageTexture lutTexture;
    /**
     * Last accepted filter, where null means pass-through; only LUT, hatch and duotone assets are
     * kept here.
     */
    private FilterAsset currentFilter = null;

    @Override
    public void bindStateHandler(StateHandler stateHandler) {
        filterSettings = stateHandler.getSettingsModel(FilterSettings.class);
    }

    @Override
    public void glSetup() {
        // Quad filling the viewport, drawn below as a four-vertex triangle strip.
        shape = new GlShape(GlShape.FILL_VIEWPORT_VERTICES_DATA, true);
        lutProgram = new GlProgram3DLut();
        hatchProgram = new GlProgramHatch();
        duoToneProgram = new GlProgramDuoTone();

        lutTexture = new GlImageTexture();
        // Nearest sampling makes each lookup read exact texels of the LUT bitmap instead of
        // blending neighbouring ones.
        lutTexture.setBehave(
                GLES20.GL_NEAREST,
                GLES20.GL_CLAMP_TO_EDGE
        );

        // Starts at the stage size and is resized to the source before each draw.
        frameBufferTexture = new GlFrameBufferTexture(stageWidth, stageHeight);
        frameBufferTexture.setBehave(
                GLES20.GL_NEAREST,
                GLES20.GL_LINEAR,
                GLES20.GL_CLAMP_TO_EDGE
        );
    }

    @Nullable
    @Override
    public GlTexture doOperation(GlTexture source) {
        FilterAsset currentFilter = filterSettings.getFilter();

        // Re-examined only when the selected asset differs from the cached one, so an unchanged
        // LUT bitmap is not uploaded again; with an unsupported asset the cache stays null and
        // this branch runs on each call.
        if (this.currentFilter == null || !this.currentFilter.equals(currentFilter)) {
            if (currentFilter instanceof LutColorFilterAsset) {
                this.currentFilter = currentFilter;
                lutTexture.setBitmap(((LutColorFilterAsset) currentFilter).getLutBitmap());
                flagAsDirty();
            } else if (currentFilter instanceof FilterAssetHatch || currentFilter instanceof DuotoneFilterAsset) {
                this.currentFilter = currentFilter;
                flagAsDirty();
            } else {
                // Unsupported asset types clear the cache without flagging dirty, so the method
                // falls back to returning source.
                this.currentFilter = null;
            }
        }

        // render self
        if (isDirty()) {
            // Matches the output size to the source so the filter draws at input resolution.
            frameBufferTexture.changeSize(source);
            if (this.currentFilter instanceof LutColorFilterAsset) {
                LutColorFilterAsset assetFilter = (LutColorFilterAsset) this.currentFilter;

                frameBufferTexture.startRecord();

                // Set before the shape enables the program, so the program samples the source
                // according to whether it is an external texture.
                lutProgram.setUseDynamicInput(source.isExternalTexture());
                shape.enable(lutProgram);

                // Texture size and tile counts come from the asset and describe how its LUT bitmap
                // is laid out.
                lutProgram.setUniformTexRes(assetFilter.getTextureSize());
                lutProgram.setUniformHTileCount(assetFilter.getHorizontalTileCount());
                lutProgram.setUniformVTileCount(assetFilter.getVerticalTileCount());
                // Intensity is passed in unmapped here, unlike the duotone branch, which remaps
                // it.
                lutProgram.setUniformIntensity(filterSettings.getIntensity());

                lutProgram.setUniformImage(source);
                lutProgram.setUniformLutTexture(lutTexture);

                // Render
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                shape.disable();

                // Ends drawing into the frame buffer, which then holds the texture this call
                // returns.
                frameBufferTexture.stopRecord();
            } else if (this.currentFilter instanceof FilterAssetHatch) {
                frameBufferTexture.startRecord();

                shape.enable(hatchProgram);
                // Integer division of the smaller stage side: a 1080 x 1920 stage gives 1080 / 60
                // = 18, and any side under 60 gives 0.
                hatchProgram.setDelta(Math.min(stageWidth, stageHeight) / 60);
                // The hatch shader gets the stage size, not the source size.
                hatchProgram.setWidth(stageWidth);
                hatchProgram.setHeight(stageHeight);
                hatchProgram.setUniformImage(source);

                // Render
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                shape.disable();

                frameBufferTexture.stopRecord();
            } else if (this.currentFilter instanceof DuotoneFilterAsset) {
                DuotoneFilterAsset assetFilter = (DuotoneFilterAsset) this.currentFilter;
                // Colours are packed ARGB ints; below, each channel from 0 to 255 is divided by
                // 255f, so a red channel of 128 becomes about 0.502.
                int lightDuotoneColor = assetFilter.getLightColor();
                int darkDuotoneColor = assetFilter.getDarkColor();

                frameBufferTexture.startRecord();

                duoToneProgram.setUseDynamicInput(source.isExternalTexture());

                shape.enable(duoToneProgram);

                // Maps intensity from 0..1 onto -1..1, so 0.5 becomes 0.0 and 0.75 becomes 0.5.
                float intensity = MathUtils.mapRange(filterSettings.getIntensity(), 0.0f, 1.0f, -1.0f, 1.0f);
                duoToneProgram.setUniformIntensity(intensity);
                duoToneProgram.setUniformLight(
                        Color.red(lightDuotoneColor) / 255f,
                        Color.green(lightDuotoneColor) / 255f,
                        Color.blue(lightDuotoneColor) / 255f,
                        Color.alpha(lightDuotoneColor) / 255f);

                duoToneProgram.setUniformDark(
                        Color.red(darkDuotoneColor) / 255f,
                        Color.green(darkDuotoneColor) / 255f,
                        Color.blue(darkDuotoneColor) / 255f,
                        Color.alpha(darkDuotoneColor) / 255f);

                duoToneProgram.setUniformImage(source);

                // Render
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                shape.disable();

                frameBufferTexture.stopRecord();
            }
        }

        // Finish the render
        return this.currentFilter != null ? frameBufferTexture : source;
    }

    /**
     * Overridden only to carry the event annotation, so a change to the filter or intensity
     * setting marks the operation dirty and notifies the callback through the base method.
     */
    @Override
    @AnyThread
    @OnEvent({
            "FilterSettings.FILTER",
            "FilterSettings.INTENSITY",
    })
    public void flagAsDirty() {
        super.flagAsDirty();
    }
}
