/*
 * Displays music library tracks in a RecyclerView, optionally followed by one extra row that shows
 * a load-more button or a progress bar. Tracks arrive through ListAdapter's submitted list and are
 * diffed by TrackCategoryItemDiffCallback. A change in a track's playing flag produces a payload,
 * so that row is rebound and its button strip slides with a short animation. The trailing row is
 * not part of the list: placeholderState decides whether it exists, and its setter notifies an
 * insert, removal or change at index currentList.size. Row taps go to TrackCallback, and the
 * load-more button calls onLoadMore.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData
import com.fenriro.sdk.audiobrowser.databinding.ItemMusicLibraryLoadMoreBinding
import com.fenriro.sdk.audiobrowser.databinding.ItemMusicLibraryTrackBinding
import com.fenriro.sdk.audiobrowser.ext.buildScaledPreviewUri
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener

/**
 * Flags fixed at construction shape the rows: useBrandedColors swaps colors and icons in
 * onCreateViewHolder, and useGridLayoutManager makes rows full-span. supportsFavorite is read on
 * each bind, so changing it affects only rows bound afterwards.
 */
class TracksAdapter(
    private val imageLoader: ImageLoader,
    private val actionCallback: MusicLibraryActionCallback? = null,
    private val trackCallback: TrackCallback,
    private val durationFormatter: DurationFormatter,
    var supportsFavorite: Boolean,
    private var showLoadMoreButton: Boolean = false,
    private val useGridLayoutManager: Boolean = false,
    private val useBrandedColors: Boolean = true,
    private val onLoadMore: () -> Unit = {},
    private val onListUpdated: () -> Unit = {}
) : ListAdapter<MusicLibraryData.Track, RecyclerView.ViewHolder>(TrackCategoryItemDiffCallback()) {

    companion object {
        private const val COVER_SIZE = 128
        private const val LOADING_COVER_TIMEOUT_MS = 8_000
        /**
         * View type 0 marks every index below currentList.size; 1 marks the single trailing
         * placeholder row.
         */
        private const val VIEW_TYPE_TRACK = 0
        private const val VIEW_TYPE_LOAD_MORE = 1
    }

    // Decides whether a trailing row exists. The setter compares old and new state through
    // displayLoadStateAsItem before storing the value, so it can tell RecyclerView what happened
    // at index currentList.size: with 5 tracks, Idle to Loading inserts at 5, Loading to Idle
    // removes at 5, and LoadMore to Loading changes 5.
    var placeholderState: MusicLibraryViewModel.MusicLibraryPlaceholderState =
        MusicLibraryViewModel.MusicLibraryPlaceholderState.Idle
        set(value) {
            // Setting the same state again does nothing, so repeated emissions cause no extra
            // notifications.
            if (field != value) {
                val wasDisplayedAsItem = displayLoadStateAsItem(field)
                val isDisplayedAsItem = displayLoadStateAsItem(value)
                if (wasDisplayedAsItem && !isDisplayedAsItem) {
                    notifyItemRemoved(currentList.size)
                } else if (isDisplayedAsItem && !wasDisplayedAsItem) {
                    notifyItemInserted(currentList.size)
                } else if (wasDisplayedAsItem && isDisplayedAsItem) {
                    // The row stays but must show the other state; the holder rereads
                    // placeholderState when RecyclerView rebinds it on a later layout pass, after
                    // field has been updated below, and this row does not inspect the payload.
                    notifyItemChanged(currentList.size, true)
                }

                field = value
            }
        }

    // Only LoadMore and Loading occupy a row; any other state, such as Idle or LoadingFirstData,
    // adds nothing after the tracks.
    private fun displayLoadStateAsItem(loadState: MusicLibraryViewModel.MusicLibraryPlaceholderState) =
        loadState is MusicLibraryViewModel.MusicLibraryPlaceholderState.LoadMore || loadState is MusicLibraryViewModel.MusicLibraryPlaceholderState.Loading

    // Builds a scaled preview URI from the possibly null url and hands it to imageLoader with the
    // default track drawable as placeholder, the given corner radius in pixels and an 8-second
    // timeout.
    private fun loadTrackCover(view: ImageView, url: String?, rounding: Int) {
        val coverUrl = url.buildScaledPreviewUri(COVER_SIZE)

        imageLoader.loadImage(
            view = view,
            uri = coverUrl,
            placeholderRes = R.drawable.ic_music_library_track_default,
            cornerRadiusPx = rounding,
            timeoutMs = LOADING_COVER_TIMEOUT_MS
        )
    }

    // Reattached on every bind because each lambda captures one specific track; a recycled holder
    // would otherwise report the track it showed before.
    private fun setListeners(binding: ItemMusicLibraryTrackBinding, track: MusicLibraryData.Track) {
        binding.trackTapArea.setOneFirePerIntervalClickListener {
            trackCallback.onTogglePlayback(track)
        }
        binding.trackAccept.setOneFirePerIntervalClickListener {
            trackCallback.onTrackSelected(track)
        }
        binding.trackCancel.setOneFirePerIntervalClickListener {
            trackCallback.onTrackCanceled(track)
        }
        binding.trackBookmark.setOneFirePerIntervalClickListener {
            trackCallback.onBookmarkTap(track)
        }
    }

    // The load-more row follows the tracks while the load state takes up a row (see the
    // placeholderState setter, which notifies its insertion and removal). So 5 tracks give
    // itemCount 6 while loading more, and only position 5 gets VIEW_TYPE_LOAD_MORE.
    override fun getItemCount(): Int = if (displayLoadStateAsItem(placeholderState)) {
        currentList.size + 1
    } else {
        currentList.size
    }

    // Any position at or past currentList.size is the placeholder row; getItemCount lets at most
    // one such position exist.
    override fun getItemViewType(position: Int): Int =
        if (position < currentList.size) VIEW_TYPE_TRACK else VIEW_TYPE_LOAD_MORE

    fun showLoadMoreButton(showLoadMoreButton: Boolean) {
        this.showLoadMoreButton = showLoadMoreButton
    }

    // Binding is done in the overload that receives payloads
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    }

    // Does all binding. When useGridLayoutManager is set, the item's layout params must be
    // StaggeredGridLayoutManager.LayoutParams, and every row, the placeholder included, spans all
    // columns.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (useGridLayoutManager) {
            (holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan = true
        }
        when (holder) {
            is TrackViewHolder -> {
                // A TrackViewHolder is bound only at positions below currentList.size, so getItem
                // has an element here.
                val gridItem = getItem(position)
                // A non-empty payload comes only from getChangePayload, when isPlaying flipped.
                // That path rebinds the row and then animates the buttons.
                if (payloads.isEmpty()) {
                    holder.onBind(gridItem)
                } else {
                    // onBind first puts every view into its final state, then onBindPlayingState
                    // restarts the translation from the opposite side so the change is animated
                    // instead of jumping.
                    holder.onBind(gridItem)
                    holder.onBindPlayingState(gridItem)
                }
            }

            is ReposLoadStateViewHolder -> holder.bind(placeholderState)
        }

    }

    // View type 0 builds a track row and any other type builds the placeholder row. With
    // useBrandedColors false, track rows get neutral progress colors and alternate accept and
    // cancel icons, and the placeholder gets a dark text and indicator color; these are applied
    // once per created holder, not per bind.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_TRACK -> {
                val binding = ItemMusicLibraryTrackBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                if (!useBrandedColors) {
                    binding.trackProgress.trackColor = parent.resources.getColor(R.color.white50)
                    binding.trackProgress.setIndicatorColor(parent.resources.getColor(R.color.white))
                    binding.trackAccept.setImageDrawable(parent.resources.getDrawable(R.drawable.ic_soundstripe_accept))
                    binding.trackCancel.setImageDrawable(parent.resources.getDrawable(R.drawable.ic_soundstripe_cancel_download))
                }
                TrackViewHolder(binding)
            }

            else -> {
                val binding = ItemMusicLibraryLoadMoreBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                if (!useBrandedColors) {
                    binding.loadMore.setTextColor(parent.resources.getColor(R.color.soundstripeDark))
                    binding.progressBar.setIndicatorColor(parent.resources.getColor(R.color.soundstripeDark))
                }
                ReposLoadStateViewHolder(binding, onLoadMore)
            }
        }
    }

    // Runs after a submitted list has been committed, so onListUpdated sees the new currentList.
    override fun onCurrentListChanged(
        previousList: MutableList<MusicLibraryData.Track>,
        currentList: MutableList<MusicLibraryData.Track>
    ) {
        super.onCurrentListChanged(previousList, currentList)
        onListUpdated()
    }

    // Keeps one animator per holder so a later bind or state change can cancel a slide still
    // running on this recycled row.
    inner class TrackViewHolder(
        private val binding: ItemMusicLibraryTrackBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        private var translationAnimator: ValueAnimator? = null

        fun onBind(data: MusicLibraryData.Track) {
            // Cancels a slide from a previous bind; left running, its update listener would keep
            // overwriting the translations set below.
            translationAnimator?.cancel()
            val res = binding.root.resources
            // The bookmark is hidden when favorites are unsupported, yet its selected state still
            // follows isFavorite.
            val showBookmark = supportsFavorite
            binding.trackBookmark.isVisible = showBookmark

            binding.title.text = data.trackData.title
            binding.subtitle.text = data.trackData.subtitle
            binding.trackLength.text = durationFormatter.format(data.trackData.durationMs)
            loadTrackCover(
                view = binding.trackCover,
                url = data.trackData.imageUrl,
                rounding = binding.root.resources.getDimensionPixelSize(R.dimen.music_library_track_image_rounding)
            )

            binding.trackBookmark.isSelected = data.trackData.isFavorite

            // A playing row shifts the bookmark and buttons to the end translation and picks
            // accept, or cancel plus download progress, by isDownloading; a stopped row sits at
            // the start translation and setStopped resets the buttons.
            if (data.isPlaying) {
                setPlaying()

                val endTranslation = res.getDimension(R.dimen.music_library_accept_end_translation)
                binding.trackBookmark.translationX = endTranslation
                binding.buttonsContainer.translationX = endTranslation

                if (data.isDownloading) {
                    binding.trackAccept.isVisible = false
                    binding.trackCancel.isVisible = true
                    binding.downloadProgress.isVisible = true
                } else {
                    binding.trackAccept.isVisible = true
                    binding.trackCancel.isVisible = false
                    binding.downloadProgress.isVisible = false
                }
            } else {
                setStopped()

                val startTranslation = res.getDimension(R.dimen.music_library_accept_start_translation)
                binding.trackBookmark.translationX = startTranslation
                binding.buttonsContainer.translationX = startTranslation
            }

            setListeners(binding, data)
        }

        /**
         * Called only for a playing-state payload. The slide runs from the start to the end
         * translation when the track starts playing, and in reverse when it stops.
         */
        fun onBindPlayingState(data: MusicLibraryData.Track) {
            val res = binding.root.resources
            val start: Float
            val end: Float

            if (data.isPlaying) {
                setPlaying()
                start = res.getDimension(R.dimen.music_library_accept_start_translation)
                end = res.getDimension(R.dimen.music_library_accept_end_translation)
            } else {
                setStopped()
                start = res.getDimension(R.dimen.music_library_accept_end_translation)
                end = res.getDimension(R.dimen.music_library_accept_start_translation)
            }

            setTranslations(start, end)
            setListeners(binding, data)
        }

        /**
         * Shows a gray background, the progress indicator and the stop icon; accept, cancel and
         * download progress visibility is left to onBind.
         */
        private fun setPlaying() {
            binding.background.setBackgroundColor(
                binding.root.resources.getColor(R.color.musicLibraryTrackBackgroundGray)
            )
            binding.trackProgress.show()
            binding.playStopView.setImageResource(R.drawable.ic_music_library_stop)
        }

        private fun setStopped() {
            binding.background.setBackgroundColor(
                binding.root.resources.getColor(R.color.musicLibraryTrackBackgroundWhite)
            )
            // Progress goes back to 0 before hiding so the indicator starts empty when the row
            // plays again.
            binding.trackProgress.progress = 0
            binding.trackProgress.hide()
            binding.playStopView.setImageResource(R.drawable.ic_music_library_play)

            binding.trackAccept.isVisible = true
            binding.trackCancel.isVisible = false
            binding.downloadProgress.isVisible = false
        }

        /**
         * Both views get the same animated value on each frame over 300 ms, so the bookmark and
         * the button container move together.
         */
        private fun setTranslations(start: Float, end: Float) {
            translationAnimator?.cancel()
            translationAnimator = ValueAnimator.ofFloat(start, end).apply {
                duration = 300
                addUpdateListener {
                    binding.trackBookmark.translationX = it.animatedValue as Float
                    binding.buttonsContainer.translationX = it.animatedValue as Float
                }
            }
            translationAnimator?.start()
        }

        /**
         * Sets the indicator value directly, without a rebind or a diff.
         */
        fun updatePlayingProgress(progress: Int) {
            binding.trackProgress.progress = progress
        }
    }

    // Binds the trailing row. The click listener is attached once at creation because onLoadMore
    // does not depend on position.
    inner class ReposLoadStateViewHolder(
        val binding: ItemMusicLibraryLoadMoreBinding,
        onLoadMore: () -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.loadMore.setOneFirePerIntervalClickListener {
                onLoadMore()
            }
        }

        /**
         * At most one of the button and the progress bar is visible: LoadMore shows the button,
         * Loading shows the spinner, and Idle and LoadingFirstData hide both.
         */
        fun bind(item: MusicLibraryViewModel.MusicLibraryPlaceholderState) = with(binding) {
            when (item) {
                is MusicLibraryViewModel.MusicLibraryPlaceholderState.Idle -> {
                    loadMore.isVisible = false
                    progressBar.isVisible = false
                }

                is MusicLibraryViewModel.MusicLibraryPlaceholderState.LoadingFirstData -> {
                    loadMore.isVisible = false
                    progressBar.isVisible = false
                }

                is MusicLibraryViewModel.MusicLibraryPlaceholderState.LoadMore -> {
                    loadMore.isVisible = true
                    progressBar.isVisible = false
                }

                is MusicLibraryViewModel.MusicLibraryPlaceholderState.Loading -> {
                    loadMore.isVisible = false
                    progressBar.isVisible = true
                }
            }
            // Makes the with block, and so bind, return Unit instead of the value of the when.
            Unit
        }
    }

    // Identity is the track id, so a track whose fields change keeps its row and is updated in
    // place rather than removed and inserted.
    class TrackCategoryItemDiffCallback : DiffUtil.ItemCallback<MusicLibraryData.Track>() {

        override fun areItemsTheSame(
            oldItem: MusicLibraryData.Track,
            newItem: MusicLibraryData.Track
        ): Boolean = oldItem.trackData.id == newItem.trackData.id

        /**
         * Compares whole Track values with equals, so any differing field, such as isPlaying or
         * isFavorite, triggers a rebind.
         */
        override fun areContentsTheSame(
            oldItem: MusicLibraryData.Track,
            newItem: MusicLibraryData.Track
        ): Boolean = oldItem == newItem

        /**
         * Returns true only when isPlaying flipped; for other changes null makes onBindViewHolder
         * receive an empty payload list and do a plain rebind. A track going from not playing to
         * playing yields true, and its row animates.
         */
        override fun getChangePayload(oldItem: MusicLibraryData.Track, newItem: MusicLibraryData.Track): Any? {
            return if (oldItem.isPlaying != newItem.isPlaying) {
                true
            } else {
                null
            }
        }
    }

    // Receives row actions with the Track captured at the row's last bind: the row tap toggles
    // playback, accept selects, cancel cancels, and the bookmark button reports a bookmark tap.
    interface TrackCallback {
        fun onTrackSelected(track: MusicLibraryData.Track)
        fun onTogglePlayback(track: MusicLibraryData.Track)
        fun onTrackCanceled(track: MusicLibraryData.Track)
        fun onBookmarkTap(track: MusicLibraryData.Track)
    }
}
