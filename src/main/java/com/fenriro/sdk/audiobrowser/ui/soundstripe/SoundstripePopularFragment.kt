/*
 * Shows a paged list of popular Soundstripe tracks under a header, with search, playback and
 * download handling delegated to a view model shared at activity scope. A header adapter and a
 * tracks adapter are chained in one ConcatAdapter, so adapter index i sits at layout position i +
 * 1. The tracks adapter reports taps and load-more requests back to the view model through a
 * callback and lambdas. LiveData observers tied to the view lifecycle push the list, loading state
 * and playback progress into the adapter.
 */
package com.fenriro.sdk.audiobrowser.ui.soundstripe

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ConcatAdapter
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData
import com.fenriro.sdk.audiobrowser.databinding.FragmentSoundstripePopularBinding
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.MusicLibraryHeaderAdapter
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.NoPredictiveAnimationsLinearLayoutManager
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.TracksAdapter
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

class SoundstripePopularFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the non-null accessor below throws if
     * it is used outside that window.
     */
    private var _binding: FragmentSoundstripePopularBinding? = null
    private val binding: FragmentSoundstripePopularBinding
        get() = _binding!!
    /**
     * Scoped to the host activity, so sibling fragments that use the same view model see the same
     * tracks and playback state.
     */
    private val soundstripeViewModel: SoundstripeViewModel by sharedViewModel()

    /**
     * Resolved lazily, so requireActivity runs only on first use and the fragment must be attached
     * by then.
     */
    private val imageLoader: ImageLoader by
        inject {
            parametersOf(requireActivity().baseContext)
        }

    /**
     * Bookmark taps are ignored here, and a cancel stops the current download whatever track it
     * carries.
     */
    private val trackAdapterCallback = object : TracksAdapter.TrackCallback {
        override fun onTrackSelected(data: MusicLibraryData.Track) { soundstripeViewModel.onTrackSelected(data) }
        override fun onBookmarkTap(data: MusicLibraryData.Track) {}
        override fun onTogglePlayback(data: MusicLibraryData.Track) { soundstripeViewModel.togglePlayback(data) }
        override fun onTrackCanceled(data: MusicLibraryData.Track) { soundstripeViewModel.cancelTrackDownloading() }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSoundstripePopularBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        // Forwards the fragment's start and stop so the view model can pair its own setup and
        // teardown with visibility.
        soundstripeViewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        soundstripeViewModel.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Playback and any download in progress are stopped before search opens, so neither
        // continues behind the new screen.
        binding.searchButton.setOneFirePerIntervalClickListener {
            soundstripeViewModel.stopPlayback()
            soundstripeViewModel.cancelTrackDownloading()
            soundstripeViewModel.openSearch()
        }

        // Load-more asks the view model for the next page, and each list update lets it refresh
        // the load-more button state.
        val tracksAdapter = TracksAdapter(
            imageLoader = imageLoader,
            trackCallback = trackAdapterCallback,
            durationFormatter = soundstripeViewModel.durationFormatter,
            useBrandedColors = false,
            showLoadMoreButton = true,
            supportsFavorite = false,
            onLoadMore = {
                soundstripeViewModel.getFeaturedData()
            },
            onListUpdated = {
                soundstripeViewModel.setupLoadMoreButton()
            }
        )

        val headerAdapter = MusicLibraryHeaderAdapter(
            MusicLibraryHeaderAdapter.VIEW_TYPE_POPULAR_HEADER,
            viewAllAvailable = false,
            useGridLayoutManager = false
        ) {}

        // With view-type isolation off, both adapters share one view-type space, so equal type ids
        // must map to compatible view holders.
        binding.featuredRecycler.adapter = ConcatAdapter(
            ConcatAdapter.Config.Builder()
                .setIsolateViewTypes(false)
                .build(),
            headerAdapter,
            tracksAdapter,
        )
        binding.featuredRecycler.layoutManager =
            NoPredictiveAnimationsLinearLayoutManager(context)

        observeFeaturedData(tracksAdapter)
    }

    private fun observeFeaturedData(adapter: TracksAdapter) {
        soundstripeViewModel.tracksData.observe(viewLifecycleOwner) {
            adapter.submitList(it)
            // An empty result leaves the load-more button as it was rather than setting it from
            // hasNextPage.
            if (it.isNotEmpty()) {
                adapter.showLoadMoreButton(soundstripeViewModel.hasNextPage())
            }
        }

        soundstripeViewModel.musicLibraryProgressState.observe(viewLifecycleOwner) {
            // The spinner shows only for the first load, while the adapter gets every placeholder
            // state to render later states in the list.
            binding.progress.isVisible = it is MusicLibraryViewModel.MusicLibraryPlaceholderState.LoadingFirstData
            adapter.placeholderState = it
        }

        soundstripeViewModel.selectedTrackCurrentPosition.observe(viewLifecycleOwner) {
            // Yields -1 when nothing is playing; the lookup then targets position 0, the header,
            // and the -1 check below keeps progress from being applied. A playing track at index 2
            // maps to layout position 3.
            val selectedItemPosition = adapter.currentList.indexOfFirst { it.isPlaying }
            // Offset by one for the header item
            (binding.featuredRecycler.findViewHolderForLayoutPosition(selectedItemPosition + 1) as? TracksAdapter.TrackViewHolder)?.let { trackVH ->
                if (selectedItemPosition != -1) {
                    trackVH.updatePlayingProgress(it)
                }
            }
        }
    }

    companion object {
        private const val TAG = "SoundstripePopularFragment"
        /**
         * Takes no arguments, so the fragment needs no Bundle to restore after recreation.
         */
        fun newInstance() = SoundstripePopularFragment()
    }
}
