/*
 * Shows a featured music screen in one two-column staggered grid: a header and then a list for
 * popular tracks, for collections and for genres. onViewCreated builds the adapters, concatenates
 * them and hands them observers from observeFeaturedData. Those observers push the shared view
 * model's home lists into the adapters, toggle the loading spinner and move the playing track's
 * progress bar. Every tap in the lists is forwarded to the view model through the two callback
 * objects. Featured data is requested on each resume, and playback is stopped on each pause.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData
import com.fenriro.sdk.audiobrowser.databinding.FragmentFeaturedMusicLibraryBinding
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryCategory
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel
import com.fenriro.sdk.core.domain.ImageLoader
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

internal class FeaturedMusicLibraryFragment : Fragment() {

    /**
     * Holds a value only between onCreateView and onDestroyView; the binding getter throws outside
     * that window, so it must not be touched after the view is destroyed.
     */
    private var _binding: FragmentFeaturedMusicLibraryBinding? = null
    private val binding: FragmentFeaturedMusicLibraryBinding
        get() = _binding!!

    /**
     * Koin's sharedViewModel scopes the view model to the host activity, so sibling fragments read
     * and change the same state.
     */
    private val musicLibraryViewModel: MusicLibraryViewModel by sharedViewModel()

    /**
     * Resolved lazily, so requireActivity runs on first use, which is in onViewCreated, after the
     * fragment is attached.
     */
    private val imageLoader: ImageLoader by inject {
        parametersOf(requireActivity().baseContext)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentFeaturedMusicLibraryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Drops the view references so the fragment does not keep a destroyed view hierarchy
        // alive.
        _binding = null
    }

    override fun onPause() {
        super.onPause()

        musicLibraryViewModel.stopPlayback()
    }

    override fun onResume() {
        super.onResume()

        binding.featuredRecycler.requestLayout()
        // Runs on every resume, not just the first, so returning to the screen reloads the lists.
        musicLibraryViewModel.getFeaturedData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The favorite flag given here is only the starting value; the observer below keeps it
        // current.
        val tracksAdapter = TracksAdapter(
            imageLoader = imageLoader,
            actionCallback = musicLibraryActionCallback,
            trackCallback = trackAdapterCallback,
            durationFormatter = musicLibraryViewModel.durationFormatter,
            supportsFavorite = musicLibraryViewModel.isFavoritesEnabled,
            useGridLayoutManager = true,
        )
        val popularTracksHeaderAdapter = MusicLibraryHeaderAdapter(MusicLibraryHeaderAdapter.VIEW_TYPE_POPULAR_HEADER) {
            musicLibraryViewModel.openAllPopular()
        }

        val collectionsAdapter = CollectionsAdapter(
            imageLoader = imageLoader,
            actionCallback = musicLibraryActionCallback,
        )
        val collectionsHeaderAdapter = MusicLibraryHeaderAdapter(MusicLibraryHeaderAdapter.VIEW_TYPE_COLLECTIONS_HEADER) {
            musicLibraryViewModel.openAllCategories()
        }

        val genresAdapter = GenresAdapter(
            imageLoader = imageLoader,
            actionCallback = musicLibraryActionCallback,
        )
        val genresHeaderAdapter = MusicLibraryHeaderAdapter(MusicLibraryHeaderAdapter.VIEW_TYPE_GENRES_HEADER) {
            musicLibraryViewModel.openAllGenres()
        }

        musicLibraryViewModel.musicLibraryFavoriteState.observe(viewLifecycleOwner) { favoritesEnabled ->
            tracksAdapter.supportsFavorite = favoritesEnabled
        }

        with(binding) {
            // Adapter order is the on-screen order, so each header sits directly above its own
            // items. With view types not isolated, each child's types pass through unchanged, so
            // they must not clash across adapters.
            featuredRecycler.adapter = ConcatAdapter(
                ConcatAdapter.Config.Builder()
                    .setIsolateViewTypes(false)
                    .build(),
                popularTracksHeaderAdapter,
                tracksAdapter,
                collectionsHeaderAdapter,
                collectionsAdapter,
                genresHeaderAdapter,
                genresAdapter,
            )
            // With no animator, list changes and progress updates appear immediately.
            featuredRecycler.itemAnimator = null
            featuredRecycler.layoutManager =
                StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            featuredRecycler.addItemDecoration(HomeRecyclerItemDecorator(requireContext()))
        }

        observeFeaturedData(
            tracksAdapter = tracksAdapter,
            collectionsAdapter = collectionsAdapter,
            genresAdapter = genresAdapter,
        )
    }

    private fun observeFeaturedData(
        tracksAdapter: TracksAdapter,
        collectionsAdapter: CollectionsAdapter,
        genresAdapter: GenresAdapter,
    ) {
        // A null data value passes null to submitList, which empties all three sections.
        musicLibraryViewModel.homeData.observe(viewLifecycleOwner) { data ->
            tracksAdapter.submitList(data?.popularTracks)
            collectionsAdapter.submitList(data?.collectionsList)
            genresAdapter.submitList(data?.genresList)
        }

        musicLibraryViewModel.musicLibraryProgressState.observe(viewLifecycleOwner) {
            // Any state other than LoadingFirstData hides the spinner, so later reloads show no
            // spinner.
            binding.progress.isVisible = it is MusicLibraryViewModel.MusicLibraryPlaceholderState.LoadingFirstData
        }

        // Example: if the third track (index 2) is playing, its layout position is 3, because one
        // header sits at position 0. When no track is playing, the index is -1 and nothing is
        // updated. A holder that is off screen comes back null and is skipped, so it gets no
        // progress update.
        musicLibraryViewModel.selectedTrackCurrentPosition.observe(viewLifecycleOwner) { position ->
            val playingItemIndex = tracksAdapter.currentList.indexOfFirst { it.isPlaying }
            // +1 skips the popular tracks header that precedes the tracks in the concat adapter
            val playingTrackViewHolder =
                binding.featuredRecycler.findViewHolderForLayoutPosition(playingItemIndex + 1) as? TracksAdapter.TrackViewHolder
            if (playingItemIndex != -1 && playingTrackViewHolder != null) {
                playingTrackViewHolder.updatePlayingProgress(position)
            }
        }
    }

    /**
     * Property initializers run at construction, so this object and the action callback exist
     * before onViewCreated passes them to the adapters.
     */
    private val trackAdapterCallback = object : TracksAdapter.TrackCallback {

        override fun onTogglePlayback(data: MusicLibraryData.Track) {
            musicLibraryViewModel.togglePlayback(
                data = data,
                sourceData = MusicLibraryViewModel.PlaybackDataSource.HOME,
            )
        }

        override fun onBookmarkTap(data: MusicLibraryData.Track) {
            musicLibraryViewModel.onBookmarkTap(data)
        }

        override fun onTrackSelected(data: MusicLibraryData.Track) {
            musicLibraryViewModel.onTrackSelected(data)
        }

        override fun onTrackCanceled(data: MusicLibraryData.Track) {
            // Cancels whatever download is in progress; the track passed in is not used.
            musicLibraryViewModel.cancelTrackDownloading()
        }
    }

    private val musicLibraryActionCallback = object : MusicLibraryActionCallback {
        // Genres and collections both open through openCategory; only the callback that fires
        // differs.
        override fun onOpenGenre(category: MusicLibraryCategory) {
            musicLibraryViewModel.openCategory(category)
        }

        override fun onOpenCategory(category: MusicLibraryCategory) {
            musicLibraryViewModel.openCategory(category)
        }

        override fun onOpenAllGenres() {
            musicLibraryViewModel.openAllGenres()
        }

        override fun onOpenAllCategories() {
            musicLibraryViewModel.openAllCategories()
        }
    }

    companion object {
        fun newInstance() = FeaturedMusicLibraryFragment()
    }
}
