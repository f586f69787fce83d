/*
 * Runs a track search screen whose state lives in a view model shared with the hosting activity.
 * onViewCreated calls setupSearchView, which wires the delayed text listener, the cancel button
 * and a TracksAdapter, then hands that adapter to observeSearchTracks to bind LiveData to the list
 * and the no-matches view. onStart installs a window-inset listener that pads the root above the
 * keyboard, and onStop removes it. onStop also records whether the search field had focus, so that
 * onResume can refocus it and reopen the keyboard. The searchQuery field is written by the text
 * listener and read by the adapter's load-more callback, so later pages use the last submitted
 * query.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData
import com.fenriro.sdk.audiobrowser.databinding.FragmentMusicLibrarySearchBinding
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.hideKeyboard
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

internal class MusicLibrarySearchFragment : Fragment() {

    companion object {
        /**
         * Milliseconds passed to setTextListener in setupSearchView.
         */
        private const val SEARCH_DELAY = 300L

        @JvmStatic
        fun newInstance() = MusicLibrarySearchFragment()
    }

    private var _binding: FragmentMusicLibrarySearchBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so callbacks touching it must run
     * only while the view exists.
     */
    private val binding
        get() = requireNotNull(_binding)

    /**
     * Starts true so the first onResume focuses the field; afterwards it holds the focus seen at
     * the last onStop.
     */
    private var searchHasFocus = true

    /**
     * Resolved lazily with the activity's base context, so the first access must happen while the
     * fragment is attached.
     */
    private val imageLoader: ImageLoader by inject {
        parametersOf(requireActivity().baseContext)
    }

    /**
     * Scoped to the activity, so its state outlives this fragment's view and is shared with the
     * activity's other fragments that use it.
     */
    private val musicLibraryViewModel: MusicLibraryViewModel by sharedViewModel()

    /**
     * Kept so load-more requests the next page of the same query.
     */
    private var searchQuery: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentMusicLibrarySearchBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference to the destroyed view hierarchy.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Runs after onViewCreated and onStart, so binding is already set.
        restoreKeyboardState()
    }

    override fun onStart() {
        super.onStart()

        musicLibraryViewModel.onStart()

        // The listener is set on every start and cleared in onStop, so padding changes only while
        // this fragment is started.
        activity?.window?.decorView?.let { view ->
            ViewCompat.setOnApplyWindowInsetsListener(view) { _, windowInsets ->
                val isIMEVisible = windowInsets.isVisible(WindowInsetsCompat.Type.ime())
                val imeHeight = windowInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                val navigationBarsHeight =
                    windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom

                val rootView = binding.root
                if (isIMEVisible) {
                    // The IME bottom inset includes the navigation bar, so that part is
                    // subtracted; for example an IME inset of 900 and a bar of 48 gives 852 of
                    // padding.
                    rootView.setPadding(0, 0, 0, imeHeight - navigationBarsHeight)
                } else {
                    rootView.setPadding(0, 0, 0, 0)
                }

                // Insets are returned unconsumed so other views still receive them.
                windowInsets
            }
        }
    }

    override fun onStop() {
        super.onStop()

        // Read here while the view still exists; restoreKeyboardState uses it on the next resume.
        searchHasFocus = binding.searchView.hasFocus()

        activity?.window?.decorView?.let { view ->
            ViewCompat.setOnApplyWindowInsetsListener(view, null)
        }

        musicLibraryViewModel.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupSearchView()

        musicLibraryViewModel.musicLibraryProgressState.observe(viewLifecycleOwner) { placeholderState ->
            with(binding.searchProgress) {
                // Only LoadingFirstData shows this spinner; every other state hides it.
                visibility =
                    if (placeholderState == MusicLibraryViewModel.MusicLibraryPlaceholderState.LoadingFirstData)
                        View.VISIBLE
                    else
                        View.GONE
            }
        }

        musicLibraryViewModel.musicLibraryNoConnectionState.observe(viewLifecycleOwner) { noConnection ->
            if (noConnection) {
                // context is null once detached, in which case nothing is hidden.
                context?.let { safeContext ->
                    safeContext.hideKeyboard(binding.searchView)
                }
            }
        }
    }

    private val trackAdapterCallback = object : TracksAdapter.TrackCallback {
        override fun onBookmarkTap(data: MusicLibraryData.Track) {
            musicLibraryViewModel.onBookmarkTap(data)
        }

        override fun onTogglePlayback(data: MusicLibraryData.Track) {
            musicLibraryViewModel.togglePlayback(data)
        }

        override fun onTrackCanceled(data: MusicLibraryData.Track) {
            // The track argument is ignored; the view model cancels its current download.
            musicLibraryViewModel.cancelTrackDownloading()
        }

        override fun onTrackSelected(data: MusicLibraryData.Track) {
            musicLibraryViewModel.onTrackSelected(data)
        }
    }

    private fun observeSearchTracks(adapter: TracksAdapter) {
        musicLibraryViewModel.musicLibraryFavoriteState.observe(viewLifecycleOwner) {
            adapter.supportsFavorite = it
        }

        musicLibraryViewModel.tracksData.observe(viewLifecycleOwner) {
            // The load-more button state is refreshed from hasNextPage on every list update.
            adapter.showLoadMoreButton(musicLibraryViewModel.hasNextPage())
            adapter.submitList(it)

            // No-matches shows only for an empty result with a non-empty query while the progress
            // state is Idle, so an empty field never shows it.
            val hasNoMatches = it.isEmpty() && binding.searchView.text.isNotEmpty()
            val isIdleState =
                musicLibraryViewModel.musicLibraryProgressState.value == MusicLibraryViewModel.MusicLibraryPlaceholderState.Idle

            with(binding.noMatchesView) {
                visibility = if (hasNoMatches && isIdleState) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }

        musicLibraryViewModel.selectedTrackCurrentPosition.observe(viewLifecycleOwner) { position ->
            val playingTrackPosition =
                adapter.currentList.indexOfFirst { it.isPlaying }
            val playingTrackHolder =
                binding.searchRecycler.findViewHolderForLayoutPosition(playingTrackPosition) as? TracksAdapter.TrackViewHolder
            if (playingTrackPosition != -1 && playingTrackHolder != null) {
                playingTrackHolder.updatePlayingProgress(position)
            }
        }

        musicLibraryViewModel.musicLibraryProgressState.observe(viewLifecycleOwner) { placeholderState ->
            adapter.placeholderState = placeholderState
        }
    }

    /**
     * Each delayed query stops playback and any download before asking for the first page.
     */
    private val searchQueryTextListener = { query: String ->
        musicLibraryViewModel.stopPlayback()
        musicLibraryViewModel.cancelTrackDownloading()

        searchQuery = query
        musicLibraryViewModel.searchTracks(query, loadFirstPage = true)
    }

    private fun setupSearchView() {
        with(binding.searchView) {
            setTextListener(SEARCH_DELAY, searchQueryTextListener)

            editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                    // NOOP
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // NOOP
                }

                override fun afterTextChanged(s: Editable?) {
                    // Runs on every keystroke, ahead of the delayed query, and hides the
                    // no-matches text left from the previous result.
                    musicLibraryViewModel.setSearchProgress(s.toString())
                    binding.noMatchesView.visibility = View.GONE
                }
            })

            setCancelButtonClickListener {
                // Removes the keyboard padding set by the inset listener.
                binding.root.setPadding(0, 0, 0, 0)
                musicLibraryViewModel.stopPlayback()
                musicLibraryViewModel.cancelTrackDownloading()
                musicLibraryViewModel.onCancelSearch()
            }
        }

        val adapter = TracksAdapter(
            imageLoader = imageLoader,
            trackCallback = trackAdapterCallback,
            durationFormatter = musicLibraryViewModel.durationFormatter,
            supportsFavorite = musicLibraryViewModel.isFavoritesEnabled,
            useBrandedColors = true,
            onLoadMore = { musicLibraryViewModel.searchTracks(searchQuery) },
            onListUpdated = { musicLibraryViewModel.setupLoadMoreButton() }
        )

        binding.searchRecycler.adapter = adapter
        binding.searchRecycler.layoutManager =
            NoPredictiveAnimationsLinearLayoutManager(context)

        observeSearchTracks(adapter)
    }

    private fun restoreKeyboardState() {
        with(binding) {
            // requestFocus returns false when the field cannot take focus, and then the keyboard
            // is not shown.
            if (searchHasFocus && searchView.requestFocus()) {
                val imm =
                    activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(searchView.editText, 0)
                searchView.setCancelButtonVisibility(true)
            }
        }
    }
}
