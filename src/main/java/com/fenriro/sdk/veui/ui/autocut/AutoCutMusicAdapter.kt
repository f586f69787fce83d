/*
 * Shows auto-cut music tracks in a RecyclerView list with cover, names and a play/stop control,
 * and forwards row taps and adjust taps to the two constructor callbacks. The DiffUtil callback
 * matches rows by track id and, when contents differ, emits a two-flag payload marking whether the
 * playing state and the download state changed. The payload-aware bind reads those flags to
 * refresh only the icon, highlight or progress view instead of rebinding the whole row.
 */
package com.fenriro.sdk.veui.ui.autocut

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ItemAutocutMusicBinding

internal class AutoCutMusicAdapter(
    private val onItemClicked: (AutoCutTrackWithState) -> Unit,
    private val onAdjustClicked: (AutoCutTrackWithState) -> Unit,
) : ListAdapter<AutoCutTrackWithState, AutoCutMusicAdapter.ViewHolder>(AutoCutMusicDiffCallback()) {

    /**
     * Set from outside; if it is still null when a row binds, that row's cover is not loaded.
     */
    var imageLoader: ImageLoader? = null
    companion object {
        /**
         * Minimum count of queued payloads needed before the partial rebind path is used.
         */
        private const val SIZE_OF_PAYLOADS = 2
    }

    inner class ViewHolder(private val binding: ItemAutocutMusicBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(autoCutMusicTrack: AutoCutTrackWithState) {
            with(binding) {
                // Listeners capture this exact item, so a row rebound with a newer item must go
                // through bind again to report the newer one.
                clickArea.setOnClickListener { onItemClicked(autoCutMusicTrack) }

                imageLoader?.loadImage(
                    trackCover,
                    Uri.parse(autoCutMusicTrack.autoCutTrack.imageUrl),
                    cornerRadiusPx = root.resources.getDimensionPixelSize(R.dimen.auto_cut_music_collection_image_rounding),
                    errorPlaceholderRes = R.drawable.ic_recommended_sound_cover,
                )
                trackName.text = autoCutMusicTrack.autoCutTrack.trackName
                artistName.text = autoCutMusicTrack.autoCutTrack.artist

                // Both calls reapply the highlight; the icon is set first, then the progress/play
                // visibility.
                bindPlayingState(autoCutMusicTrack.downloadingState, autoCutMusicTrack.isPlaying)
                bindDownloadingState(autoCutMusicTrack.downloadingState, autoCutMusicTrack.isPlaying)

                adjustSoundBtn.setOnClickListener { onAdjustClicked(autoCutMusicTrack) }
            }
        }

        /**
         * Downloading shows the progress view and hides play/stop; Default and Done show play/stop
         * instead.
         */
        fun bindDownloadingState(
            downloadState: AutoCutDownloadState,
            isPlaying: Boolean,
        ) {
            with(binding) {
                setSelectionState(downloadState, isPlaying)
                trackProgress.isVisible = downloadState is AutoCutDownloadState.InProgress
                playStopView.isVisible = downloadState !is AutoCutDownloadState.InProgress
            }
        }

        fun bindPlayingState(
            downloadState: AutoCutDownloadState,
            isPlaying: Boolean,
        ) {
            with(binding) {
                // Shows the stop icon while playing and the play icon otherwise.
                playStopView.setImageResource(if (isPlaying) R.drawable.ic_music_library_stop else R.drawable.ic_music_library_play)
                setSelectionState(downloadState, isPlaying)
            }
        }

        private fun setSelectionState(
            state: AutoCutDownloadState,
            isPlaying: Boolean,
        ) {
            with(binding) {
                // The row is highlighted while its track downloads or plays, e.g. Done with
                // isPlaying false gives a transparent background.
                root.setBackgroundResource(
                    if (state == AutoCutDownloadState.InProgress || isPlaying) R.color.backgroundDark
                    else R.color.transparent
                )
                // The adjust button appears only on the playing row.
                adjustSoundBtn.isVisible = isPlaying
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ViewHolder =
        ViewHolder(
            ItemAutocutMusicBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // With fewer than two payloads the base implementation runs, which rebinds the whole row
        // through onBindViewHolder(holder, position).
        if (payloads.size < SIZE_OF_PAYLOADS) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }

        // Index 0 is the isPlaying flag from getChangePayload, so a payload [true, false]
        // refreshes only the icon and highlight.
        if (payloads.any { (it as? List<*>)?.getOrNull(0) == true }) {
            holder.bindPlayingState(getItem(position).downloadingState, getItem(position).isPlaying)
        }

        // Index 1 is the download-state flag; [false, true] toggles only the progress view and
        // highlight.
        if (payloads.any { (it as? List<*>)?.getOrNull(1) == true }) {
            holder.bindDownloadingState(getItem(position).downloadingState, getItem(position).isPlaying)
        }
    }

    class AutoCutMusicDiffCallback : DiffUtil.ItemCallback<AutoCutTrackWithState>() {

        /**
         * DiffUtil calls this only for rows that share an id but differ in content; the flag order
         * here must match the indices read in the payload bind.
         */
        override fun getChangePayload(oldItem: AutoCutTrackWithState, newItem: AutoCutTrackWithState): Any {
            return listOf(
                oldItem.isPlaying != newItem.isPlaying,
                oldItem.downloadingState != newItem.downloadingState,
            )
        }

        override fun areItemsTheSame(
            oldItem: AutoCutTrackWithState,
            newItem: AutoCutTrackWithState,
        ): Boolean {
            return oldItem.autoCutTrack.id == newItem.autoCutTrack.id
        }

        override fun areContentsTheSame(
            oldItem: AutoCutTrackWithState,
            newItem: AutoCutTrackWithState,
        ): Boolean {
            // Relies on equals of AutoCutTrackWithState, so a change in any compared field
            // triggers a change payload.
            return oldItem == newItem
        }

    }
}
