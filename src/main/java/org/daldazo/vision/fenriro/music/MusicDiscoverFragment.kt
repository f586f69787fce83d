/*
 * Shows a paged discover list of music categories and playlists on top of BaseListPageFragment.
 * getPagingViewModel supplies the discover view model, and each received or appended result is
 * resubmitted to the adapter as the whole list. getItemBinders builds one binder for categories
 * and one for playlists. Their click lambdas download tracks and then play or apply them, toggle
 * favorites, or open category and playlist dialogs. musicViewModel is only set in onViewCreated,
 * so the callbacks that use it rely on the view having been created.
 */
package org.daldazo.vision.fenriro.music

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.CancellationException
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.daldazo.vision.fenriro.R
import org.daldazo.vision.fenriro.databinding.CeFragmentMusicDiscoverListBinding
import org.daldazo.vision.fenriro.paging.ListPagingViewModel
import org.daldazo.vision.fenriro.paging.list.BaseListPageFragment
import org.daldazo.vision.fenriro.paging.list.FeedListAdapter

class MusicDiscoverFragment : BaseListPageFragment<Any>() {
    private lateinit var binding: CeFragmentMusicDiscoverListBinding

    /**
     * Created once per fragment instance. The factory only uses it when no MusicDiscoverViewModel
     * is already stored for this fragment, so a kept view model keeps the paging object it was
     * first built with.
     */
    private val factoryState = MusicDiscoverPaging()

    /**
     * Lazy, so the ViewModelProvider lookup waits until first use rather than running while the
     * fragment is being constructed.
     */
    private val discoverViewModelLazy = lazy {
        ViewModelProvider(this, MusicDiscoverViewModelFactory(factoryState)).get(
            MusicDiscoverViewModel::class.java
        )
    }



    /**
     * appendData goes unused. allData already holds every page loaded so far, so it replaces the
     * adapter's list.
     */
    override fun onItemsAppended(allData: List<Any>, appendData: List<Any>) {
        adapter.submitList(allData)
    }

    override fun onItemsReceived(data: List<Any>) {
        adapter.submitList(data)
    }

    override fun getPagingViewModel(): ListPagingViewModel<Any> {
        return getDiscoverViewModel()
    }

    @Suppress("UNCHECKED_CAST")
    override fun getItemBinders(): Map<Class<out Any>, FeedListAdapter.FeedItemViewBinder<Any, RecyclerView.ViewHolder>> {
        val viewAllClick = { it: MusicCategory ->
            val fragment = MusicCategoryListFragment.newInstance(it)
            fragment.show(childFragmentManager, "category_list")
        }
        val itemClick = { it: MusicBean ->
            lifecycleScope.launch {
                // Ignore taps while this track is still downloading
                if (MusicDownloader.stateOf(it).value != LoadState.Loading) try {
                    val localSource =
                        MusicDownloader.download(requireContext(), it)
                    // Skips playback if the coroutine was cancelled while downloading. If the
                    // parent is not a MusicFragment, the download still runs but nothing plays.
                    if (isActive) (parentFragment as? MusicFragment)?.apply {
                        playMusic(it, localSource)
                    }
                } catch (e: CancellationException) {
                } catch (e: Exception) {
                    (activity as? MusicActivity)?.showToast(R.string.download_fail)
                }
            }
            Unit
        }

        // Unlike itemClick, there is no Loading check. The result goes to the activity-wide
        // MusicViewModel and is reported to MusicSelectionBus instead of being played.
        val musicApply = { it: MusicBean ->
            lifecycleScope.launch {
                // Cancellation is caught ahead of Exception, so leaving the screen mid-download
                // shows no failure toast.
                try {
                    val localSource = MusicDownloader.download(requireContext(), it)
                    if (isActive) {
                        musicViewModel.musicFile.value =
                            Pair(it, localSource)
                        MusicSelectionBus.track(it)
                    }
                } catch (e: CancellationException) {
                } catch (e: Exception) {
                    (activity as? MusicActivity)?.showToast(R.string.download_fail)
                }
            }
            Unit
        }
        // isFavorite is the new state chosen by the user. true adds the track to SelectionStore
        // and false removes it, each followed by its own toast.
        val favoriteClick = { it: MusicBean, isFavorite: Boolean ->
            lifecycleScope.launch {
                if (isFavorite) {
                    SelectionStore.add(it)
                    (activity as? MusicActivity)?.showToast(R.string.add_favorite_success)
                } else {
                    SelectionStore.remove(it)
                    (activity as? MusicActivity)?.showToast(R.string.remove_favorite_success)
                }
            }
            Unit
        }
        // Reading viewLifecycleOwner throws when no view exists, so the binders can only be built
        // while the fragment has a view.
        val categoryBinder =
            MusicCategoryViewBinder(viewLifecycleOwner,
                viewAllClick,
                itemClick,
                musicApply,
                favoriteClick)
        val playlistViewAllClick = { _: PlaylistItem ->
            val fragment = MusicPlaylistFragment()
            fragment.show(childFragmentManager, "playlist")
            Unit
        }
        val playlistItemClick = { it: MusicCategory ->
            val fragment = MusicCategoryListFragment.newInstance(it)
            fragment.show(childFragmentManager, "category_list")
        }
        val playlistBinder =
            MusicPlaylistViewBinder(playlistViewAllClick, playlistItemClick)
        // The unchecked casts let both binders share one map type. Keys come from each binder's
        // modelClass, and if the two were equal, mapOf would keep only the playlist binder.
        return mapOf<Class<out Any>, FeedListAdapter.FeedItemViewBinder<Any, RecyclerView.ViewHolder>>(
            categoryBinder.modelClass to categoryBinder as FeedListAdapter.FeedItemViewBinder<Any, RecyclerView.ViewHolder>,
            playlistBinder.modelClass to playlistBinder as FeedListAdapter.FeedItemViewBinder<Any, RecyclerView.ViewHolder>
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = CeFragmentMusicDiscoverListBinding.inflate(inflater, container, false)
        return binding.root
    }

    private lateinit var musicViewModel: MusicViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so the musicFile pair set by musicApply is shared with other
        // fragments of the same activity.
        musicViewModel = ViewModelProvider(requireActivity()).get(MusicViewModel::class.java)
    }

    private fun getDiscoverViewModel() = discoverViewModelLazy.value
}
