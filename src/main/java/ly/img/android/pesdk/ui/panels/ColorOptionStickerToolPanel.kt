/*
 * Base for color panels that edit the selected image sticker. preAttach captures the selected
 * layer, subclasses read and write its colors through currentStickerLayerSettings, and onDetached
 * clears it. Color choices come from UiConfigSticker, and history covers LayerListSettings.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View

import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.panels.item.ColorItem

abstract class ColorOptionStickerToolPanel(
  stateHandler: StateHandler
) : ColorOptionToolPanel(stateHandler) {
  private val layerListSettings = stateHandler[LayerListSettings::class]
  private val stickerConfig = stateHandler[UiConfigSticker::class]

  var currentStickerLayerSettings: ImageStickerLayerSettings? = null
    private set

  override fun getColorList(): ArrayList<ColorItem> {
    return stickerConfig.stickerColorList
  }

  override fun getHistoryLevel(): Int = -2

  override fun getHistorySettings(): Array<Class<out Settings<*>>> {
    return arrayOf(LayerListSettings::class.java)
  }

  override fun onDetached() {
    super.onDetached()
    currentStickerLayerSettings = null
  }

  override fun preAttach(context: Context?, view: View) {
    super.preAttach(context, view)
    // A selected layer of any other type yields null, so subclass getColor returns 0 and setColor
    // does nothing.
    currentStickerLayerSettings = (layerListSettings.selected as? ImageStickerLayerSettings)
  }
}
