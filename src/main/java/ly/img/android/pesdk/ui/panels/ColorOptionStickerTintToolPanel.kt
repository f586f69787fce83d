/*
 * Edits the solidColor of the selected image sticker. getColor returns 0 when no sticker layer was
 * captured, and setColor then does nothing. The layer is captured by ColorOptionStickerToolPanel
 * at preAttach.
 */
package ly.img.android.pesdk.ui.panels

import androidx.annotation.Keep

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

open class ColorOptionStickerTintToolPanel @Keep constructor(stateHandler: StateHandler) :
  ColorOptionStickerToolPanel(stateHandler) {

  override fun getColor(): Int {
    val imageStickerLayerSettings = currentStickerLayerSettings

    return imageStickerLayerSettings?.solidColor ?: 0
  }

  override fun setColor(color: Int) {
    val imageStickerLayerSettings = currentStickerLayerSettings

    imageStickerLayerSettings?.also {
      it.solidColor = color
    }
  }

  companion object {
    const val TOOL_ID = "brivatix_tool_sticker_tint_color"
  }
}
