/*
 * Shows a horizontal list of text design layouts and ties it to the text design layer that is
 * currently selected. onAttached fills the adapter from the UI config's list, caches the selected
 * layer's settings and highlights the matching item, while refresh and the
 * TextDesignLayerSettings.CONFIG event highlight it again later. A click writes the chosen design
 * into the selected layer and into the UI state. Undo and redo for this panel track
 * LayerListSettings.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.annotation.Keep
import androidx.annotation.MainThread
import ly.img.android.pesdk.annotations.OnEvent
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign
import ly.img.android.pesdk.ui.model.state.UiStateTextDesign
import ly.img.android.pesdk.ui.panels.item.TextDesignItem
import ly.img.android.pesdk.ui.text_design.R
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews

/**
 * Panel to select a layout for a text design
 */
class TextDesignLayoutToolPanel @Keep constructor(stateHandler: StateHandler) :
    AbstractToolPanel(stateHandler) {
  private val uiStateTextDesign: UiStateTextDesign = stateHandler[UiStateTextDesign::class]
  private val layerSettings: LayerListSettings = stateHandler[LayerListSettings::class]
  private val uiConfig: UiConfigTextDesign = stateHandler[UiConfigTextDesign::class]
  private val assetConfig: AssetConfig = stateHandler[AssetConfig::class]

  /**
   * Assigned only in onAttached, so setSelection must not run before it; reading a lateinit
   * property before assignment throws.
   */
  private lateinit var textDesignList: DataSourceIdItemList<TextDesignItem>
  private var listAdapter: DataSourceListAdapter? = null

  private var optionsListView: HorizontalListView? = null

  /**
   * Cached copy that drives highlighting; it changes only when the selected layer is a text
   * design, unlike the live getter below that the click handler reads.
   */
  private var currentDesignSettings: TextDesignLayerSettings? = null
  private val currentTextDesignSettings: TextDesignLayerSettings?
    get() = layerSettings.selected as? TextDesignLayerSettings

  /**
   * Fades the panel out while sliding it down by the list's height, or by the panel's own height
   * when there is no list view.
   */
  override fun createExitAnimator(view: View): Animator {
    return AnimatorSet().apply {
      playTogether(
          ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
          ObjectAnimator.ofFloat(view, "translationY", 0f,
              optionsListView?.height?.toFloat() ?: view.height.toFloat())
      )
      addListener(SetHardwareAnimatedViews(view))
      duration = 300
    }
  }

  /**
   * With no list view the set has no child animators and only carries the duration.
   */
  @SuppressLint("ObjectAnimatorBinding")
  override fun createShowAnimator(panelView: View): Animator {
    return AnimatorSet().apply {
      optionsListView?.let {
        playTogether(
            ObjectAnimator.ofFloat(it, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(it, "translationY", it.height.toFloat(), 0f)
        )
        addListener(SetHardwareAnimatedViews(it))
      }
      duration = 300
    }
  }

  /**
   * Registers LayerListSettings as the state that undo and redo for this panel cover.
   */
  override fun getHistorySettings(): Array<Class<LayerListSettings>> {
    return arrayOf(LayerListSettings::class.java)
  }

  override fun getLayoutResource(): Int {
    return LAYOUT
  }

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)

    textDesignList = uiConfig.textDesignList

    // Get view references
    optionsListView = panelView.findViewById(ly.img.android.pesdk.ui.R.id.optionList)

    // Setup adapter
    listAdapter = DataSourceListAdapter().also { adapter ->
      adapter.setData(textDesignList)
      adapter.setOnItemClickListener(TextDesignClickListener())
    }

    // A selection of another layer type leaves the cache untouched.
    layerSettings.selected?.let {
      if (it is TextDesignLayerSettings) {
        currentDesignSettings = it
      }
    }
    // The adapter already exists at this point, so the selection can be marked before it is
    // attached to the list view.
    setSelection()
    optionsListView?.setAdapter(listAdapter)
  }

  /**
   * Unlike onAttached, the highlight is updated only when a text design layer is selected.
   */
  override fun refresh() {
    layerSettings.selected?.let {
      if (it is TextDesignLayerSettings) {
        currentDesignSettings = it
        setSelection()
      }
    }
  }

  override fun onDetached() {
  }

  @OnEvent("TextDesignLayerSettings.CONFIG")
  fun setSelection() {
    textDesignList.run {
      // Select the list item of the current design
      currentDesignSettings?.let { settings ->
        settings.stickerConfig?.idWithoutVersion?.let { id ->
          findById(id)?.let { item ->
            listAdapter?.setSelection(item)
            optionsListView?.scrollItemToVisibleArea(item)
            saveLocalState()
          }
        }
      }
    }
  }

  inner class TextDesignClickListener : DataSourceListAdapter.OnItemClickListener<TextDesignItem> {
    @MainThread
    override fun onItemClick(item: TextDesignItem?) {
      // Reads the live selection, so a click does nothing when no text design layer is selected,
      // even if an older one is cached.
      val settings = currentTextDesignSettings ?: return

      // Nothing changes if the item is null or yields no design from the asset map.
      item?.getData(assetConfig.getAssetMap(TextDesign::class.java))?.let {
        uiStateTextDesign.setLayoutId(it.id)
        settings.stickerConfig = it
        // A new seed from System.nanoTime is set on every click, so clicking the item that is
        // already chosen still gives the layer a different seed.
        settings.setSeed(System.nanoTime())
        saveLocalState()
      }
    }
  }

  companion object {

    /**
     * The ID of the Tool displayed in the Panel
     */
    const val TOOL_ID = "brivatix_tool_text_design_layout"

    const val OPTION_UNDO = 3

    const val OPTION_REDO = 4

    const val OPTION_DELETE = 2

    /**
     * The Layout res for the inflater
     */
    private val LAYOUT = R.layout.brivatix_panel_tool_text_design_option
  }
}
