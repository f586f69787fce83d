/*
 * Shows the favorite tracks from the shared `MusicLibraryViewModel` in a RecyclerView, with
 * progress and empty-list placeholders. The track observer is attached in `onResume` and removed
 * in `onPause`, so the list only updates while this tab is resumed. Leaving the tab records the
 * list size, turns tab scrolling back on and stops playback. Each submitted list is checked after
 * layout to decide whether tabs may scroll, and the list jumps to the top when it grows. Row taps
 * go to the view model through the adapter callback, tagged with the FAVORITE source. Playback
 * position updates go straight to the playing row's holder.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData
import com.fenriro.sdk.audiobrowser.databinding.FragmentFavoriteMusicLibraryBinding
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel
import com.fenriro.sdk.core.domain.ImageLoader

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

class FavoriteMusicLibraryFragment : Fragment() {

    private var _binding: FragmentFavoriteMusicLibraryBinding? = null

    /**
     * Track count from the last update, used to detect growth. `onPause` sets it from the view
     * model, so the value LiveData re-delivers on resume does not count as growth.
     */
    private var lastListSize: Int = 0

    private var recyclerLayoutManager: RecyclerView.LayoutManager? = null

    private val binding get() = _binding!!

    companion object {
        private const val TAG = "MusicLibraryFavorite"

        fun newInstance() = FavoriteMusicLibraryFragment()
    }

    private val musicLibraryViewModel: MusicLibraryViewModel by sharedViewModel()

    /**
     * Properties initialize in declaration order, and `trackAdapterCallback` is declared below
     * this one. `lazy` defers creation until `onViewCreated`, when the callback is already set.
     * `NONE` is used because the adapter is only touched on the main thread.
     */
    private val favoriteTracksAdapter: TracksAdapter by lazy(LazyThreadSafetyMode.NONE) {
        TracksAdapter(
            imageLoader = imageLoader,
            trackCallback = trackAdapterCallback,
            durationFormatter = musicLibraryViewModel.durationFormatter,
            supportsFavorite = musicLibraryViewModel.isFavoritesEnabled,
        )
    }

    /**
     * Resolved on first use with the activity's base context, so it must first be read while the
     * fragment is attached.
     */
    private val imageLoader: ImageLoader by inject {
        parametersOf(requireActivity().baseContext)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentFavoriteMusicLibraryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter lives as long as the fragment, so it is detached before the binding is
        // dropped and no longer refers to the destroyed RecyclerView.
        binding.favoritesRecycler.adapter = null
        _binding = null
    }

    private val trackAdapterCallback = object : TracksAdapter.TrackCallback {
        override fun onTrackSelected(data: MusicLibraryData.Track) {
            musicLibraryViewModel.onTrackSelected(data)
        }

        override fun onBookmarkTap(data: MusicLibraryData.Track) {
            musicLibraryViewModel.onBookmarkTap(data, true)
        }

        // Ignores the passed track and cancels the view model's current download.
        override fun onTrackCanceled(data: MusicLibraryData.Track) {
            musicLibraryViewModel.cancelTrackDownloading()
        }

        // FAVORITE tells the view model to play from this list.
        override fun onTogglePlayback(data: MusicLibraryData.Track) {
            musicLibraryViewModel.togglePlayback(
                data,
                MusicLibraryViewModel.PlaybackDataSource.FAVORITE
            )
        }
    }

    private val observer: (List<MusicLibraryData.Track>?) -> Unit = {
        Log.d(TAG, "Update tracks")
        it?.let {
            // These are captured now so the posted callbacks below do not read `_binding`, which
            // may be null by the time they run.
            val binding = binding
            val recycler = binding.favoritesRecycler
            favoriteTracksAdapter.submitList(it) {
                // Checked after the diff is committed and the new items are laid out.
                recycler.post {
                    // By the time this runs the fragment may be paused, and `onPause` has already
                    // forced tab scrolling on; this check keeps that setting from being
                    // overridden.
                    if (isResumed) {
                        // Tabs scroll only when the list can scroll in some direction. For
                        // example, three tracks that fit on screen give false.
                        val tabsScrollEnabled =
                            recycler.canScrollVertically(-1) ||
                                    recycler.canScrollVertically(1)
                        musicLibraryViewModel.setTabsScroll(tabsScrollEnabled)
                    }
                }
            }
            // if new tracks added - scroll to the first one
            if (it.size > lastListSize) {
                // For example, going from 3 to 4 tracks scrolls to the top and stores 4. A shorter
                // list leaves the stored size unchanged until `onPause` resets it.
                lastListSize = it.size
                with(binding.favoritesRecycler) {
                    post {
                        scrollToPosition(0)
                    }
                }
            }
            // An empty list shows the placeholder; a null value changes nothing.
            binding.noFavoriteTracks.isVisible = it.isEmpty()
        }
    }

    private fun observeFavoriteData() {
        // The spinner shows only in the `LoadingFirstData` state.
        musicLibraryViewModel.musicLibraryProgressState.observe(viewLifecycleOwner) { state ->
            binding.progress.isVisible =
                state is MusicLibraryViewModel.MusicLibraryPlaceholderState.LoadingFirstData
        }
        // Progress is pushed into the visible holder instead of resubmitting the list.
        // `indexOfFirst` gives -1 when no track is playing, and the holder lookup gives null when
        // that row is off-screen; both cases skip the update.
        musicLibraryViewModel.selectedTrackCurrentPosition.observe(viewLifecycleOwner) { position ->
            val activePlayingPosition =
                favoriteTracksAdapter.currentList.indexOfFirst { it.isPlaying }
            // Update the playing progress of the currently playing track
            val currentPlayingTrackHolder =
                binding.favoritesRecycler.findViewHolderForLayoutPosition(activePlayingPosition)
                        as? TracksAdapter.TrackViewHolder
            if (activePlayingPosition != -1 && currentPlayingTrackHolder != null) {
                currentPlayingTrackHolder.updatePlayingProgress(position)
            }
        }
    }

    override fun onPause() {
        // Reads the size before the observer is removed, so the next resume compares against the
        // latest list.
        lastListSize = musicLibraryViewModel.favoriteTracksData.value?.size ?: 0
        musicLibraryViewModel.favoriteTracksData.removeObservers(viewLifecycleOwner)
        // Turns tab scrolling back on so this list's value does not carry over once the tab is
        // left.
        musicLibraryViewModel.setTabsScroll(true)
        super.onPause()
        musicLibraryViewModel.stopPlayback()
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
        // Shows the spinner only when there is no cached list to display while loading.
        binding.progress.isVisible = musicLibraryViewModel.favoriteTracksData.value.isNullOrEmpty()
        musicLibraryViewModel.loadFavoriteTracks()
        // LiveData delivers any current value to a new observer at once, then the loaded result
        // when it arrives.
        musicLibraryViewModel.favoriteTracksData.observe(viewLifecycleOwner, observer)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            recyclerLayoutManager = LinearLayoutManager(requireContext())
            favoritesRecycler.layoutManager = LinearLayoutManager(requireContext())
            favoritesRecycler.adapter = favoriteTracksAdapter

            // These observers are bound to the view lifecycle and stop when the view is destroyed.
            // The track list is observed separately in `onResume`.
            observeFavoriteData()

        }
    }
}
