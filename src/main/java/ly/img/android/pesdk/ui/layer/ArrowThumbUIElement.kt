/*
 * Draws an arrow bitmap, loaded from a drawable resource, as a touchable thumb whose size matches
 * the bitmap. Its pivot is either the bitmap's centre or its bottom middle. Its touch distance is
 * measured from the element's own origin.
 */
package ly.img.android.pesdk.ui.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.annotation.DrawableRes
import androidx.annotation.MainThread
import ly.img.android.PESDK
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.utils.BitmapFactoryUtils
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.VectorUtils

@SuppressWarnings("unused", "MemberVisibilityCanBePrivate")
@MainThread
class ArrowThumbUIElement(val type: THUMB_ALIGNMENT, @DrawableRes arrowResId: Int) : TouchableUIElement() {

  enum class THUMB_ALIGNMENT {
    CENTER,
    BOTTOM
  }

  companion object {
    @JvmField
    var MAIN_COLOR = Color.WHITE
  }

  override val mainColor: Int
    get() = MAIN_COLOR

  private val paddingThumpBitmap: Bitmap = BitmapFactoryUtils.decodeResource(PESDK.getAppResource(), arrowResId)

  /**
   * BOTTOM puts the pivot at the bottom middle, so the x/y position marks the arrow's tip or base
   * rather than its centre.
   */
  init {
    when (type) {
      THUMB_ALIGNMENT.CENTER -> {
        relativePivot[0] = 0.5f
        relativePivot[1] = 0.5f
      }
      THUMB_ALIGNMENT.BOTTOM -> {
        relativePivot[0] = 0.5f
        relativePivot[1] = 1f
      }
    }
    width = paddingThumpBitmap.width.toFloat()
    height = paddingThumpBitmap.height.toFloat()

    touchable = true
  }

  /**
   * Moves the touch point into this element's local space through localTransformation, then
   * measures how far it is from the local origin (0,0). The pooled vector is recycled before
   * returning, so it must not be used after that.
   */
  override fun getTouchDistance(vectorPos: TransformedVector): Float {
    val vector = TransformedVector.obtain()
    vector.updateTransformation(localTransformation)
    vector.setDestination(vectorPos.sourcePositionX, vectorPos.sourcePositionY)
    val distance = VectorUtils.distance(0f, 0f, vector.sourcePositionX, vector.sourcePositionY)
    vector.recycle()
    return distance
  }

  override fun onDraw(canvas: Canvas) {
    // Draws the full bitmap at its natural size from the local origin. The pooled MultiRect is
    // recycled straight after the draw.
    MultiRect.obtain(0, 0, paddingThumpBitmap.width, paddingThumpBitmap.height).let {
      canvas.drawBitmap(paddingThumpBitmap, null, it, paint)
      it.recycle()
    }
  }

}
