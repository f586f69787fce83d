/*
 * Shows one music library screen, picked by an action passed in the fragment arguments: genres as
 * a one-column list, collections as a two-column grid, or paged tracks of a category or of popular
 * tracks. onCreate reads the action. Once the view exists, initView picks an adapter and layout
 * manager, asks the shared view model to load data, and subscribes the adapter to the matching
 * LiveData. Adapter callbacks send taps straight back to the view model, so list state lives there
 * rather than in the fragment. The binding exists only between onCreateView and onDestroyView.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData
import com.fenriro.sdk.audiobrowser.databinding.FragmentContentMusicLibraryBinding
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryCategory
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel
import com.fenriro.sdk.core.domain.ImageLoader
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

internal class ContentMusicLibraryFragment : Fragment() {

    companion object {
        private const val ARG_ACTION = "arg_action"
        /**
         * Each column count is used for both the layout manager and the item decoration, so the
         * grid and its margins stay in step.
         */
        private const val GENRE_COLUMNS_NUMBER = 1
        private const val COLLECTION_COLUMNS_NUMBER = 2

        @JvmStatic
        fun newInstance(action: MusicLibraryViewModel.MusicLibraryAction): ContentMusicLibraryFragment {
            return ContentMusicLibraryFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_ACTION, action)
                }
            }
        }
    }

    private var _binding: FragmentContentMusicLibraryBinding? = null
    /**
     * checkNotNull throws IllegalStateException if the binding is read before onCreateView or
     * after onDestroyView.
     */
    private val binding get() = checkNotNull(_binding)
    private var action: MusicLibraryViewModel.MusicLibraryAction? = null

    /**
     * Scoped to the host activity, so this fragment shares loaded data and playback state with the
     * other screens that use the same view model.
     */
    private val musicLibraryViewModel: MusicLibraryViewModel by sharedViewModel()
    /**
     * Resolved lazily on first use, which happens in initView while the fragment is attached, so
     * requireActivity does not throw there.
     */
    private val imageLoader: ImageLoader by inject { parametersOf(requireActivity().baseContext) }

    private val musicLibraryActionCallback = object : MusicLibraryActionCallback {
        // Genre and category taps both end in openCategory; only the "open all" actions differ.
        override fun onOpenAllGenres() {
            musicLibraryViewModel.openAllGenres()
        }

        override fun onOpenGenre(category: MusicLibraryCategory) {
            musicLibraryViewModel.openCategory(category)
        }

        override fun onOpenAllCategories() {
            musicLibraryViewModel.openAllCategories()
        }

        override fun onOpenCategory(category: MusicLibraryCategory) {
            musicLibraryViewModel.openCategory(category)
        }
    }

    private val trackAdapterCallback = object : TracksAdapter.TrackCallback {

        override fun onTrackSelected(data: MusicLibraryData.Track) {
            musicLibraryViewModel.onTrackSelected(data)
        }

        override fun onTogglePlayback(data: MusicLibraryData.Track) {
            musicLibraryViewModel.togglePlayback(data)
        }

        override fun onTrackCanceled(data: MusicLibraryData.Track) {
            // The track argument is not passed on; the view model cancels whichever download it is
            // tracking.
            musicLibraryViewModel.cancelTrackDownloading()
        }

        override fun onBookmarkTap(data: MusicLibraryData.Track) {
            musicLibraryViewModel.onBookmarkTap(data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments the action stays null and initView falls through to the exception.
        arguments?.let {
            action = it.getParcelable(ARG_ACTION)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentContentMusicLibraryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() = with(binding) {
        // Binding the property to a local val lets the OpenTracks branch smart-cast and read
        // action.category.
        when (val action = action) {
            is MusicLibraryViewModel.MusicLibraryAction.OpenAllGenres -> {
                val adapter = GenresAdapter(imageLoader, musicLibraryActionCallback)
                contentRecycler.adapter = adapter
                contentRecycler.layoutManager = LinearLayoutManager(context)
                // Loading may begin before observing, because LiveData hands its latest value to a
                // new active observer.
                musicLibraryViewModel.getAllGenres()
                observeGenres(adapter)
                setAdditionalMargins(GENRE_COLUMNS_NUMBER)
            }
            is MusicLibraryViewModel.MusicLibraryAction.OpenAllCategories -> {
                val adapter = CollectionsAdapter(imageLoader, musicLibraryActionCallback)
                contentRecycler.adapter = adapter
                contentRecycler.layoutManager = GridLayoutManager(context, COLLECTION_COLUMNS_NUMBER)
                musicLibraryViewModel.getAllCollections()
                observeCategories(adapter)
                setAdditionalMargins(COLLECTION_COLUMNS_NUMBER)
            }
            is MusicLibraryViewModel.MusicLibraryAction.OpenTracks -> {
                musicLibraryViewModel.getTracks(action.category)
                val adapter = TracksAdapter(
                    imageLoader = imageLoader,
                    actionCallback = musicLibraryActionCallback,
                    trackCallback = trackAdapterCallback,
                    durationFormatter = musicLibraryViewModel.durationFormatter,
                    onLoadMore = { musicLibraryViewModel.getMoreTracks() },
                    showLoadMoreButton = false,
                    supportsFavorite = musicLibraryViewModel.isFavoritesEnabled,
                    onListUpdated = { musicLibraryViewModel.setupLoadMoreButton() }
                )
                contentRecycler.adapter = adapter
                contentRecycler.layoutManager = NoPredictiveAnimationsLinearLayoutManager(context)
                observeTracks(adapter)
            }
            is MusicLibraryViewModel.MusicLibraryAction.OpenAllPopular -> {
                // The first load passes true; later load-more calls use getAllTracks without the
                // flag.
                musicLibraryViewModel.getAllTracks(true)
                val adapter = TracksAdapter(
                    imageLoader = imageLoader,
                    actionCallback = musicLibraryActionCallback,
                    trackCallback = trackAdapterCallback,
                    durationFormatter = musicLibraryViewModel.durationFormatter,
                    onLoadMore = { musicLibraryViewModel.getAllTracks() },
                    showLoadMoreButton = false,
                    supportsFavorite = musicLibraryViewModel.isFavoritesEnabled,
                    onListUpdated = { musicLibraryViewModel.setupLoadMoreButton() }
                )
                contentRecycler.adapter = adapter
                contentRecycler.layoutManager = NoPredictiveAnimationsLinearLayoutManager(context)
                observeTracks(adapter)
            }
            else -> throw IllegalArgumentException("Music Library has no such action")
        }
        // Runs for every valid action. In the track branches musicLibraryProgressState therefore
        // has two observers: one for the adapter placeholder and one for the progress bar.
        observeProgress()
    }

    private fun observeCategories(adapter: CollectionsAdapter) {
        // Reads the same categoriesData as observeGenres; each fragment instance picks only one of
        // the two, so they do not compete.
        musicLibraryViewModel.categoriesData.observe(viewLifecycleOwner) {
            adapter.submitList(it)
        }
    }

    private fun observeGenres(adapter: GenresAdapter) {
        musicLibraryViewModel.categoriesData.observe(viewLifecycleOwner) {
            adapter.submitList(it)
        }
    }

    /**
     * Only the genre and collection branches add this decoration. Each new view has a fresh
     * RecyclerView, so recreating the view does not stack decorations.
     */
    private fun setAdditionalMargins(columnsNumber: Int) {
        val margin = resources.getDimensionPixelSize(R.dimen.music_library_content_recycler_margin)
        val recyclerItemDecorator =
            RecyclerItemDecorator(margin, columnsNumber)
        binding.contentRecycler.addItemDecoration(recyclerItemDecorator)
    }

    /**
     * All observers are bound to viewLifecycleOwner, so they are removed when the view is
     * destroyed and the adapter is not updated after that.
     */
    private fun observeTracks(adapter: TracksAdapter) = with(musicLibraryViewModel) {
        musicLibraryFavoriteState.observe(viewLifecycleOwner) {
            adapter.supportsFavorite = it
        }
        tracksData.observe(viewLifecycleOwner) {
            adapter.apply {
                // The load-more button is set from hasNextPage before the list is submitted, so it
                // matches the page that was just delivered.
                showLoadMoreButton(musicLibraryViewModel.hasNextPage())
                submitList(it)
            }
        }
        musicLibraryProgressState.observe(viewLifecycleOwner) {
            adapter.placeholderState = it
        }
        selectedTrackCurrentPosition.observe(viewLifecycleOwner) {
            // The position update goes only to the first item marked playing. If none is playing,
            // indexOfFirst gives -1, which equals NO_POSITION, and the update is skipped. If item
            // 3 plays but is scrolled off screen, no holder is found and the update is skipped
            // too.
            val index = adapter.currentList.indexOfFirst { it.isPlaying }
            val itemView = binding.contentRecycler.findViewHolderForLayoutPosition(index) as? TracksAdapter.TrackViewHolder
            if (index != RecyclerView.NO_POSITION && itemView != null) {
                itemView.updatePlayingProgress(it)
            }
        }
    }

    private fun observeProgress() {
        // The bar is shown only while the first data is loading; every other placeholder state
        // hides it, including the ones the track adapter draws itself.
        musicLibraryViewModel.musicLibraryProgressState.observe(viewLifecycleOwner) {
            binding.progressBar.visibility =
                if (it is MusicLibraryViewModel.MusicLibraryPlaceholderState.LoadingFirstData) View.VISIBLE else View.GONE
        }
    }
}
