/*
 * Draws the current video preview texture across the whole view on a GL surface cleared to black.
 * A rectangle shape and a shape-draw program are built lazily through SetupInit delegates and used
 * only inside onDrawGl. While the view is attached, each draw posts the next render, so frames
 * follow one another.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.opengl.GLES20
import android.util.AttributeSet
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.canvas.GlShape
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation
import ly.img.android.pesdk.backend.views.abstracts.BrivaTixUITextureView

/** View that shows the preview frame of a video in a `TextureView`. */
open class ThumbnailView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : BrivaTixUITextureView(context, attrs, defStyle) {
  private val shape by BrivaTixUITextureView.SetupInit {
    // Uses vertically flipped full-viewport vertices, so the texture is drawn upright rather than
    // mirrored top to bottom.
    GlRect(GlShape.FILL_VIEWPORT_VERTICES_DATA_VERTICAL_FLIPPED, true)
  }

  private val shapeDrawProgram by BrivaTixUITextureView.SetupInit { GlProgramShapeDraw() }

  override fun onDrawGl() {
    GLES20.glClearColor(0f, 0f, 0f, 1f)
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
    // With no preview texture loaded, the frame stays plain black.
    RoxLoadOperation.previewTexture?.let { previewTexture ->
      shapeDrawProgram.setUseDynamicInput(previewTexture.isExternalTexture)
      shape.enable(shapeDrawProgram)
      shapeDrawProgram.setUniformImage(previewTexture)
      shape.draw()
      shape.disable()
    }

    // Re-queues rendering on the UI thread after every frame and stops once the view is detached.
    if (isAttached) {
      post { render() }
    }

  }

  override fun glSetup(): Boolean {
    return true
  }
}
