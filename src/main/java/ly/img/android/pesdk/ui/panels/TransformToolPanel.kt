/*
 * Lets the user pick a crop aspect and turn or flip the image, all stored in TransformSettings.
 * The aspect list is built once from the CropAspectAsset map of AssetConfig; tapping an item sets
 * its asset as aspectConfig. The quick list holds rotate and flip in separate groups, and every
 * tap on it saves a history step over TransformSettings. onAspectChanged and updateUi bring the
 * list selection and the flip item back in line with the settings when they change elsewhere, such
 * as after undo.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import androidx.annotation.Keep
import androidx.annotation.MainThread
import ly.img.android.Feature
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.CropAspectAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews

/** The crop aspects of the asset config, and the quick options that turn and flip the image. */
open class TransformToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

    private val transformSettings = stateHandler[TransformSettings::class]
    /**
     * Read once when the panel is constructed, so aspectItems is a fixed list.
     */
    private val aspects = stateHandler[AssetConfig::class].getAssetMap(CropAspectAsset::class.java)
    private val aspectAdapter = DataSourceListAdapter()
    private val quickAdapter = DataSourceListAdapter()
    private val flipOption = ToggleOption(OPTION_FLIP, 0, R.drawable.brivatix_icon_replace)
    /**
     * One item per aspect, with the aspect's id passed for both of the first two arguments and the
     * same icon for all.
     */
    private val aspectItems = aspects.map { AbstractIdItem(it.id, it.id, ImageSource.create(R.drawable.brivatix_icon_option_tool)) }

    override fun getLayoutResource() = R.layout.brivatix_panel_tool_transform

    final override fun feature() = Feature.TRANSFORM

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(TransformSettings::class.java)

    override fun onAttached(context: Context, view: View) {
        super.onAttached(context, view)
        aspectAdapter.setData(aspectItems)
        aspectAdapter.setOnItemClickListener { item ->
            (item as? AbstractIdItem)?.getData(aspects)?.let {
                transformSettings.aspectConfig = it
                saveLocalState()
            }
        }
        view.findViewById<HorizontalListView>(R.id.optionList)?.setAdapter(aspectAdapter)
        val options = DataSourceArrayList<OptionItem>()
        // Rotate and flip sit in two groups, so a SpaceItem is placed between them.
        SpaceItem.fillListSpacedByGroups(
            allGroupElements = listOf(listOf(OptionItem(OPTION_ROTATE, 0, ImageSource.create(R.drawable.brivatix_icon_redo))), listOf(flipOption)),
            finalList = options
        )
        quickAdapter.setData(options)
        quickAdapter.setOnItemClickListener { item ->
            when ((item as? OptionItem)?.id) {
                // Turns by a quarter and wraps: 0, 90, 180, 270, then 270 + 90 = 360, and 360 %
                // 360 = 0.
                OPTION_ROTATE -> transformSettings.rotation = (transformSettings.rotation + 90f) % 360f
                OPTION_FLIP -> transformSettings.horizontalFlip = !transformSettings.horizontalFlip
            }
            // Runs after each click on the quick list, so every rotate or flip is exactly one
            // history step.
            saveLocalState()
        }
        view.findViewById<HorizontalListView>(R.id.quickOptionList)?.setAdapter(quickAdapter)
    }

    /** The crop aspect changed: the list shows it selected. */
    @MainThread
    open fun onAspectChanged() {
        // Selects the item whose id equals the current aspect's id; an aspect with no item gives
        // null.
        aspectAdapter.setSelection(aspectItems.firstOrNull { it.id == transformSettings.aspectConfig.id })
    }

    /** The flip changed: its option shows it. */
    @MainThread
    open fun updateUi() {
        // isEnabled serves as the on-state: the flip item shows on while the image is flipped
        // horizontally.
        flipOption.isEnabled = transformSettings.horizontalFlip
        quickAdapter.invalidateItem(flipOption)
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
        const val TOOL_ID = "brivatix_tool_transform"
        /**
         * Matched against OptionItem.id in the quick list's click listener.
         */
        const val OPTION_ROTATE = 0
        const val OPTION_FLIP = 1
    }
}
