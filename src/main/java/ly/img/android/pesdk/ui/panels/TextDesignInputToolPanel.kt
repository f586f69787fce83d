/*
 * Collects the text for a new text design and acts only when the panel leaves. On leave without
 * revert and with non-empty trimmed text, addDesign picks the last chosen layout id or the config
 * default, looks it up among the TextDesign assets, creates the layer, adds and selects it, and
 * records a history step. Only after super.leave, and only if a layer was made, does the layout
 * tool open for it.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.annotation.Keep
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateTextDesign
import ly.img.android.pesdk.ui.text_design.R
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews

/**
 * The text design tool of the main menu: the text of a new text design. Accepted, the text becomes
 * a text design layer (in the layout chosen last, else the layout list's first), which is selected,
 * and the layout tool opens for it.
 */
open class TextDesignInputToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

    private val layerListSettings = stateHandler[LayerListSettings::class]
    private val menuState = stateHandler[UiStateMenu::class]
    private var input: EditText? = null

    override fun getLayoutResource() = R.layout.brivatix_panel_tool_text_design_input

    final override fun feature() = Feature.TEXT_DESIGN

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)

    override fun onAttached(context: Context, view: View) {
        super.onAttached(context, view)
        // Focus goes to the field on attach, so typing lands there at once.
        input = view.findViewById<EditText>(R.id.textInput)?.also { it.requestFocus() }
    }

    override fun leave(revert: Boolean) {
        // Trimmed, so text of only spaces counts as empty; a missing field also gives an empty
        // string.
        val text = input?.text?.toString()?.trim().orEmpty()
        // On revert or empty text nothing is added, and no history step is taken.
        val design = if (revert || text.isEmpty()) null else addDesign(text)
        super.leave(revert)
        // Runs after super.leave, so the layout tool opens once this panel has left, and only when
        // a layer was created.
        if (design != null) menuState.openSubTool(TextDesignLayoutToolPanel.TOOL_ID)
    }

    /** Adds and selects a text design layer with the text; null if its layout is not among the assets. */
    private fun addDesign(text: String): TextDesignLayerSettings? {
        // The layout chosen last wins; the configured default applies only when none has been
        // chosen.
        val layoutId = stateHandler[UiStateTextDesign::class].getLayoutId() ?: stateHandler[UiConfigTextDesign::class].getDefaultLayout()
        // An id missing from the asset map ends here with null: no layer, no history step and no
        // layout tool.
        val layout = stateHandler[AssetConfig::class].getAssetMap(TextDesign::class.java)[layoutId] ?: return null
        return stateHandler.createLayerSettingsModel(TextDesignLayerSettings::class.java, layout).also {
            it.text = text
            layerListSettings.addAndSelectLayer(it)
            // A single step covers both creating and selecting the layer.
            saveLocalState()
        }
    }

    override fun createShowAnimator(view: View): Animator = AnimatorSet().apply {
        playTogether(ObjectAnimator.ofFloat(view, "translationY", view.height.toFloat(), 0f))
        addListener(SetHardwareAnimatedViews(view))
        duration = 300
    }

    override fun createExitAnimator(view: View): Animator = AnimatorSet().apply {
        playTogether(ObjectAnimator.ofFloat(view, "translationY", 0f, view.height.toFloat()))
        addListener(SetHardwareAnimatedViews(view))
        duration = 300
    }

    companion object {
        const val TOOL_ID = "brivatix_tool_text_design"
    }
}
