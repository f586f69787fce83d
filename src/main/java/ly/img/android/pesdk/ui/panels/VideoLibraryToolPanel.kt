/*
 * Lets the user pick video clips from configured category lists, or from an external picker, and
 * append them to the video composition. onAttached connects two adapters. A category click swaps
 * the clip grid's data and stores the category's index in UiStateVideoLibrary. A clip click
 * downloads its source on a sequenced worker thread, then adds the part and closes the panel on
 * the main thread. The add item launches the configured intent, and onAddVideoResult collects the
 * returned URIs. Between onAttached and onDetached the panel listens to the category list and
 * replays a click at the stored index when that entry is removed.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.annotation.Keep
import androidx.annotation.WorkerThread
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.Feature
import ly.img.android.PESDK
import ly.img.android.pesdk.backend.model.state.LoadState.SourceType
import ly.img.android.pesdk.backend.model.VideoPart
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.BrivaTixContext
import ly.img.android.pesdk.ui.adapter.DataSourceInterface
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiConfigVideoLibrary
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateVideoLibrary
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.VideoClipAddItem
import ly.img.android.pesdk.ui.panels.item.VideoClipCategoryItem
import ly.img.android.pesdk.ui.panels.item.VideoClipItem
import ly.img.android.pesdk.ui.video_library.R
import ly.img.android.pesdk.ui.widgets.DraggableExpandView
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.DownloadUtils
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * preAttach must run before onAttached, because it assigns the lateinit views that onAttached and
 * the animators read.
 */
class VideoLibraryToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    DataSourceListAdapter.OnItemClickListener<AbstractIdItem>, DataSourceArrayList.Callback {

    companion object {
        const val TOOL_ID = "brivatix_tool_video_library"
        private val LAYOUT = R.layout.brivatix_panel_tool_video_library

        /**
         * Opens the panel only when the VIDEO_LIBRARY feature is present and videoClipLists holds
         * at least one entry. The Boolean result tells the caller whether the sub tool was opened.
         */
        @Keep
        @JvmStatic
        fun openIfEnabled(stateHandler: StateHandler): Boolean {
            val hasFeature = stateHandler.hasFeature(Feature.VIDEO_LIBRARY)
            if (hasFeature && stateHandler[UiConfigVideoLibrary::class].videoClipLists.size > 0) {
                val state = stateHandler[UiStateMenu::class]
                state.openSubTool(TOOL_ID)
                return true
            }
            return false
        }
    }

    /**
     * Each state object is looked up once, when the panel is constructed, and reused for the
     * panel's lifetime.
     */
    private val uiConfig: UiConfigVideoLibrary = stateHandler[UiConfigVideoLibrary::class]
    private val compositionUiConfig: UiConfigComposition = stateHandler[UiConfigComposition::class]
    private val menuState: UiStateMenu = stateHandler[UiStateMenu::class]
    internal val videoComposition = stateHandler[VideoCompositionSettings::class]
    private val uiStateVideoLibrary: UiStateVideoLibrary = stateHandler[UiStateVideoLibrary::class]

    /**
     * This view is nullable because findViewById returns null when the layout has no expandView
     * id. In that case the show animation animates the grid instead.
     */
    private var expandView: DraggableExpandView? = null
    private lateinit var videoListView: RecyclerView
    private lateinit var categoryListView: RecyclerView
    private lateinit var videoListAdapter: DataSourceListAdapter
    private lateinit var categoryListAdapter: DataSourceListAdapter

    /**
     * A null Intent is ignored whatever the result code, and a non-OK result does nothing. When
     * the picker returns several items, each URI is downloaded if needed, and any item that is not
     * detected as VIDEO is skipped without a message. Example: three picked items, one of them an
     * image, give two added parts.
     */
    private fun onAddVideoResult(resultCode: Int, data: Intent?) {
        when {
            data == null -> Unit
            resultCode == Activity.RESULT_OK -> {
                val videoSources = mutableListOf<VideoPart>()

                val clipData = data.clipData
                if (clipData != null) {
                    val count = clipData.itemCount

                    for (i in 0 until count) {
                        val item = clipData.getItemAt(i)
                        val source = item.uri?.let { DownloadUtils.downloadIfNeeded(stateHandler, it) }

                        if (source != null && SourceType.detectTypeSafe(source) === SourceType.VIDEO) {
                            videoSources.add(VideoPart(source))
                        }
                    }
                } else {
                    // A single returned URI is handled separately, so that a non-video or missing
                    // URI here shows a toast instead of being skipped silently.
                    val source = data.data?.let { DownloadUtils.downloadIfNeeded(stateHandler, it) }

                    if (source != null && SourceType.detectTypeSafe(source) === SourceType.VIDEO) {
                        videoSources.add(VideoPart(source))
                    } else {
                        Toast.makeText(PESDK.getAppContext(), ly.img.android.R.string.brivatix_unknown_source_from_gallery, Toast.LENGTH_LONG).show()
                    }
                }

                // Adding the parts and closing the panel run on the main thread. The panel closes
                // even when no video parts were collected.
                ThreadUtils.runOnMainThread {
                    for (part in videoSources) {
                        videoComposition.addCompositionPart(part)
                    }
                    close()
                }
            }
        }
    }

    override fun getLayoutResource() = LAYOUT

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)

        val videoLibraryList = uiConfig.videoClipLists
        videoLibraryList.addCallback(this)

        categoryListAdapter = DataSourceListAdapter()
        categoryListAdapter.setData(videoLibraryList)
        categoryListAdapter.setOnItemClickListener(this)
        categoryListView.adapter = categoryListAdapter

        videoListAdapter = DataSourceListAdapter()
        videoListAdapter.setOnItemClickListener(this)
        videoListView.adapter = videoListAdapter

        // The existing comment below covers the fallback. Because getOrNull is used, a stored
        // index that is out of range also falls back. Example: a stored index of 5 with three
        // entries selects the first VideoClipCategoryItem.
        val dataList = categoryListAdapter.data

        // Select the stored category, or the first category if there is none
        var target: DataSourceInterface? = dataList.getOrNull(uiStateVideoLibrary.selectedCategory)
        if (target == null) {
            target = dataList.find { it is VideoClipCategoryItem }
        }
        if (target != null) {
            // The click is replayed for the chosen category before the row is marked as selected,
            // so the clip grid is filled without a user tap.
            categoryListAdapter.dispatchOnItemClick(target)
            categoryListAdapter.setSelection(target)
        }
    }

    /**
     * The !! on the grid and option list makes a missing view id fail here, rather than later on
     * first lateinit access.
     */
    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)
        expandView = view.findViewById(R.id.expandView)
        videoListView = view.findViewById(R.id.grid)!!
        categoryListView = view.findViewById(ly.img.android.pesdk.ui.R.id.optionList)!!

    }

    /**
     * The callback is removed before super.onDetached, so that later list removals no longer post
     * work against this panel's views.
     */
    override fun onDetached() {
        uiConfig.videoClipLists.removeCallback(this)
        super.onDetached()
    }

    /**
     * The category list slides up from its full height and the clip area from half of its height,
     * while both fade in over 300 ms. Heights are read when this runs. Example: a 200 px category
     * list starts at translationY 200.
     */
    override fun createShowAnimator(panelView: View): Animator {
        val animatorSet = AnimatorSet()
        val expandView = expandView ?: videoListView

        animatorSet.playTogether(
            ObjectAnimator.ofFloat(categoryListView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(
                categoryListView,
                "translationY",
                categoryListView.height.toFloat(),
                0f
            ),
            ObjectAnimator.ofFloat(expandView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(expandView, "translationY", expandView.height / 2f, 0f)
        )

        animatorSet.addListener(
            SetHardwareAnimatedViews(categoryListView, expandView)
        )
        animatorSet.duration = 300
        return animatorSet
    }

    /**
     * On exit the whole panel fades out and moves down by the grid's height, not by the panel's
     * height.
     */
    override fun createExitAnimator(panelView: View): Animator {
        val animatorSet = AnimatorSet()

        animatorSet.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(
                panelView,
                "translationY",
                0f,
                videoListView.height.toFloat()
            )
        )
        animatorSet.addListener(
            SetHardwareAnimatedViews(
                panelView
            )
        )
        animatorSet.duration = 300

        return animatorSet
    }

    private fun onItemClickOpenExpandView() {
        expandView?.open()
    }

    override fun onItemClick(item: AbstractIdItem?) {
        when (item) {
            is VideoClipCategoryItem -> {
                // The adapter position is stored so that the removal callbacks can compare it with
                // removed indices.
                val index = categoryListAdapter.getPosition(item)
                uiStateVideoLibrary.selectedCategory = index
                // The grid is reset to the top before its data is replaced, so a new category
                // starts at its first clip.
                videoListView.scrollToPosition(0)
                videoListAdapter.setData(item.videoClipList)
                // Opening is posted to the view's queue, so it runs after the current click
                // handling and the data swap.
                expandView?.post(::onItemClickOpenExpandView)
            }
            is VideoClipItem -> {
                // Download (if needed) and add the clip on a sequenced worker thread
                object : ThreadUtils.SequencedThreadRunnable("LoadVideoClip" + null) {
                    @WorkerThread
                    override fun run() {
                        // The download and the format read may block, so they run off the main
                        // thread; the part is added and the panel closed on the main thread.
                        val videoPart = VideoPart(DownloadUtils.downloadIfNeeded(stateHandler, item.videoSource))
                        ThreadUtils.runOnMainThread {
                            videoComposition.addCompositionPart(videoPart)
                            close()
                        }
                    }
                }.invoke()
            }
            is VideoClipAddItem -> {
                addVideoAction()
            }
        }
    }

    /**
     * The configured intent is copied with the Intent copy constructor, so the added read-grant
     * flag does not change the stored config intent. The tool view's context must be a
     * BrivaTixContext, otherwise the cast throws. If no activity can handle the intent, a toast is
     * shown instead.
     */
    fun addVideoAction() {
        val cameraActivity = (toolView.context as BrivaTixContext).activity
        val openCameraIntent = Intent(compositionUiConfig.addVideoIntent)
        openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            cameraActivity.getActivityResult(openCameraIntent) { resultCode, data ->
                onAddVideoResult(resultCode, data)
            }
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(PESDK.getAppContext(), ly.img.android.R.string.brivatix_no_gallery_found, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The panel cannot be cancelled. close leaves it through the accept path of the menu state.
     */
    override fun isCancelable() = false
    fun close() {
        menuState.notifyAcceptClicked()
    }

    /**
     * No settings classes are listed for history.
     */
    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf()
    final override fun feature() = Feature.VIDEO_LIBRARY

    /**
     * Additions do not change the stored category index.
     */
    override fun listItemAdded(data: List<*>, position: Int) = Unit
    /**
     * The check is deferred by 100 ms on the grid view's queue. Example: categories A, B, C with B
     * selected at index 1; when B is removed, the click is replayed at index 1, which now holds C.
     */
    override fun listItemRemoved(data: List<*>, position: Int) {
        videoListView.postDelayed({ onListItemRemoved(position) }, 100)
    }

    private fun onListItemRemoved(position: Int) {
        if (uiStateVideoLibrary.selectedCategory == position) {
            categoryListAdapter.dispatchOnItemClick(position)
            categoryListAdapter.setSelection(position)
        }
    }

    /**
     * Changes, pre-removal notices and invalidation are ignored by this panel.
     */
    override fun listItemChanged(data: List<*>, position: Int) = Unit
    override fun listItemsAdded(data: List<*>, start: Int, count: Int) = Unit
    override fun beforeListItemsRemoved(data: List<*>, start: Int, count: Int) = Unit
    override fun beforeListItemRemoved(data: List<*>, position: Int) = Unit
    override fun listInvalid(data: List<*>) = Unit

    /**
     * start is inclusive and end is exclusive, matching the until check below. Example: start 2,
     * end 4 and selection 3 replays index 3, while selection 4 is left alone.
     */
    override fun listItemsRemoved(data: List<*>, start: Int, end: Int) {
        videoListView.postDelayed({ onListItemsRemoved(start, end) }, 100)
    }

    private fun onListItemsRemoved(start: Int, end: Int) {
        val active = uiStateVideoLibrary.selectedCategory
        if (active in start until end) {
            categoryListAdapter.dispatchOnItemClick(uiStateVideoLibrary.selectedCategory)
            categoryListAdapter.setSelection(uiStateVideoLibrary.selectedCategory)
        }
    }
}
