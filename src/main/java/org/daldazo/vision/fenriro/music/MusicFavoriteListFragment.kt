/*
 * Shows the user's favorite music as a paged list whose data comes from a fragment-scoped view
 * model, built through a factory around a MusicFavoritePaging instance. While the view exists, the
 * fragment listens to SelectionStore: each change is applied straight to the view model's
 * favorites and the adapter is told the exact index. Taps on a row fetch a local file from
 * MusicDownloader, then either pass it to the parent MusicFragment for playback or publish it to
 * the activity-wide MusicViewModel. The heart toggle writes back to SelectionStore and shows a
 * toast.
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
import org.daldazo.vision.fenriro.databinding.CeFragmentMusicFavoriteListBinding
import org.daldazo.vision.fenriro.paging.ListPagingViewModel
import org.daldazo.vision.fenriro.paging.list.BaseListPageFragment
import org.daldazo.vision.fenriro.paging.list.FeedListAdapter
import org.daldazo.vision.fenriro.util.DisplayUtils

class MusicFavoriteListFragment : BaseListPageFragment<Any>() {

    /**
     * Set in onCreateView. The listener and onViewCreated read it, and the listener is only
     * registered after the view exists.
     */
    private lateinit var binding: CeFragmentMusicFavoriteListBinding
    /**
     * Activity-scoped, so other fragments of the same activity see the same instance. It is
     * assigned in onViewCreated, before any row listener can run.
     */
    private lateinit var musicViewModel: MusicViewModel
    private val favorites = MusicFavoritePaging()
    /**
     * Lazy, so the view model is built on first use. The factory's favorites back it only when no
     * view model is kept yet; the listener edits the kept view model's favorites, which back the
     * list.
     */
    private val viewModelLazy = lazy {
        ViewModelProvider(this, MusicFavoriteListViewModelFactory(favorites))
            .get(MusicFavoriteListViewModel::class.java)
    }
    /**
     * Edits the kept list in place and sends a single insert or remove notification instead of
     * resubmitting the whole list. A negative index leaves the adapter untouched.
     */
    val favoriteListener = object : FavoriteChangeListener {
        override fun onFavoriteChanged(music: MusicBean, isLike: Boolean) {
            if (isLike) {
                val index = getFavoriteViewModel().favorites.addItem(music)
                if (index >= 0) {
                    adapter.notifyItemInserted(index)
                    // Posted so the scroll to position 0 runs after the insert notification has
                    // been handled.
                    binding.feedList.post {
                        scrollToTop()
                    }
                }
            } else {
                val index = getFavoriteViewModel().favorites.removeItem(music)
                if (index >= 0) {
                    adapter.notifyItemRemoved(index)
                }
            }
        }
    }

    private fun scrollToTop() {
        binding.feedList.scrollToPosition(0)
    }

    override fun getPagingViewModel(): ListPagingViewModel<Any> = getFavoriteViewModel()

    override fun getItemBinders(): Map<Class<out Any>, FeedListAdapter.FeedItemViewBinder<Any, RecyclerView.ViewHolder>> {
        val itemClickListener: (MusicBean) -> Unit = { musicBean ->
            lifecycleScope.launch {
                // A tap while this item is already Loading is ignored, so repeated taps do not
                // start parallel downloads.
                val state = MusicDownloader.stateOf(musicBean).value
                if (state != LoadState.Loading) {
                    // Cancellation is swallowed without a toast, while any other failure shows
                    // download_fail.
                    try {
                        val localFile = MusicDownloader.download(requireContext(), musicBean)
                        // The result is used only if the coroutine is still active when the
                        // download returns.
                        if (isActive) {
                            val parent = parentFragment
                            if (parent is MusicFragment) {
                                parent.playMusic(musicBean, localFile)
                            }
                        }
                    } catch (e: CancellationException) {
                    } catch (e: Exception) {
                        (activity as? MusicActivity)?.showToast(R.string.download_fail)
                    }
                }
            }
        }
        // Unlike the click listener, this one does not check the load state first.
        val itemApplyListener: (MusicBean) -> Unit = { musicBean ->
            lifecycleScope.launch {
                try {
                    val localFile = MusicDownloader.download(requireContext(), musicBean)
                    if (isActive) {
                        // Publishes the chosen track and its file to the shared activity view
                        // model.
                        musicViewModel.musicFile.value = Pair(musicBean, localFile)
                        MusicSelectionBus.track(musicBean)
                    }
                } catch (e: CancellationException) {
                } catch (e: Exception) {
                    (activity as? MusicActivity)?.showToast(R.string.download_fail)
                }
            }
        }
        val itemFavoriteListener: (MusicBean, Boolean) -> Unit = { musicBean, isFavorite ->
            lifecycleScope.launch {
                if (isFavorite) {
                    SelectionStore.add(musicBean)
                    (activity as? MusicActivity)?.showToast(R.string.add_favorite_success)
                } else {
                    SelectionStore.remove(musicBean)
                    (activity as? MusicActivity)?.showToast(R.string.remove_favorite_success)
                }
            }
        }
        val binder = MusicItemViewBinder(
            viewLifecycleOwner,
            itemClickListener,
            itemApplyListener,
            itemFavoriteListener
        )
        // The binder is typed for its own model class, so it is cast to fit the adapter's
        // Any-typed map.
        @Suppress("UNCHECKED_CAST")
        return mapOf(binder.modelClass to binder as FeedListAdapter.FeedItemViewBinder<Any, RecyclerView.ViewHolder>)
    }

    /**
     * The full list is resubmitted, so appendData itself is not used.
     */
    override fun onItemsAppended(allData: List<Any>, appendData: List<Any>) {
        adapter.submitList(allData)
    }

    override fun onItemsReceived(data: List<Any>) {
        // The empty view is updated only here, not when items are appended.
        getEmptyGroup()?.visibility = if (data.isEmpty()) View.VISIBLE else View.GONE
        adapter.submitList(data)
    }

    fun getFavoriteViewModel(): MusicFavoriteListViewModel = viewModelLazy.value

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CeFragmentMusicFavoriteListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Paired with addListener in onViewCreated, so the listener stops touching binding and
        // adapter once the view is gone.
        SelectionStore.removeListener(favoriteListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 15 dp of top padding with clipToPadding off lets rows scroll through the padded area.
        binding.feedList.setPadding(0, DisplayUtils.dpToPx(requireContext(), 15f), 0, 0)
        binding.feedList.clipToPadding = false
        musicViewModel =
            ViewModelProvider(requireActivity()).get(MusicViewModel::class.java)
        SelectionStore.addListener(favoriteListener)
    }
}
