/*
 * Shows the audio tracks of UiConfigAudio in two lists: a horizontal list of categories and a grid
 * with the tracks of the chosen category. Picking a category selects it and fills the grid.
 * Picking a track looks its asset up in the AssetConfig map, makes it the audio overlay starting
 * at zero, saves a local history state and closes the panel with its changes kept. The panel's
 * local history covers AudioOverlaySettings, and the panel needs the AUDIO feature.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.AudioOverlay
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.audio_composition.R
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.AudioTrackCategoryItem
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews

/**
 * The audio tracks of [UiConfigAudio], by category; the track picked becomes the video's audio
 * overlay (from its start) and the panel goes back to the audio overlay's options.
 */
open class AudioGalleryToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

    private val audioOverlaySettings = stateHandler[AudioOverlaySettings::class]
    private val tracks = stateHandler[AssetConfig::class].getAssetMap(AudioTrackAsset::class.java)
    private val categoryAdapter = DataSourceListAdapter()
    private val trackAdapter = DataSourceListAdapter()

    override fun getLayoutResource() = R.layout.brivatix_panel_tool_audio_gallery

    /**
     * Final, so no subclass can drop the licence check that UiStateMenu.createPanel makes before
     * it opens the tool.
     */
    final override fun feature() = Feature.AUDIO

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(AudioOverlaySettings::class.java)

    override fun onAttached(context: Context, view: View) {
        super.onAttached(context, view)
        // Only AudioTrackCategoryItem entries are kept; any other kind of item in the configured
        // list is left out of the menu.
        val categories = stateHandler[UiConfigAudio::class].audioTrackLists.filterIsInstance<AudioTrackCategoryItem>()
        trackAdapter.setOnItemClickListener { item ->
            (item as? AudioTrackItem)?.getData(tracks)?.let {
                audioOverlaySettings.audioOverlay = AudioOverlay(it)
                // The new overlay starts at zero nanoseconds, so the start offset of the track it
                // replaces is not carried over.
                audioOverlaySettings.startInNanoseconds = 0
                saveLocalState()
                // Leaving with false accepts the panel's level history in leave, which keeps the
                // change saved above; if canDetach is false, the panel stays open and gets
                // onDetachPrevented instead.
                stateHandler[UiStateMenu::class].goBackwards(false)
            }
        }
        categoryAdapter.setOnItemClickListener { item ->
            (item as? AudioTrackCategoryItem)?.let {
                categoryAdapter.setSelection(it)
                trackAdapter.setData(it.data)
            }
        }
        view.findViewById<RecyclerView>(R.id.grid)?.adapter = trackAdapter
        view.findViewById<HorizontalListView>(R.id.optionList)?.setAdapter(categoryAdapter)
        categoryAdapter.setData(categories)

        // The category of the current track is shown first, else the first one.
        val currentId = audioOverlaySettings.getAudioTrackAsset()?.id
        (categories.firstOrNull { category -> category.data.any { it.id == currentId } } ?: categories.firstOrNull())?.let {
            // The category goes through the same listener as a tap, so the grid is filled before
            // the matching track is selected; the selection is null when the category has no such
            // track, and with no categories nothing is clicked.
            categoryAdapter.dispatchOnItemClick(it)
            trackAdapter.setSelection(it.data.firstOrNull { track -> track.id == currentId })
        }
    }

    /**
     * Slides the view up from its own height to its place over 300 ms; the exit animator runs the
     * same slide the other way.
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
        const val TOOL_ID = "brivatix_tool_audio_gallery"
    }
}
