/*
 * Adds two touchable adjuster lines to the bounding box, one on the middle of the left side and
 * one on the middle of the right side, both carrying the same ELEMENT_ADJUST id. They are turned
 * 90° so they stand upright, and the minimum height grows by one line length so they fit.
 */
package ly.img.android.pesdk.ui.layer

import androidx.annotation.MainThread

@MainThread
class AdjustableBoundingBoxUIElement : BoundingBoxUIElement() {
  companion object {
    @SuppressWarnings("MemberVisibilityCanPrivate")
    @JvmField
    var LINE_LENGTH_IN_DP = 28f
    @JvmField
    val ELEMENT_ADJUST = UIGroupElement.generateID()
  }

  // The pivot and density used below are the ones of this bounding box, not of the line.
  val adjusterLines: List<LineUIElement> = List(2) {
    LineUIElement(EdgeUIElement.EDGE_COLOR, LINE_THICKNESS_IN_DP * 2).also {
      it.width = LINE_LENGTH_IN_DP * uiDensity
      it.touchable = true
      it.visible = true
      relativePivot[0] = 0.5f
      relativePivot[1] = 0.5f
      it.rotation = 90f
    }
  }.alsoAddTo(elements)

  init {
    minHeight += LINE_LENGTH_IN_DP * uiDensity
    adjusterLines[0].id = ELEMENT_ADJUST
    adjusterLines[1].id = ELEMENT_ADJUST
  }

  override fun onSize(width: Float, height: Float) {
    super.onSize(width, height)

    adjusterLines[0].let {
      it.x = LINE_THICKNESS_IN_DP / 2f
      // Centres the line on the side. With height 200 and a line width of 56 (28 dp at density 2),
      // y is 100 - 28 = 72.
      it.y = height / 2f - it.width / 2f
    }
    adjusterLines[1].let {
      it.x = width + LINE_THICKNESS_IN_DP / 2f
      it.y = height / 2f - it.width / 2f
    }
  }
}
