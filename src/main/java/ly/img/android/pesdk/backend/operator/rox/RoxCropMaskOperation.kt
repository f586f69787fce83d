/*
 * Draws a crop mask over the source image on the GPU, centred on the crop's fit rectangle and
 * filled with the configured mask colour. Three early exits return the source unchanged: no masked
 * crop, neither mask export nor a preview request, or transform settings in edit mode. Otherwise
 * the source goes through the crop-mask shader into a framebuffer texture, using the fit rectangle
 * from TransformSettings and the image rectangle from EditorShowState. Aspect changes and export
 * start mark the operation dirty, so the mask is rendered again when either changes.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20

import androidx.annotation.AnyThread

import kotlin.math.min

import ly.img.android.opengl.programs.GlProgramCropMask
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.annotations.OnEvent
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.operator.rox.models.Request
import ly.img.android.pesdk.backend.operator.rox.models.Requested

class RoxCropMaskOperation : RoxGlOperation() {

  override val estimatedMemoryConsumptionFactor: Float = 1f
  private val cropMaskProgram by SetupInit { GlProgramCropMask() }
  private val transformSettings: TransformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }

  private val showState: EditorShowState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }

  private val frameBufferTexture by SetupInit {
    GlFrameBufferTexture().apply {
      setBehave(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
    }
  }

  override fun doOperation(requested: Requested): GlTexture {
    val sourceRequest = Request.generateSourceRequest(requested)
    val sourceTexture = requestSourceAsTexture(sourceRequest)
    sourceRequest.recycle()

    val aspectConfig = transformSettings.aspectConfig

    if (!aspectConfig.isMaskedCrop) {
      return sourceTexture
    }
    // Passes only if the aspect config asks for the mask on export or the request is a preview, so
    // previews always show the mask.
    if (!(aspectConfig.shouldExportCropMask() || requested.isPreviewMode)) {
      return sourceTexture
    }

    // On editing mode we don't print anything
    if (transformSettings.isInEditMode) {
      return sourceTexture
    }

    // totalRect is an obtained copy of the on-screen image rectangle and is recycled after both
    // records finish.
    val fittingRect = transformSettings.obtainFitRect(requested.transformation)
    val totalRect = MultiRect.obtain(showState.imageRectF)

    val startX = fittingRect.centerX()
    val startY = fittingRect.centerY()
    // Half the shorter side minus half a pixel, for example a 800 by 600 fit rect gives 300 - 0.5
    // = 299.5.
    val size = min(fittingRect.width, fittingRect.height) / 2f - 0.5f

    val fb = frameBufferTexture
    fb.changeSize(sourceTexture)

    try {
      fb.startRecord(true, 0)

      // Tells the shader whether to sample the source as an external texture.
      cropMaskProgram.setUseDynamicInput(sourceTexture.isExternalTexture)

      // Refers to the same framebuffer as fb, so this inner record and stop pair runs inside the
      // outer one on the same texture.
      val maskTexture = frameBufferTexture
      try {
        maskTexture.startRecord(true, 0)
        cropMaskProgram.apply {
          use()
          // Maps the requested region into the full image rectangle at the framebuffer's pixel
          // size.
          setChunkWorldCords(requested.region, totalRect, frameBufferTexture.width, frameBufferTexture.height)
          setUniformBgColor(transformSettings.cropMaskColor)
          setUniformTexSize(frameBufferTexture.width, frameBufferTexture.height)
          setUniformSize(size)
          setUniformGradientSize(1f)
          setUniformStartPosition(startX, startY)
          setUniformImage(sourceTexture)
          blitToViewPort()
        }
      } catch (exception: Exception) {
        exception.printStackTrace()
      } finally {
        maskTexture.stopRecord()
      }

    } catch (exception: Exception) {
      exception.printStackTrace()
    } finally {
      fb.stopRecord()
    }
    totalRect.recycle()

    return frameBufferTexture
  }

  @AnyThread
  @OnEvent(
    "TransformSettings.ASPECT",
    "ProgressState.EXPORT_START"
  )
  /**
   * Fires on aspect changes and export start, since export decides whether the mask is drawn.
   */
  override fun flagAsDirty() {
    super.flagAsDirty()
  }
}
