/*
 * Shows a RecyclerView list that mixes categories and tracks, and passes each tap, download action
 * and seek gesture to an ActionCallback. DiffUtil compares rows, and one of three row layouts is
 * chosen from the item's type. Every holder stores its current item in containerView.tag during
 * bind, and the listeners it attached once at creation read the item from there. Local track rows
 * are checked in the background each time they bind while idle, and the row is dimmed when the
 * check fails. A pending check is cancelled when the row is rebound or recycled.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.data.BrowserTrackData
import com.fenriro.sdk.audiobrowser.databinding.ItemCategoryBinding
import com.fenriro.sdk.audiobrowser.databinding.ItemSubcategoryBinding
import com.fenriro.sdk.audiobrowser.databinding.ItemTrackBinding
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.layoutInflater
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Takes whole lists through ListAdapter.submitList; minTrackDurationMs is passed to the validator
 * for local tracks.
 */
class AudioBrowserAdapter(
    val imageLoader: ImageLoader,
    private val actionCallback: ActionCallback,
    private val durationFormatter: DurationFormatter,
    private val trackDataValidator: TrackDataValidator,
    private val minTrackDurationMs: Long,
) : ListAdapter<BrowserTrackData, AbstractViewHolder<*>>(DIFF_CALLBACK) {

    /**
     * The seek bar calls onStartCurrentTrackPositionChange when a touch begins, then
     * onCurrentTrackPositionChanged for each user move, then onStopCurrentTrackPositionChange.
     */
    interface ActionCallback {
        fun onOpenCategory(category: BrowserTrackData.Category)

        fun onTrackSelected(track: BrowserTrackData.Track)

        fun onStartDownloading(track: BrowserTrackData.Track)

        fun onCancelDownloading(track: BrowserTrackData.Track)

        fun onTogglePlayback(track: BrowserTrackData.Track)

        fun onStartCurrentTrackPositionChange()

        fun onStopCurrentTrackPositionChange()

        fun onCurrentTrackPositionChanged(position: Long)
    }

    companion object {
        private const val VIEW_TYPE_TRACK = 1
        private const val VIEW_TYPE_CATEGORY = 2
        private const val VIEW_TYPE_SUB_CATEGORY = 3

        /**
         * Applied to trackItemParentView; a track that fails validation is drawn at 40% opacity.
         */
        private const val INVALID_TRACK_ALPHA = 0.4f
        private const val VALID_TRACK_ALPHA = 1.0f

        /**
         * Tracks are the same row when their ids match and categories when their category ids
         * match; a row is redrawn when any of its fields changed.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<BrowserTrackData>() {
            // A track and a category are never the same row, so switching an item's kind makes
            // DiffUtil remove one row and insert another.
            override fun areItemsTheSame(oldItem: BrowserTrackData, newItem: BrowserTrackData): Boolean =
                when {
                    oldItem is BrowserTrackData.Track && newItem is BrowserTrackData.Track ->
                        oldItem.durationTrackData.id == newItem.durationTrackData.id
                    oldItem is BrowserTrackData.Category && newItem is BrowserTrackData.Category ->
                        oldItem.trackCategory.id == newItem.trackCategory.id
                    else -> false
                }

            // Uses equals, so a row is rebound only when equals reports a difference, such as a
            // change to isPlaying or isDownloading.
            override fun areContentsTheSame(oldItem: BrowserTrackData, newItem: BrowserTrackData): Boolean =
                oldItem == newItem
        }
    }

    init {
        // Stable ids come from getItemId below and let RecyclerView match views to items across
        // data changes.
        setHasStableIds(true)
    }

    /**
     * The id is the item's Int hashCode widened to Long, so it depends on every field that
     * hashCode covers, not only the track or category id.
     */
    override fun getItemId(position: Int): Long = currentList[position].hashCode().toLong()

    /**
     * A category with hasSubCategories = true gets VIEW_TYPE_CATEGORY (2); one without
     * sub-categories gets VIEW_TYPE_SUB_CATEGORY (3) and the subcategory layout.
     */
    override fun getItemViewType(position: Int): Int =
        when (val data = currentList[position]) {
            is BrowserTrackData.Category ->
                if (data.trackCategory.hasSubCategories) VIEW_TYPE_CATEGORY else VIEW_TYPE_SUB_CATEGORY
            is BrowserTrackData.Track -> VIEW_TYPE_TRACK
        }

    override fun onBindViewHolder(holder: AbstractViewHolder<*>, position: Int) {
        // The unchecked cast holds because getItemViewType picked this holder's class from the
        // same item's subtype.
        val data = currentList[position]
        (holder as AbstractViewHolder<BrowserTrackData>).onBind(data)
    }

    /**
     * viewType is always one of the values returned by getItemViewType; any other value throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<*> {
        with (parent) {
            context.layoutInflater
            return when (viewType) {
                VIEW_TYPE_TRACK -> TrackViewHolder(
                    ItemTrackBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                )
                VIEW_TYPE_CATEGORY -> CategoryViewHolder(
                    ItemCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                )
                VIEW_TYPE_SUB_CATEGORY -> SubcategoryViewHolder(
                    ItemSubcategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                )
                else -> throw IllegalArgumentException("Unknown viewType")
            }
        }
    }

    /**
     * Cancels a pending validation so its result cannot change a view that is about to show
     * another track.
     */
    override fun onViewRecycled(holder: AbstractViewHolder<*>) {
        super.onViewRecycled(holder)
        if (holder is TrackViewHolder) {
            holder.onViewRecycled()
        }
    }

    /**
     * Row for a category that has sub-categories; tapping it opens the category.
     */
    inner class CategoryViewHolder(
        val binding: ItemCategoryBinding,
    ) : AbstractViewHolder<BrowserTrackData.Category>(binding.root) {

        init {
            // The listener is attached once per holder and reads the item from the tag, so it
            // always acts on the most recently bound category; before the first bind the tag is
            // null and the tap is ignored.
            containerView.setOneFirePerIntervalClickListener {
                val item = containerView.tag as? BrowserTrackData.Category ?: return@setOneFirePerIntervalClickListener
                actionCallback.onOpenCategory(item)
            }
        }

        override fun onBind(data: BrowserTrackData.Category) {
            containerView.tag = data
            // The placeholder drawable is shown while the image loads or if there is no image.
            imageLoader.loadImage(binding.categoryImageView, data.trackCategory.imageUri, R.drawable.ic_category_placeholder)
            binding.categoryName.text = data.trackCategory.title
        }
    }

    /**
     * Binds in the same way as CategoryViewHolder but inflates the subcategory layout, for
     * categories with no sub-categories.
     */
    inner class SubcategoryViewHolder(
        val binding: ItemSubcategoryBinding,
    ) : AbstractViewHolder<BrowserTrackData.Category>(binding.root){

        init {
            containerView.setOneFirePerIntervalClickListener {
                val item = containerView.tag as? BrowserTrackData.Category ?: return@setOneFirePerIntervalClickListener
                actionCallback.onOpenCategory(item)
            }
        }

        override fun onBind(data: BrowserTrackData.Category) {
            containerView.tag = data
            imageLoader.loadImage(binding.categoryImageView, data.trackCategory.imageUri, R.drawable.ic_category_placeholder)
            binding.categoryName.text = data.trackCategory.title
        }
    }

    /**
     * Row for one track, with play toggle, use or download button, cancel button and a seek bar
     * shown while playing.
     */
    inner class TrackViewHolder(
        val binding: ItemTrackBinding,
    ) : AbstractViewHolder<BrowserTrackData.Track>(binding.root) {
        /**
         * Holds the coroutine scope of the running validation for the bound track; null when no
         * check is pending.
         */
        private var trackValidationScope: CoroutineScope? = null

        init {
            setListeners()
        }

        /**
         * The order matters: the tag and texts are set first, the row is reset to valid, then any
         * check from the previous item is cancelled before a new one may start.
         */
        override fun onBind(data: BrowserTrackData.Track) {
            containerView.isActivated = data.isPlaying
            binding.trackSeekBar.visibility = if (data.isPlaying) View.VISIBLE else View.GONE
            // Both max and progress are in milliseconds truncated to Int; a track of 180000 ms
            // gives max 180000.
            binding.trackSeekBar.max = data.durationTrackData.durationMs.toInt()
            setTrackDataSource(data)
            // Resets the row in case this reused holder last showed an invalid track.
            changeValidState(valid = true)
            changeActiveState(active = data.isPlaying)
            changeDownloadingState(downloading = data.isDownloading)

            onViewRecycled()
            // Playing or downloading tracks are not checked, so they stay in the valid state.
            if (!data.isDownloading && !data.isPlaying) {
                performTrackValidation(data.durationTrackData)
            }
        }

        /**
         * Called from the adapter's onViewRecycled and from onBind; calling it when nothing is
         * pending does nothing.
         */
        fun onViewRecycled() {
            trackValidationScope?.cancel()
            trackValidationScope = null
        }

        /**
         * progress must be in milliseconds, the same unit as the max set in onBind.
         */
        fun updatePlayingProgress(progress: Long) {
            binding.trackSeekBar.progress = progress.toInt()
        }

        private fun changeActiveState(active: Boolean) {
            containerView.isActivated = active
            binding.trackSeekBar.visibility = if (active) View.VISIBLE else View.GONE
        }

        private fun changeDownloadingState(downloading: Boolean) {
            binding.trackUseBtn.visibility = if (downloading) View.GONE else View.VISIBLE
            binding.trackDownloadingCancelButton.visibility = if (downloading) View.VISIBLE else View.GONE
            binding.trackDownloadingAnimationView.visibility = if (downloading) View.VISIBLE else View.GONE
        }

        /**
         * When invalid, the duration text and use button are hidden, the error image is shown and
         * the row is dimmed.
         */
        internal fun changeValidState(valid: Boolean) {
            binding.trackDuration.visibility = if (valid) View.VISIBLE else View.GONE
            binding.trackErrorImage.visibility = if (valid) View.GONE else View.VISIBLE
            binding.trackUseBtn.visibility = if (valid) View.VISIBLE else View.GONE
            binding.trackItemParentView.alpha = if (valid) VALID_TRACK_ALPHA else INVALID_TRACK_ALPHA
        }

        /**
         * The validator runs on the IO dispatcher and the result is applied on the main thread. A
         * non-local track skips the validator through the short-circuit || and counts as valid. A
         * local track is valid only when the result is ACCEPTABLE.
         */
        private fun performTrackValidation(data: DurationTrackData) {
            trackValidationScope?.cancel()
            // The scope is bound to no lifecycle, so only cancellation through onViewRecycled
            // stops it.
            trackValidationScope = CoroutineScope(Dispatchers.Main).also { scope ->
                scope.launch {
                    val isValid = withContext(Dispatchers.IO) {
                        data.source != TrackSource.LOCAL ||
                            trackDataValidator.validateByUri(
                                data.uri,
                                minTrackDurationMs,
                            ) == TrackDataValidationResult.ACCEPTABLE
                    }
                    changeValidState(isValid)
                }
            }
        }

        private fun setListeners() {
            binding.trackUseBtn.setOneFirePerIntervalClickListener {
                val item = containerView.tag as? BrowserTrackData.Track ?: return@setOneFirePerIntervalClickListener
                // LOCAL selects the track, REMOTE starts its download, and any other source does
                // nothing.
                when (item.durationTrackData.source) {
                    TrackSource.LOCAL -> actionCallback.onTrackSelected(item)
                    TrackSource.REMOTE -> actionCallback.onStartDownloading(item)
                    else -> {}
                }
            }

            containerView.setOneFirePerIntervalClickListener {
                val item = containerView.tag as? BrowserTrackData.Track ?: return@setOneFirePerIntervalClickListener
                actionCallback.onTogglePlayback(item)
            }

            binding.trackSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Only user drags are forwarded, so progress set through updatePlayingProgress is
                // not sent back to the callback.
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        actionCallback.onCurrentTrackPositionChanged(progress.toLong())
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    actionCallback.onStartCurrentTrackPositionChange()
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    actionCallback.onStopCurrentTrackPositionChange()
                }
            })

            binding.trackDownloadingCancelButton.setOneFirePerIntervalClickListener {
                val item = containerView.tag as? BrowserTrackData.Track ?: return@setOneFirePerIntervalClickListener
                actionCallback.onCancelDownloading(item)
            }
        }

        /**
         * The tag set here is what every click listener on this holder reads; the use button's tag
         * holds the DurationTrackData.
         */
        private fun setTrackDataSource(track: BrowserTrackData.Track) {
            containerView.tag = track
            binding.trackUseBtn.tag = track.durationTrackData
            binding.trackName.text = track.durationTrackData.title
            // The duration is formatted from durationMs by the injected DurationFormatter.
            binding.trackDuration.text = durationFormatter.format(track.durationTrackData.durationMs)
        }
    }
}
