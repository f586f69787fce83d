/*
 * Shows the recently played tracks in a list backed by a view model shared with the host activity.
 * Each resume reloads the first page and subscribes to the recent tracks data. Each pause
 * unsubscribes, stops playback and clears that list, so the screen only shows data loaded while it
 * is visible. Taps in the adapter go to the view model, with playback toggles tagged as coming
 * from the recent source. Progress, favorite and position streams are observed for the view's
 * lifetime and drive the spinner, the placeholder and the playing row's progress bar.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData
import com.fenriro.sdk.audiobrowser.databinding.FragmentRecentMusicLibraryBinding
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel
import com.fenriro.sdk.core.domain.ImageLoader
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

class RecentMusicLibraryFragment : Fragment() {

    companion object {
        fun newInstance(): RecentMusicLibraryFragment = RecentMusicLibraryFragment()
    }

    private var _binding: FragmentRecentMusicLibraryBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView. Reading it outside that window throws on
     * the null check.
     */
    private val binding get() = _binding!!

    /**
     * Resolved on first use with the activity's base context, so it must not be touched before the
     * fragment is attached.
     */
    private val imageLoader: ImageLoader by inject {
        parametersOf(
            requireActivity().baseContext
        )
    }

    private val musicLibraryViewModel: MusicLibraryViewModel by sharedViewModel()

    private val trackAdapterCallback: TracksAdapter.TrackCallback =
        object : TracksAdapter.TrackCallback {
            override fun onTogglePlayback(data: MusicLibraryData.Track) {
                musicLibraryViewModel.togglePlayback(
                    data,
                    MusicLibraryViewModel.PlaybackDataSource.RECENT
                )
            }

            override fun onTrackSelected(data: MusicLibraryData.Track) {
                musicLibraryViewModel.onTrackSelected(data)
            }

            override fun onTrackCanceled(data: MusicLibraryData.Track) {
                musicLibraryViewModel.cancelTrackDownloading()
            }

            override fun onBookmarkTap(data: MusicLibraryData.Track) {
                musicLibraryViewModel.onBookmarkTap(data)
            }
        }

    /**
     * Built on first access in onViewCreated and kept for the fragment's lifetime, so it outlives
     * each view.
     */
    private val recentTracksAdapter: TracksAdapter by lazy(LazyThreadSafetyMode.NONE) {
        TracksAdapter(
            imageLoader = imageLoader,
            trackCallback = trackAdapterCallback,
            durationFormatter = musicLibraryViewModel.durationFormatter,
            supportsFavorite = musicLibraryViewModel.isFavoritesEnabled,
            onLoadMore = { musicLibraryViewModel.loadRecentTracks() },
            onListUpdated = { musicLibraryViewModel.setupLoadMoreButton() }
        )
    }

    private val observer: (List<MusicLibraryData.Track>?) -> Unit = { data: List<MusicLibraryData.Track>? ->
        if (data != null) {
            recentTracksAdapter.showLoadMoreButton(musicLibraryViewModel.hasNextPage())
            recentTracksAdapter.submitList(data)

            // The empty label appears only when the list is empty and the progress state is Idle.
            // An empty list that arrives during loading does not show it.
            binding.noRecentTracks.isVisible = data.isEmpty()
                    && musicLibraryViewModel.musicLibraryProgressState.value == MusicLibraryViewModel.MusicLibraryPlaceholderState.Idle
        }
    }

    private fun observeRecentData(adapter: TracksAdapter) {
        musicLibraryViewModel.musicLibraryFavoriteState.observe(viewLifecycleOwner) {
            adapter.supportsFavorite = it
        }

        musicLibraryViewModel.musicLibraryProgressState.observe(viewLifecycleOwner) { state ->
            binding.progress.isVisible =
                state is MusicLibraryViewModel.MusicLibraryPlaceholderState.LoadingFirstData
            adapter.placeholderState = state
        }

        // Finds the row marked as playing and updates its progress in place. The update is skipped
        // when no item plays (index -1) or when that row is not laid out, which gives a null
        // holder.
        musicLibraryViewModel.selectedTrackCurrentPosition.observe(viewLifecycleOwner) { currentPosition ->
            val currentItemIndex = adapter.currentList.indexOfFirst { it.isPlaying }
            (binding.recentRecycler.findViewHolderForLayoutPosition(currentItemIndex) as? TracksAdapter.TrackViewHolder)?.run {
                if (currentItemIndex != -1) {
                    updatePlayingProgress(currentPosition)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentRecentMusicLibraryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the long-lived adapter so it does not keep the destroyed RecyclerView.
        binding.recentRecycler.adapter = null
        _binding = null
    }

    override fun onPause() {
        // Unsubscribes before the list is cleared below, so that clearing never reaches the
        // observer.
        musicLibraryViewModel.recentTracksData.removeObservers(viewLifecycleOwner)
        super.onPause()

        musicLibraryViewModel.stopPlayback()
        musicLibraryViewModel.clearRecentList()
    }

    override fun onResume() {
        super.onResume()
        // Resets to a loading look until the first page arrives through the observer.
        binding.noRecentTracks.isVisible = false
        binding.progress.isVisible = true
        musicLibraryViewModel.loadRecentTracks(loadFirstPage = true)
        musicLibraryViewModel.recentTracksData.observe(viewLifecycleOwner, observer)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.recentRecycler.let {
            it.layoutManager = NoPredictiveAnimationsLinearLayoutManager(context)
            it.adapter = recentTracksAdapter
            observeRecentData(recentTracksAdapter)
        }

    }

}
