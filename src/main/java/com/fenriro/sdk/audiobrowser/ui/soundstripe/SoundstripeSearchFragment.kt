/*
 * Runs a track search screen against a view model shared with the host activity. Typed text is
 * debounced into searchTracks calls. Results come back through tracksData into a TracksAdapter,
 * and that adapter's callbacks send selection, playback and cancel actions to the same view model.
 * The view binding exists only between onCreateView and onDestroyView, so every observer is tied
 * to viewLifecycleOwner. onStart and onStop add and remove a window insets listener that pads the
 * layout above the keyboard, and onStop saves the search focus so onResume can reopen the
 * keyboard.
 */
package com.fenriro.sdk.audiobrowser.ui.soundstripe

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
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData
import com.fenriro.sdk.audiobrowser.databinding.FragmentSoundstripeSearchBinding
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel.MusicLibraryPlaceholderState
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.NoPredictiveAnimationsLinearLayoutManager
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.TracksAdapter
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.hideKeyboard
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

internal class SoundstripeSearchFragment : Fragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws outside that
     * window.
     */
    private var _binding: FragmentSoundstripeSearchBinding? = null

    private val binding: FragmentSoundstripeSearchBinding
        get() = _binding!!

    private val soundstripeViewModel: SoundstripeViewModel by sharedViewModel()

    /**
     * Resolved lazily with the activity's base context, so the first access must happen while the
     * fragment is attached, or requireActivity throws.
     */
    private val imageLoader: ImageLoader by inject {
        parametersOf(requireActivity().baseContext)
    }

    private val trackAdapterCallback = object : TracksAdapter.TrackCallback {
        override fun onTrackSelected(data: MusicLibraryData.Track) {
            soundstripeViewModel.onTrackSelected(data)
        }

        override fun onTogglePlayback(data: MusicLibraryData.Track) {
            soundstripeViewModel.togglePlayback(data)
        }

        // Bookmark taps do nothing here, which matches supportsFavorite = false in the adapter
        // below.
        override fun onBookmarkTap(data: MusicLibraryData.Track) {
        }

        override fun onTrackCanceled(data: MusicLibraryData.Track) {
            soundstripeViewModel.cancelTrackDownloading()
        }
    }

    /**
     * Holds the last debounced query so that onLoadMore can ask for the next page of the same
     * search.
     */
    private var searchQuery: String = ""

    /**
     * Starts true so the first resume focuses the search field and opens the keyboard; each onStop
     * overwrites it.
     */
    private var searchHasFocus: Boolean = true

    /**
     * Each new query stops playback and cancels any track download before searching; it passes
     * true, unlike the load-more call, which omits that argument.
     */
    private val searchQueryTextListener: (String) -> Unit = {
        soundstripeViewModel.stopPlayback()
        soundstripeViewModel.cancelTrackDownloading()
        searchQuery = it
        soundstripeViewModel.searchTracks(it, true)
    }

    private fun setupSearchView() {
        binding.apply {
            // The debounced listener is registered with SEARCH_DELAY (300L).
            searchView.setTextListener(SEARCH_DELAY, searchQueryTextListener)
            searchView.editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

                // Runs on every keystroke, not debounced, so the no-matches message hides at once
                // while a new search is pending.
                override fun afterTextChanged(s: Editable?) {
                    soundstripeViewModel.setSearchProgress(s.toString())
                    noMatchesView.isVisible = false
                }
            })
            searchView.setCancelButtonClickListener {
                // Clears any keyboard padding left by the insets listener before the search is
                // cancelled.
                binding.root.setPadding(0,0,0,0)
                soundstripeViewModel.stopPlayback()
                soundstripeViewModel.cancelTrackDownloading()
                soundstripeViewModel.onCancelSearch()
            }
            searchView.setDeleteButtonClickListener {
                soundstripeViewModel.cancelTrackDownloading()
            }

            val trackAdapter = TracksAdapter(
                imageLoader = imageLoader,
                trackCallback = trackAdapterCallback,
                durationFormatter = soundstripeViewModel.durationFormatter,
                supportsFavorite = false,
                showLoadMoreButton = true,
                useBrandedColors = false,
                onLoadMore = {
                    soundstripeViewModel.searchTracks(searchQuery)
                },
                onListUpdated = {
                    soundstripeViewModel.setupLoadMoreButton()
                }
            )
            searchRecycler.adapter = trackAdapter
            searchRecycler.layoutManager = NoPredictiveAnimationsLinearLayoutManager(context)

            // Observers are attached only after the adapter exists, because they push data into
            // it.
            observeSearchTracks(trackAdapter)
        }
    }

    private fun observeSearchTracks(tracksAdapter: TracksAdapter) {
        soundstripeViewModel.tracksData.observe(viewLifecycleOwner) {
            // The load-more button state is set before the new list is submitted, so the list
            // update sees the current page availability.
            tracksAdapter.showLoadMoreButton(soundstripeViewModel.hasNextPage())
            tracksAdapter.submitList(it)
            binding.apply {
                // The empty state needs all three conditions; for example, an empty list while the
                // progress state is still loading shows nothing.
                noMatchesView.isVisible = it.isEmpty() &&
                        searchView.text.isNotEmpty() &&
                        soundstripeViewModel.musicLibraryProgressState.value == MusicLibraryPlaceholderState.Idle
            }
        }
        soundstripeViewModel.selectedTrackCurrentPosition.observe(viewLifecycleOwner) {
            // Gives -1 when no row is playing; findViewHolderForLayoutPosition yields no
            // TrackViewHolder for that or for rows off screen, so the check below skips them.
            val playingTrackPosition = tracksAdapter.currentList.indexOfFirst { it.isPlaying }
            val viewHolder = binding.searchRecycler.findViewHolderForLayoutPosition(playingTrackPosition)

            if (playingTrackPosition != -1 && viewHolder is TracksAdapter.TrackViewHolder) {
                viewHolder.updatePlayingProgress(it)
            }
        }
        soundstripeViewModel.musicLibraryProgressState.observe(viewLifecycleOwner) {
            tracksAdapter.placeholderState = it
        }
    }

    private fun restoreKeyboardState() {
        with(binding) {
            // Because of short-circuiting, focus is requested only when the field had focus at the
            // last onStop.
            if (searchHasFocus && searchView.requestFocus()) {
                val inputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.showSoftInput(searchView.editText, 0)
                searchView.setCancelButtonVisibility(true)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSoundstripeSearchBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called in onDestroy rather than onDestroyView, so it fires once when the fragment itself
        // goes away, not on each view rebuild.
        soundstripeViewModel.onSearchClose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        restoreKeyboardState()
    }

    override fun onStart() {
        super.onStart()
        soundstripeViewModel.onStart()
        activity?.window?.decorView?.let { decorView ->
            ViewCompat.setOnApplyWindowInsetsListener(decorView) { _, insets ->
                val imeShown = insets.isVisible(WindowInsetsCompat.Type.ime())
                val imeHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                val navigationBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                if (imeShown) {
                    // The IME bottom inset includes the navigation bar area, so that height is
                    // subtracted; for example, IME 900 and navigation bar 120 give padding 780.
                    binding.root.setPadding(0, 0, 0, imeHeight - navigationBarHeight)
                } else {
                    binding.root.setPadding(0, 0, 0, 0)
                }
                // Insets are returned unconsumed, so other views still receive them.
                insets
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Must be read here, since onStop runs before onDestroyView clears the binding.
        searchHasFocus = binding.searchView.hasFocus()
        activity?.window?.decorView?.let { decorView ->
            ViewCompat.setOnApplyWindowInsetsListener(decorView, null)
        }
        soundstripeViewModel.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupSearchView()

        soundstripeViewModel.musicLibraryProgressState.observe(viewLifecycleOwner) {
            // The spinner shows only for the first-data loading state, not for later page loads.
            binding.searchProgress.isVisible = (it == MusicLibraryPlaceholderState.LoadingFirstData)
        }
        soundstripeViewModel.musicLibraryNoConnectionState.observe(viewLifecycleOwner) { isNoConnection ->
            if (isNoConnection) {
                context?.let {
                    it.hideKeyboard(binding.searchView)
                }
            }
        }
    }

    companion object {
        /**
         * In milliseconds.
         */
        private const val SEARCH_DELAY = 300L

        @JvmStatic
        fun newInstance() = SoundstripeSearchFragment()
    }
}
