/*
 * Gives colour tools for text the selected layer as a text layer, or null when nothing is selected
 * or the selection is another kind of layer. It also fetches the text UI state and config from the
 * state handler anew on each call. Its history runs on LayerListSettings at level -2, and its
 * feature is fixed to text.
 */
package ly.img.android.pesdk.ui.panels

import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateText

/** A colour tool of the selected text layer. */
abstract class ColorOptionTextToolPanel(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler) {

    private val layerListSettings = stateHandler[LayerListSettings::class]

    fun getCurrentTextLayerSettings(): TextLayerSettings? = layerListSettings.selected as? TextLayerSettings

    fun getUiStateText(): UiStateText = stateHandler[UiStateText::class]

    fun getTextConfig(): UiConfigText = stateHandler[UiConfigText::class]

    override fun getHistoryLevel(): Int = -2

    final override fun feature() = Feature.TEXT

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)
}
