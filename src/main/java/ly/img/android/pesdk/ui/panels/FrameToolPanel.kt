/*
 * Lists the frames from UiConfigFrame whose assets fit the current crop aspect and applies the
 * clicked one to FrameSettings as a history step. The crop aspect is read from TransformSettings
 * at construction and replaced by onAspectChange, which filters the list again. Both the filter
 * and the click find each item's asset by looking it up in the FrameAsset map. The panel reuses
 * the colour option layout, whose optionList view holds the frames.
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
import ly.img.android.pesdk.backend.model.config.FrameAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigFrame
import ly.img.android.pesdk.ui.panels.item.FrameItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews

/** The frames that fit the crop's aspect; the one clicked frames the image. */
open class FrameToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

    private val frameSettings = stateHandler[FrameSettings::class]
    /**
     * Fetched once at construction; items whose asset is missing from this map are dropped by the
     * filter and ignored on click.
     */
    private val assets = stateHandler[AssetConfig::class].getAssetMap(FrameAsset::class.java)
    private val uiConfig = stateHandler[UiConfigFrame::class]
    private val listAdapter = DataSourceListAdapter()
    /**
     * This is a var because onAspectChange replaces it, and fittingFrames reads it on each run.
     */
    private var cropAspect = stateHandler[TransformSettings::class].aspectConfig

    override fun getLayoutResource() = R.layout.brivatix_panel_tool_color_option

    final override fun feature() = Feature.FRAME

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(FrameSettings::class.java)

    /** The frames of the list whose asset fits the crop (or every aspect). */
    private fun fittingFrames(): List<FrameItem> = uiConfig.frameList.filter { item ->
        val asset = item.getData(assets)
        // A frame passes if it is a non-frame, fits any aspect, or matches the crop; a frame with
        // neither flag and an aspect other than the crop's is left out.
        asset != null && (asset.isNonFrame || asset.isAspectFittingFrame || asset.hasEqualAspect(cropAspect))
    }

    override fun onAttached(context: Context, view: View) {
        super.onAttached(context, view)
        listAdapter.setData(fittingFrames())
        // The selection is looked up in the full frame list by the id of the current frame.
        listAdapter.setSelection(uiConfig.frameList.findById(frameSettings.frameConfig.id))
        listAdapter.setOnItemClickListener { item ->
            (item as? FrameItem)?.getData(assets)?.let {
                frameSettings.frameConfig = it
                saveLocalState()
            }
        }
        view.findViewById<HorizontalListView>(R.id.optionList)?.setAdapter(listAdapter)
    }

    /** The crop changed its aspect: the list shows the frames that fit it now. */
    @MainThread
    open fun onAspectChange(transformSettings: TransformSettings) {
        // This must be set before fittingFrames runs, since the filter reads cropAspect.
        cropAspect = transformSettings.aspectConfig
        listAdapter.setData(fittingFrames(), true)
    }

    /**
     * Slides up from one view height below over 300 ms; the exit animator reverses it.
     */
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
        const val TOOL_ID = "brivatix_tool_frame"
    }
}
