/*
 * Applies a clarity adjustment on the GPU. It first fetches the source texture for the requested
 * region. If the clarity value in ColorAdjustmentSettings is nonzero, it draws that texture
 * through the clarity shader into a reused framebuffer texture, along with a colour matrix built
 * from the same value. A clarity of zero passes the source through unchanged. Clarity change
 * events mark the operation dirty so the result is rendered again.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.ColorMatrix
import android.opengl.GLES20

import androidx.annotation.AnyThread

import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.annotations.OnEvent
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.opengl.programs.GlProgramClarity
import ly.img.android.pesdk.backend.operator.rox.models.Request
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.utils.ColorMatrixUtils

class RoxClarityOperation : RoxGlOperation() {

  override val estimatedMemoryConsumptionFactor: Float = 1f

  private val clarityProgram by SetupInit { GlProgramClarity() }
  private val frameBufferTexture by SetupInit {
    GlFrameBufferTexture().apply {
      setBehave(GLES20.GL_LINEAR)
    }
  }
  private val adjustmentSettings: ColorAdjustmentSettings by lazy {
    stateHandler.getStateModel(ColorAdjustmentSettings::class.java)
  }

  /**
   * Shared across calls and reset before each draw, so matrices from earlier frames don't pile up.
   */
  private val colorMatrix = ColorMatrix()

  override fun doOperation(requested: Requested): GlTexture {
    val sourceRequest = Request.generateSourceRequest(requested)
    val sourceTexture = requestSourceAsTexture(sourceRequest)
    sourceRequest.recycle()

    // Skips the framebuffer entirely, so a zero clarity costs only the source request.
    if (adjustmentSettings.clarity == 0f) {
      return sourceTexture
    }

    val fb = frameBufferTexture
    fb.changeSize(sourceTexture)

    try {
      fb.startRecord(true, 0)

      val clarity = adjustmentSettings.clarity
      clarityProgram.apply {
        use()
        setUniformImage(sourceTexture)
        // Reciprocal of the requested size, for example 1000 by 500 gives 0.001 and 0.002, one
        // pixel step in texture coordinates.
        setUniformPixelDimension(1f / requested.width, 1f / requested.height)
        setUniformClarity(clarity)
        setAndroidColorMatrix(colorMatrix.apply {
          reset()

          // For clarity 0.5 this gives saturation -0.15 and contrast 0.05; a negative clarity
          // flips both signs.
          postConcat(ColorMatrixUtils.generateSaturationMatrix(-0.3f * clarity))
          postConcat(ColorMatrixUtils.generateContrastMatrix(clarity * 0.1f))
        })

        blitToViewPort()
      }

    } catch (exception: Exception) {
      exception.printStackTrace()
    } finally {
      // Runs in finally so the framebuffer stops recording even when drawing throws; the exception
      // is only printed and the framebuffer texture is still returned.
      fb.stopRecord()
    }
    return frameBufferTexture
  }

  @AnyThread
  @OnEvent(
    "ColorAdjustmentSettings.CLARITY"
  )
  override fun flagAsDirty() {
    super.flagAsDirty()
  }
}
