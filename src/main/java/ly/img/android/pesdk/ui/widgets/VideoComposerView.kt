/*
 * Shows the video composition as a horizontal, reorderable strip of thumbnails, with an optional
 * add tile that imports more clips. On attach, a DelegateWrapperList wraps the composition's part
 * list into a fresh DataSourceListAdapter. The same adapter drives item clicks, the drag-and-drop
 * TouchCallback and the refresh after clips are imported. Dragging only animates the list while
 * the finger moves; the part order in VideoCompositionSettings changes once, when the drop ends.
 * New clips come from the library panel when it is available and otherwise from a system pick
 * intent.
 */
package ly.img.android.pesdk.ui.widgets

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.DragEvent
import android.view.View
import android.widget.Toast

import androidx.annotation.Keep
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import java.lang.reflect.InvocationTargetException

import ly.img.android.PESDK
import ly.img.android.R
import ly.img.android.pesdk.backend.model.state.LoadState.SourceType
import ly.img.android.pesdk.backend.model.CompositionPart
import ly.img.android.pesdk.backend.model.DelegateWrapperList
import ly.img.android.pesdk.backend.model.VideoPart
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.BrivaTixContext
import ly.img.android.pesdk.ui.adapter.DataSourceInterface
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.VideoLibraryToolPanel
import ly.img.android.pesdk.ui.panels.item.AbstractItem
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder
import ly.img.android.pesdk.utils.DownloadUtils
import ly.img.android.pesdk.utils.SingletonReference
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * Relies on the inherited stateHandler being ready before any of the lazy state models below are
 * first read.
 */
class VideoComposerView @Keep @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : HorizontalListView(context, attrs, defStyleAttr) {
  private val uiConfig: UiConfigComposition by lazy { stateHandler.getStateModel(UiConfigComposition::class.java) }

  private val menuState: UiStateMenu by lazy { stateHandler.getStateModel(UiStateMenu::class.java) }
  private val videoState: VideoState by lazy { stateHandler.getStateModel(VideoState::class.java) }

  private val videoCompositionSettings: VideoCompositionSettings by lazy {
    stateHandler.getStateModel(VideoCompositionSettings::class.java)
  }

  /**
   * Replaced on every setListAdapter call, so the touch callback and the import code always see
   * the adapter currently shown.
   */
  private var listAdapter = DataSourceListAdapter()

  private fun setListAdapter(list: List<DataSourceInterface>) {
    listAdapter = DataSourceListAdapter().also {
      it.setData(list)
    }
    adapter = listAdapter
    // Tapping the add tile starts an import. Tapping a clip makes it the selected part and opens
    // the trim tool for it.
    listAdapter.setOnItemClickListener { dsi ->
      when (dsi) {
        is VideoAddItem -> {
          addVideoAction()
        }
        is VideoItem -> {
          videoState.selectedPart = dsi.video
          menuState.openSubTool("brivatix_tool_composition_trim")
        }
      }
    }
  }

  override fun onAttachedToUI(handler: StateHandler?) {
    super.onAttachedToUI(handler)
    // The !! throws if attach is called without a handler. The flag is read once here, so changing
    // it later does not rebuild the list.
    val allowAddVideoClips = handler!![UiConfigComposition::class].allowAddVideoClips
    // Deferred with post, so the adapter and the touch helper are set up after the current UI
    // message is handled.
    post {
      val list = DelegateWrapperList(
        videoCompositionSettings.videos,
        if (allowAddVideoClips) { _: Int -> VideoAddItem() } else null,
        if (allowAddVideoClips) 1 else 0,
        ::VideoItem
      )
      setListAdapter(list)
      // The lazy factory already attaches the helper to this view. ItemTouchHelper ignores a
      // second attach to the same RecyclerView.
      itemTouchHelper.value.attachToRecyclerView(this)
      itemAnimator = DefaultItemAnimator()
    }
  }

  override fun onDetachedFromUI(handler: StateHandler?) {
    super.onDetachedFromUI(handler)
    // Passes a block that detaches the helper from this view, and the click listener is then
    // cleared so the adapter holds no callback into this view.
    itemTouchHelper.destroy {
      it.attachToRecyclerView(null)
    }
    listAdapter.setOnItemClickListener(null)
  }

  override fun onDragEvent(event: DragEvent): Boolean {
    return super.onDragEvent(event)
  }

  /**
   * Created on first access and attached to this list straight away.
   */
  private var itemTouchHelper = SingletonReference<ItemTouchHelper> {
    ItemTouchHelper(TouchCallback()).apply {
      attachToRecyclerView(this@VideoComposerView)
    }
  }

  /**
   * Add tile: never selectable, and it uses the same view holder type as the clips.
   */
  @Keep
  class VideoAddItem : AbstractItem("Video1") {
    override fun isSelectable(): Boolean = false
    override fun getLayout(): Int = ly.img.android.pesdk.ui.video_composition.R.layout.brivatix_list_item_video_add

    /**
     * Every VideoAddItem equals every other one, and the constant hash code keeps hashing
     * consistent with that.
     */
    override fun equals(other: Any?): Boolean = VideoAddItem::class == other?.let { it::class }
    override fun hashCode(): Int = 0
    override fun getViewHolderClass(): Class<VideoItemViewHolder> = VideoItemViewHolder::class.java

    companion object {
      @JvmField
      val CREATOR = object : Parcelable.Creator<VideoAddItem> {
        // Reads nothing from the parcel and just builds a new tile.
        override fun createFromParcel(praSource: Parcel) = VideoAddItem()
        override fun newArray(size: Int) = arrayOfNulls<VideoAddItem>(size)
      }
    }
  }

  /**
   * Wraps one CompositionPart and takes its thumbnail from the part's video source.
   */
  @Keep
  class VideoItem(val video: CompositionPart) : AbstractItem(
    null,
    video.videoSource.getThumbnailImageSource()
  ) {

    override fun hashCode(): Int {
      return super.hashCode()
    }

    override fun isSelectable(): Boolean = true
    override fun getLayout(): Int = ly.img.android.pesdk.ui.video_composition.R.layout.brivatix_list_item_video_thump

    override fun toString(): String {
      // Falls back to "unknown" when the item has no name.
      return name ?: "unknown"
    }

    /**
     * Identity equality, so two items wrapping the same part are still different items.
     */
    override fun equals(other: Any?): Boolean = this === other
    override fun getViewHolderClass(): Class<VideoItemViewHolder> = VideoItemViewHolder::class.java

    companion object {
      @JvmField
      val CREATOR = object : Parcelable.Creator<VideoItem> {
        override fun createFromParcel(praSource: Parcel): VideoItem {
          TODO()
        }

        override fun newArray(size: Int) = arrayOfNulls<VideoItem>(size)
      }
    }
  }

  /**
   * Keeps the bound item so the touch callback can get from a view holder to its CompositionPart.
   */
  @Keep
  class VideoItemViewHolder(view: View) : DefaultViewHolder(view) {
    var data: VideoItem? = null

    override fun bindData(item: AbstractItem?) {
      super.bindData(item)
      // Left null when the bound item is not a VideoItem, for example the add tile.
      data = item as? VideoItem
    }
  }

  /**
   * The library panel gets the first chance to handle the import. The pick intent is only sent
   * when that panel reports it did not open.
   */
  @SuppressLint("NotifyDataSetChanged")
  fun addVideoAction() {
    if (!tryToOpenLibrary()) {
      // Throws ClassCastException if the context is not an BrivaTixContext.
      val activity = (context as BrivaTixContext).activity
      val selectIntent = Intent(uiConfig.addVideoIntent)
      // Grants read access to the URIs the picker returns.
      selectIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
      try {
        activity.getActivityResult(selectIntent) { resultCode, data ->
          if (data == null) {
            return@getActivityResult
          }

          when (resultCode) {
            -1 -> {
              val list = mutableListOf<VideoPart>()
              val clipData = data.clipData
              // Multi-select results come as clipData. Each URI is downloaded if needed, and
              // non-video entries are dropped without a message.
              if (clipData != null) {
                for (index in 0 until clipData.itemCount) {
                  val item = clipData.getItemAt(index)
                  val sourceUri = item.uri?.let { DownloadUtils.downloadIfNeeded(stateHandler, it) }
                  if (sourceUri != null && SourceType.detectTypeSafe(sourceUri) == SourceType.VIDEO) {
                    list.add(VideoPart(sourceUri))
                  }
                }
              } else {
                val sourceUri = data.data?.let { DownloadUtils.downloadIfNeeded(stateHandler, it) }
                // A single URI that cannot be resolved or is not a video shows a toast, and then
                // an empty list is applied.
                if (sourceUri != null && SourceType.detectTypeSafe(sourceUri) == SourceType.VIDEO) {
                  list.add(VideoPart(sourceUri))
                } else {
                  Toast.makeText(PESDK.getAppContext(), R.string.brivatix_unknown_source_from_gallery, Toast.LENGTH_LONG).show()
                }
              }

              // Parts are appended in pick order on the main thread, then the adapter revalidates
              // its wrapped data and redraws.
              ThreadUtils.syncWithMainThread {
                list.forEach {
                  videoCompositionSettings.addCompositionPart(it)
                }
                listAdapter.revalidateData()
                listAdapter.notifyDataSetChanged()
              }
            }
          }
        }
      } catch (notFound: ActivityNotFoundException) {
        // No app can handle the pick intent.
        Toast.makeText(PESDK.getAppContext(), R.string.brivatix_no_gallery_found, Toast.LENGTH_LONG).show()
      }
    }
  }

  /**
   * Drags in all horizontal directions. The swipe directions are 0, so items cannot be swiped
   * away.
   */
  @Keep
  inner class TouchCallback : ItemTouchHelper.SimpleCallback(ItemTouchHelper.RIGHT or ItemTouchHelper.LEFT or ItemTouchHelper.START or ItemTouchHelper.END, 0) {
    /**
     * Last position reached during the current drag, and the marker that a move actually happened.
     */
    private var latestTarget: RecyclerView.ViewHolder? = null

    // Applies the finished drag to the composition once the item is dropped.
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
      super.clearView(recyclerView, viewHolder)
      // A drop with no accepted move leaves the composition unchanged.
      val latestTarget = latestTarget ?: return
      val thisPosition = viewHolder.adapterPosition
      // Example: with itemCount 5, only drops at positions 0 to 3 are applied.
      if (thisPosition <= listAdapter.itemCount - 2) {
        val targetItem = unwrapViewHolder(viewHolder) as? VideoItemViewHolder
        val latestTargetViewHolder = unwrapViewHolder(latestTarget) as? VideoItemViewHolder

        if (targetItem != null && latestTargetViewHolder != null) {
          videoCompositionSettings.apply {
            // Moves the dragged part to the position where it was dropped, while holding the
            // part-list read lock, then rebinds the whole list.
            acquirePartListReadLock()
            try {
              val videos = videos
              val compositionPart = targetItem.data?.video
              if (compositionPart != null) {
                moveCompositionParts(compositionPart, thisPosition)
                listAdapter.notifyDataSetChanged()
              }
            } finally {
              releasePartListReadLock()
            }
          }
        }
      }

      // Cleared after every drop so the next drag starts without a target.
      this.latestTarget = null
    }

    override fun getDragDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        if (viewHolder.adapterPosition > listAdapter.itemCount - 2) {
          0
        } else {
          super.getDragDirs(recyclerView, viewHolder)
        }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
      val thisPosition = viewHolder.adapterPosition
      val targetPosition = target.adapterPosition
      val lastValidPosition = listAdapter.itemCount - 2
      // Both ends must be within the first itemCount - 1 rows and must be clip holders. This stops
      // anything from being moved onto or past the last row.
      if (thisPosition <= lastValidPosition && targetPosition <= lastValidPosition) {
        val targetItem = unwrapViewHolder(viewHolder) as? VideoItemViewHolder
        val latestTargetViewHolder = unwrapViewHolder(target) as? VideoItemViewHolder

        if (targetItem != null && latestTargetViewHolder != null) {
          latestTarget = target
          // Only moves the rows on screen. The composition is updated later in clearView.
          listAdapter.notifyItemMoved(thisPosition, targetPosition)
          return true
        }
      }
      // A refused move cancels the pending long press.
      cancelLongPress()
      return false
    }

    fun startDrag(viewHolder: RecyclerView.ViewHolder) {
      latestTarget = null
    }

    override fun interpolateOutOfBoundsScroll(recyclerView: RecyclerView, viewSize: Int, viewSizeOutOfBounds: Int, totalSize: Int, msSinceStartScroll: Long): Int {
      // Auto-scroll speed is one tenth of the overflow. For example, dragging 50 px past the edge
      // scrolls 5 px per step.
      return viewSizeOutOfBounds / 10
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }
  }

  // Opens the video library panel through reflection; returns false when it is not available.
  fun tryToOpenLibrary(): Boolean {
    return try {
      val handler = (context as BrivaTixContext).stateHandler
      // Calls the static openIfEnabled with the handler and uses its Boolean result.
      VideoLibraryToolPanel::class.java
        .getDeclaredMethod("openIfEnabled", StateHandler::class.java)
        .invoke(null, handler) as Boolean
    } catch (e: Throwable) {
      // A missing panel class or method, a denied access, or an exception thrown inside
      // openIfEnabled means false. Any other throwable, such as a failed context cast, is
      // rethrown.
      when (e) {
        is NoClassDefFoundError,
        is ClassNotFoundException,
        is NoSuchMethodException,
        is IllegalAccessException,
        is InvocationTargetException
        -> false
        else -> throw e
      }
    }
  }
}
