/*
 * Shows one music category as a paged list and lets the user preview, select or favourite tracks,
 * with a mini player bar for the current selection. The category arrives through the fragment
 * arguments and becomes a Paging object that the lazily built list view model reads. The selected
 * track and its file are held in a view model scoped to the activity, and every change to it
 * rebuilds the mini bar and moves the play-state observer to the new track. Play, stop, pause and
 * resume calls share currentPosition, so each later call acts on the position returned by the last
 * play.
 */
package org.daldazo.vision.fenriro.music

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import java.util.concurrent.CancellationException
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.daldazo.vision.fenriro.R
import org.daldazo.vision.fenriro.databinding.CeFragmentMusicCategoryListBinding
import org.daldazo.vision.fenriro.paging.ListPagingViewModel
import org.daldazo.vision.fenriro.paging.list.FeedListAdapter
import org.daldazo.vision.fenriro.util.ClickHandler
import org.daldazo.vision.fenriro.util.DisplayUtils

class MusicCategoryListFragment : BaseMusicFragment<Any>() {

    companion object {

        /**
         * The key "CATEGORY" must match the one read in onViewCreated, or the fragment dismisses
         * itself on start.
         */
        fun newInstance(category: MusicCategory) = MusicCategoryListFragment().also {
            it.arguments = Bundle().apply {
                putParcelable("CATEGORY", category)
            }
        }
    }

    private lateinit var paging: Paging

    /**
     * The initializer reads paging, so the first access must come after paging is assigned in
     * onViewCreated; earlier access throws because paging is lateinit.
     */
    private val categoryViewModel: MusicCategoryListViewModel by lazy {
        ViewModelProvider(
            this,
            MusicCategoryListViewModelFactory(paging)
        )[MusicCategoryListViewModel::class.java]
    }

    private lateinit var musicViewModel: MusicViewModel

    /**
     * Holds the value returned by MusicPlayer.play and is passed to stop, pause and resume. It
     * starts at 0 before anything has played.
     */
    private var currentPosition: Int = 0

    /**
     * Together with playingObserver, records which track's playing-state LiveData the observer is
     * attached to, so it can be detached when the selection changes or clears.
     */
    private var currentMusic: MusicBean? = null
    private var playingObserver: Observer<Boolean>? = null

    private lateinit var binding: CeFragmentMusicCategoryListBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = CeFragmentMusicCategoryListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the last started playback so that it does not outlive the fragment.
        MusicPlayer.stop(currentPosition)
    }

    override fun onPause() {
        super.onPause()
        MusicPlayer.pause(currentPosition)
    }

    override fun onResume() {
        super.onResume()
        MusicPlayer.resume(currentPosition)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without a category, the fragment dismisses itself and returns before
        // super.onViewCreated, so none of the views below are wired.
        val category = arguments?.getParcelable<MusicCategory>("CATEGORY") ?: run {
            dismiss()
            return
        }
        // Assigned before super.onViewCreated so that anything reaching categoryViewModel from
        // there already finds paging set.
        paging = Paging(category)
        super.onViewCreated(view, savedInstanceState)

        // Activity scope lets this selection be shared with other fragments of the same activity.
        musicViewModel = ViewModelProvider(requireActivity())[MusicViewModel::class.java]

        binding.categoryName.text = category.title
        binding.back.setOnClickListener { dismiss() }

        binding.currentMusic.llCurrentMusic.setOnClickListener(object : ClickHandler() {

            override fun onClick() {
                val musicFile = musicViewModel.musicFile.value ?: return
                // Tapping the bar toggles playback: the pair's first item is the track and its
                // second is the downloaded file passed to play.
                if (MusicPlayer.isPlaying(musicFile.first)) {
                    MusicPlayer.stop(currentPosition)
                } else {
                    currentPosition =
                        MusicPlayer.play(musicFile.first, musicFile.second)
                }
            }
        })

        binding.currentMusic.ivClose.setOnClickListener(object : ClickHandler() {
            override fun onClick() {
                // Clearing musicFile runs the observer below, which hides the bar and detaches the
                // play-state observer.
                musicViewModel.musicFile.value = null
                musicViewModel.musicCategory = null
            }
        })

        musicViewModel.musicFile.observe(viewLifecycleOwner) { musicFile ->
            binding.currentMusic.llCurrentMusic.isVisible = musicFile != null
            if (musicFile != null) {
                val music = musicFile.first
                // Detaching the previous track's observer first stops the old track's state from
                // driving the play icon and animation.
                currentMusic?.let { previous ->
                    playingObserver?.let { observer -> MusicPlayer.playingState(previous).removeObserver(observer) }
                }
                currentMusic = music
                binding.currentMusic.tvMusicName.text = music.title
                val resId = R.drawable.ce_music_default_cover
                Glide.with(binding.currentMusic.ivMusicCover).load(music.coverUrl).placeholder(resId)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(DisplayUtils.dpToPx(binding.root.context, 4f))))
                    .error(resId).into(binding.currentMusic.ivMusicCover)

                playingObserver =
                    Observer<Boolean> { isPlaying ->
                        binding.currentMusic.playImage.isVisible = isPlaying.not()
                        binding.currentMusic.lottieLikeanim.isVisible = isPlaying
                        if (isPlaying) {
                            binding.currentMusic.lottieLikeanim.playAnimation()
                        } else {
                            binding.currentMusic.lottieLikeanim.pauseAnimation()
                        }
                    }
                // Tied to viewLifecycleOwner, so the observation also ends when the view is
                // destroyed.
                MusicPlayer.playingState(music).observe(viewLifecycleOwner, playingObserver!!)
            } else {
                currentMusic?.let { music ->
                    playingObserver?.let { observer -> MusicPlayer.playingState(music).removeObserver(observer) }
                }
                currentMusic = null
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun getItemBinders(): Map<Class<out Any>, FeedListAdapter.FeedItemViewBinder<Any, RecyclerView.ViewHolder>> {
        val onPlay: (music: MusicBean) -> Unit = { music ->
            lifecycleScope.launch {
                // Ignores the tap while this track is already downloading, so repeated taps start
                // no parallel downloads.
                if (MusicDownloader.stateOf(music).value == LoadState.Loading) {
                    return@launch
                }
                try {
                    val musicFile =
                        MusicDownloader.download(requireContext(), music)
                    // Checked after the suspending download so that nothing is played or stopped
                    // once lifecycleScope has been cancelled.
                    if (isActive) {
                        if (MusicPlayer.isPlaying(music)) {
                            MusicPlayer.stop(currentPosition, true)
                        } else {
                            currentPosition =
                                MusicPlayer.play(music, musicFile)
                        }
                    }
                } catch (e: CancellationException) {
                    // Do nothing
                } catch (e: Exception) {
                    // Cancellation is caught first, so a cancelled download shows no failure
                    // toast; any other exception does.
                    showToast(R.string.download_fail)
                }
            }
        }
        val onSelect: (music: MusicBean) -> Unit = { music ->
            lifecycleScope.launch {
                try {
                    val musicFile =
                        MusicDownloader.download(requireContext(), music)
                    if (isActive) {
                        musicViewModel.run {
                            // Setting this value fires the musicFile observer, which shows the
                            // mini bar for the chosen track.
                            this.musicFile.value =
                                Pair(
                                    music,
                                    musicFile
                                )
                            this.musicCategory = paging.category
                        }
                        // Runs only after the download succeeds and the scope is still active,
                        // together with the view model update.
                        MusicSelectionBus.track(music)
                    }
                } catch (e: CancellationException) {
                    //Do nothing
                } catch (e: Exception) {
                    showToast(R.string.download_fail)
                }
            }
        }
        // isSelected is the new state, so true adds the track to SelectionStore and false removes
        // it, each followed by its own toast.
        val onFavorite: (music: MusicBean, isSelected: Boolean) -> Unit = { music, isSelected ->
            lifecycleScope.launch {
                val messageRes = if (isSelected) {
                    SelectionStore.add(music)
                    R.string.add_favorite_success
                } else {
                    SelectionStore.remove(music)
                    R.string.remove_favorite_success
                }
                showToast(messageRes)
            }
        }
        // A single binder is registered under its modelClass; the unchecked cast lets it fit the
        // adapter's Any-typed map.
        return MusicItemViewBinder(
            viewLifecycleOwner,
            onPlay,
            onSelect,
            onFavorite
        ).run { mapOf(modelClass to this as FeedListAdapter.FeedItemViewBinder<Any, RecyclerView.ViewHolder>) }
    }

    override fun getPagingViewModel(): ListPagingViewModel<Any> {
        return categoryViewModel
    }

    override fun onItemsAppended(
        allLoadedData: List<Any>,
        currentAddedData: List<Any>
    ) {
        // Passes the full loaded list, not just currentAddedData, so the adapter always receives
        // every loaded item.
        adapter.submitList(allLoadedData)
    }

    override fun onItemsReceived(data: List<Any>) {
        adapter.submitList(data)
    }
}
