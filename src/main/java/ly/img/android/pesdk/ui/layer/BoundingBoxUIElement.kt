/*
 * Frames a rectangle with four corner elements and four edge lines, each line leaving a gap at
 * both ends next to its corners. The corners get fixed ids so touches on them can be told apart.
 * onSize places the corners first, and then runs each line between the local bounds of two
 * corners. The reported world size includes padding on every side.
 */
package ly.img.android.pesdk.ui.layer

import androidx.annotation.MainThread

@MainThread
@SuppressWarnings("MemberVisibilityCanPrivate")
open class BoundingBoxUIElement : UIGroupElement() {

  companion object {
    @JvmStatic
    val PADDING_IN_DP = 8f
    @JvmStatic
    val EDGE_LINE_GAP_IN_DP = 5f
    @JvmStatic
    val LINE_THICKNESS_IN_DP = 2f

    @JvmStatic
    val ELEMENT_TOP_LEFT = UIGroupElement.generateID()
    @JvmStatic
    val ELEMENT_TOP_RIGHT = UIGroupElement.generateID()
    @JvmStatic
    val ELEMENT_BOTTOM_LEFT = UIGroupElement.generateID()
    @JvmStatic
    val ELEMENT_BOTTOM_RIGHT = UIGroupElement.generateID()
  }

  /**
   * The getter adds padding on both sides, but the setter stores the raw value. Setting 100 at
   * density 2 therefore reads back as 100 + 8·2·2 = 132.
   */
  override var worldHeight: Float
    get() = super.worldHeight + PADDING_IN_DP * uiDensity * 2
    set(worldHeight) {
      super.worldHeight = worldHeight
    }

  override var worldWidth: Float
    get() = super.worldWidth + PADDING_IN_DP * uiDensity * 2
    set(worldWidth) {
      super.worldWidth = worldWidth
    }

  private val edgeTopLeft: TouchableUIElement
  private val edgeTopRight: TouchableUIElement
  private val edgeBottomLeft: TouchableUIElement
  private val edgeBottomRight: TouchableUIElement
  private val lines: List<LineUIElement>


  init {
    edgeTopLeft = EdgeUIElement(EdgeUIElement.Type.TOP_LEFT).also {
      it.id = ELEMENT_TOP_LEFT
    }.alsoAddTo(elements)

    edgeTopRight = EdgeUIElement(EdgeUIElement.Type.TOP_RIGHT).also {
      it.id = ELEMENT_TOP_RIGHT
    }.alsoAddTo(elements)

    edgeBottomLeft = EdgeUIElement(EdgeUIElement.Type.BOTTOM_LEFT).also {
      it.id = ELEMENT_BOTTOM_LEFT
    }.alsoAddTo(elements)

    edgeBottomRight = EdgeUIElement(EdgeUIElement.Type.BOTTOM_RIGHT).also {
      it.id = ELEMENT_BOTTOM_RIGHT
    }.alsoAddTo(elements)

    lines = List(4) {
      LineUIElement(thickness = LINE_THICKNESS_IN_DP)
    }.alsoAddTo(elements)

    // The minimum size fits two corner pieces plus the gap at each end of a line, so lines cannot
    // get a negative length.
    minWorldWidth = (EdgeUIElement.EDGE_WIDTH_IN_DP * 2f + EDGE_LINE_GAP_IN_DP * 2f) * uiDensity
    minWorldHeight = (EdgeUIElement.EDGE_HEIGHT_IN_DP * 2f + EDGE_LINE_GAP_IN_DP * 2f) * uiDensity

    relativePivot[0] = 0.5f
    relativePivot[1] = 0.5f
  }

  /**
   * The top-left corner is never moved and stays at the origin. The corners must be placed before
   * the lines, because every line is computed from their bounds.
   */
  override fun onSize(width: Float, height: Float) {
    edgeTopRight.apply {
      x = width
      y = 0f
    }

    edgeBottomRight.apply {
      x = width
      y = height
    }

    edgeBottomLeft.apply {
      x = 0f
      y = height
    }

    // The top edge runs from the right of the top-left corner plus the gap to the left of the
    // top-right corner minus the gap. At density 2 that leaves 10 px of space at each end.
    lines[0].also { line ->
      val start = edgeTopLeft.obtainLocalBounds()
      val end = edgeTopRight.obtainLocalBounds()
      line.setPos(
        start.right + EDGE_LINE_GAP_IN_DP * uiDensity,
        start.top,
        end.left - EDGE_LINE_GAP_IN_DP * uiDensity,
        end.top,
        LineUIElement.ThicknessDirection.TOP
      )
      start.recycle()
      end.recycle()
    }

    lines[1].also { line ->
      val start = edgeBottomLeft.obtainLocalBounds()
      val end = edgeBottomRight.obtainLocalBounds()
      line.setPos(
        start.right + EDGE_LINE_GAP_IN_DP * uiDensity,
        start.bottom,
        end.left - EDGE_LINE_GAP_IN_DP * uiDensity,
        end.bottom,
        LineUIElement.ThicknessDirection.TOP
      )
      start.recycle()
      end.recycle()
    }

    // The left edge runs downward from just below the top-left corner to just above the
    // bottom-left corner.
    lines[2].also { line ->
      val start = edgeTopLeft.obtainLocalBounds()
      val end = edgeBottomLeft.obtainLocalBounds()
      line.setPos(
        start.left,
        start.bottom + EDGE_LINE_GAP_IN_DP * uiDensity,
        end.left,
        end.top - EDGE_LINE_GAP_IN_DP * uiDensity,
        LineUIElement.ThicknessDirection.TOP
      )
      start.recycle()
      end.recycle()
    }

    // The right edge starts at the bottom-right corner and ends at the top-right corner, the
    // reverse of the left edge's direction.
    lines[3].also { line ->
      val end = edgeTopRight.obtainLocalBounds()
      val start = edgeBottomRight.obtainLocalBounds()
      line.setPos(
        start.right,
        start.top - EDGE_LINE_GAP_IN_DP * uiDensity,
        end.right,
        end.bottom + EDGE_LINE_GAP_IN_DP * uiDensity,
        LineUIElement.ThicknessDirection.TOP
      )
      end.recycle()
      start.recycle()
    }
  }

}
