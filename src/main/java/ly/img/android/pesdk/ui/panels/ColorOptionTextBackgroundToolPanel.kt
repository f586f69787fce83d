/*
 * Edits a text layer's background color. getColor reads it from the current layer's sticker
 * config, giving 0 when there is no layer. setColor always stores the color in the text UI state,
 * and when a layer exists it also sets the config and calls refreshConfig. Choices come from
 * textBackgroundColorList.
 */
package ly.img.android.pesdk.ui.panels

import androidx.annotation.Keep

import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.item.ColorItem

@Keep
open class ColorOptionTextBackgroundToolPanel @Keep constructor(stateHandler: StateHandler) :
  ColorOptionTextToolPanel(stateHandler) {

  override fun getColor(): Int {
    return getCurrentTextLayerSettings()?.stickerConfig?.backgroundColor ?: 0
  }

  override fun setColor(color: Int) {
    getUiStateText().let {
      it.textBackgroundColor = color
    }
    getCurrentTextLayerSettings()?.also {
      it.stickerConfig.backgroundColor = color
      it.refreshConfig()
    }
  }

  override fun getColorList(): ArrayList<ColorItem> {
    return getTextConfig().textBackgroundColorList
  }

  companion object {
    const val TOOL_ID = "brivatix_tool_text_background_color"
  }
}
