/*
 * Sharpens the upstream image on the GPU. The source is fetched as a texture and, unless sharpness
 * is zero, drawn through the sharpness program into a reused framebuffer texture, which is
 * returned. Changing the sharpness setting flags the operation dirty so it runs again.
 */
package ly.img.android.pesdk.backend.operator.rox


import android.opengl.GLES20.GL_LINEAR

import androidx.annotation.AnyThread

import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.annotations.OnEvent
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.opengl.programs.GlProgramSharpness
import ly.img.android.pesdk.backend.operator.rox.models.Request
import ly.img.android.pesdk.backend.operator.rox.models.Requested

class RoxSharpnessOperation : RoxGlOperation() {
    override val estimatedMemoryConsumptionFactor: Float = 1f
    private val sharpnessProgram: GlProgramSharpness by SetupInit { GlProgramSharpness() }
    private val frameBufferTexture: GlFrameBufferTexture by SetupInit {
        GlFrameBufferTexture().apply { setBehave(GL_LINEAR) }
    }
    private val adjustmentSettings: ColorAdjustmentSettings get() = adjustmentSettingsDelegate.value
    /**
     * The settings are looked up in the state handler on first read and cached after that.
     */
    private val adjustmentSettingsDelegate: Lazy<ColorAdjustmentSettings> = lazy {
        stateHandler.getStateModel(ColorAdjustmentSettings::class.java)
    }

    override fun doOperation(requested: Requested): GlTexture {
        val request = Request.generateSourceRequest(requested)
        val sourceTexture = requestSourceAsTexture(request)
        // The request is recycled once the source is fetched, so it is not used after this line.
        request.recycle()

        // At zero sharpness the source passes through unchanged and no render happens.
        if (adjustmentSettings.sharpness == 0.0f) {
            return sourceTexture
        }

        val fbt = frameBufferTexture.apply {
            changeSize(sourceTexture)
        }

        try {
            fbt.startRecord(true, 0)
            val sharpness = sharpnessProgram
            sharpness.use()
            sharpness.setUniformImage(sourceTexture)
            // For a width of 1000 this gives 0.001, which is one pixel's step in normalized
            // coordinates.
            sharpness.setUniformPixelDimension(
                1f / requested.width,
                1f / requested.height
            )
            sharpness.setUniformSharpness(adjustmentSettings.sharpness)
            sharpness.blitToViewPort()
        } catch (throwable: Exception) {
            throwable.printStackTrace()
        } finally {
            // Recording stops in the finally block, so it also stops when drawing throws.
            fbt.stopRecord()
        }
        return frameBufferTexture
    }

    /**
     * Runs when the sharpness setting changes.
     */
    @OnEvent("ColorAdjustmentSettings.SHARPNESS")
    @AnyThread
    override fun flagAsDirty() {
        super.flagAsDirty()
    }
}
