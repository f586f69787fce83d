/*
 * Shows a paged list of music search results for a keyword taken from the fragment's arguments,
 * plus a bar for the currently selected track that can play, stop or clear it. The keyword builds
 * a SearchPagingStore, which feeds the lazily created MusicSearchResultViewModel, and pages come
 * back through onItemsReceived and onItemsAppended into the adapter. Item callbacks download a
 * track before playing it or selecting it, or add it to or remove it from SelectionStore. The
 * activity-scoped MusicViewModel holds the selected track and its file, and its observer moves a
 * single playing-state observer from the old track to the new one. taskId ties the pause, resume
 * and stop calls to the last play started here.
 */
package org.daldazo.vision.fenriro.music

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.daldazo.vision.fenriro.R
import org.daldazo.vision.fenriro.databinding.CeFragmentSearchResultListBinding
import org.daldazo.vision.fenriro.paging.ListPagingViewModel
import org.daldazo.vision.fenriro.paging.list.FeedListAdapter
import org.daldazo.vision.fenriro.util.ClickHandler
import org.daldazo.vision.fenriro.util.DisplayUtils

class MusicSearchResultFragment : BaseMusicFragment<Any>() {
    companion object {
        /**
         * Stores the keyword under "KEYWORD"; onViewCreated reads it back and dismisses the
         * fragment when it is missing or empty.
         */
        fun newInstance(keyword: String): MusicSearchResultFragment {
            val bundle = Bundle()
            bundle.putString("KEYWORD", keyword)
            val fragment = MusicSearchResultFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var binding: CeFragmentSearchResultListBinding
    /**
     * Lazy because the factory needs paging, which is only assigned in onViewCreated; building it
     * before then would read an uninitialized lateinit and throw.
     */
    private val viewModel: MusicSearchResultViewModel by lazy {
        MusicSearchResultViewModelFactory(paging).let {
            ViewModelProvider(this, it).get(MusicSearchResultViewModel::class.java)
        }
    }

    private lateinit var musicViewModel: MusicViewModel
    /**
     * Id returned by the last MusicPlayer.play started here; it stays 0 until something is played,
     * and that value is what the lifecycle callbacks pass to stop, pause and resume.
     */
    private var taskId = 0

    override fun onItemsReceived(data: List<Any>) {
        adapter.submitList(data)
    }

    /**
     * Passes allData rather than appendData, so the adapter is always given the whole list.
     */
    override fun onItemsAppended(allData: List<Any>, appendData: List<Any>) {
        adapter.submitList(allData)
    }

    override fun getPagingViewModel(): ListPagingViewModel<Any> = viewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CeFragmentSearchResultListBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Stops the tracked play when the fragment is destroyed; onPause and onResume below pause and
     * resume the same taskId.
     */
    override fun onDestroy() {
        super.onDestroy()
        MusicPlayer.stop(taskId)
    }

    override fun onPause() {
        super.onPause()
        MusicPlayer.pause(taskId)
    }

    override fun onResume() {
        super.onResume()
        MusicPlayer.resume(taskId)
    }

    private lateinit var paging: SearchPagingStore

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val keyword = arguments?.getString("KEYWORD")
        // Returns before super.onViewCreated, so with no keyword, paging, the view model, the
        // listeners and the observers are never set up.
        if (keyword.isNullOrEmpty()) {
            dismiss()
            return
        } else
            paging = SearchPagingStore(keyword)

        // Runs only after paging is assigned, so the lazy view model can be built from this point
        // on.
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so the selected track is shared with other fragments of the same
        // activity.
        musicViewModel =
            ViewModelProvider(requireActivity()).get(MusicViewModel::class.java)

        binding.titleView.text = keyword
        binding.closeButton.setOnClickListener(this::onBackClick)
        binding.searchLayout.setOnClickListener(this::onCloseClick)
        binding.currentMusicLayout.llCurrentMusic.setOnClickListener(object : ClickHandler() {
            override fun onClick() {
                // If the selected track is playing, a tap stops it; otherwise it plays the stored
                // file (second) and keeps the new taskId.
                musicViewModel.musicFile.value?.let {
                    if (MusicPlayer.isPlaying(it.first)) {
                        MusicPlayer.stop(taskId)
                    } else {
                        taskId = MusicPlayer.play(it.first, it.second)
                    }
                }
            }
        })
        binding.currentMusicLayout.ivClose.setOnClickListener(object : ClickHandler() {
            override fun onClick() {
                // Clearing the pair hides the bar through the musicFile observer below, which also
                // detaches the playing observer.
                musicViewModel.musicFile.value = null
                musicViewModel.musicCategory = null
            }
        })
        // The 16dp top margin is only set when the list's layout params support margins.
        val layoutParams = binding.feedList.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams.topMargin = DisplayUtils.dpToPx(requireContext(), 16f)
            binding.feedList.layoutParams = layoutParams
        }

        musicViewModel.musicFile.observe(viewLifecycleOwner) {
            binding.currentMusicLayout.llCurrentMusic.visibility = if (it != null) {
                View.VISIBLE
            } else {
                View.GONE
            }
            if (it != null) {
                // Removes the previous track's observer before attaching one for the new track, so
                // only one track's playing state drives the bar.
                playingObserver?.let { observer ->
                    currentMusic?.let { music ->
                        MusicPlayer.playingState(music).removeObserver(observer)
                    }
                }
                currentMusic = it.first
                binding.currentMusicLayout.tvMusicName.text = it.first.title
                Glide.with(binding.currentMusicLayout.ivMusicCover)
                    .load(it.first.coverUrl)
                    .placeholder(R.drawable.ce_music_default_cover)
                    .apply(
                        RequestOptions.bitmapTransform(
                            RoundedCorners(
                                DisplayUtils.dpToPx(
                                    binding.root.context,
                                    4f
                                )
                            )
                        )
                    )
                    .error(R.drawable.ce_music_default_cover)
                    .into(binding.currentMusicLayout.ivMusicCover)
                // While playing, playImage is hidden and the animation is shown and running; when
                // not playing, playImage shows and the animation is paused and hidden.
                playingObserver = Observer<Boolean> { isPlaying ->
                    binding.currentMusicLayout.playImage.visibility =
                        if (!isPlaying) View.VISIBLE else View.GONE
                    binding.currentMusicLayout.lottieLikeanim.visibility =
                        if (isPlaying) View.VISIBLE else View.GONE
                    if (isPlaying) {
                        binding.currentMusicLayout.lottieLikeanim.playAnimation()
                    } else {
                        binding.currentMusicLayout.lottieLikeanim.pauseAnimation()
                    }
                }.also { observer ->
                    MusicPlayer.playingState(it.first).observe(viewLifecycleOwner, observer)
                }
            } else if (currentMusic != null) {
                // A cleared selection after a track detaches that track's observer and forgets the
                // track, so a later selection starts fresh.
                playingObserver?.let { observer ->
                    MusicPlayer.playingState(currentMusic!!).removeObserver(observer)
                }
                currentMusic = null
            }
        }
    }

    /**
     * Track and observer currently registered on MusicPlayer.playingState; they are kept together
     * so the observer can later be removed from the right track.
     */
    private var currentMusic: MusicBean? = null
    private var playingObserver: Observer<Boolean>? = null

    private fun onBackClick(view: View) {
        dismiss()
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    /**
     * Builds one binder with three callbacks (toggle playback, select the track, and add or remove
     * a favorite) and maps it under its modelClass.
     */
    override fun getItemBinders(): Map<Class<out Any>, FeedListAdapter.FeedItemViewBinder<Any, RecyclerView.ViewHolder>> {
        val apply = MusicItemViewBinder(viewLifecycleOwner,
            { band: MusicBean ->
                lifecycleScope.launch {
                    // A tap on a track that is still downloading is ignored, so no second download
                    // starts for it.
                    if (MusicDownloader.stateOf(band).value == LoadState.Loading) {
                        return@launch
                    }

                    try {
                        val musicFile = MusicDownloader.download(requireContext(), band)
                        // Skips playback if the scope was cancelled while the download was
                        // running.
                        if (isActive) {
                            if (MusicPlayer.isPlaying(band)) {
                                MusicPlayer.stop(taskId, true)
                            } else {
                                taskId = MusicPlayer.play(band, musicFile)
                            }
                        }
                    } catch (e: CancellationException) {
                        // 被主动取消，不用处理
                    } catch (e: Exception) {
                        // Any other failure, in the download or in playback, shows the
                        // download_fail toast.
                        showToast(R.string.download_fail)
                    }
                }
            },
            { band: MusicBean ->
                lifecycleScope.launch {
                    try {
                        val musicFile = MusicDownloader.download(requireContext(), band)
                        if (isActive) {
                            // Publishing the pair makes the current-music bar show this track
                            // through the observer in onViewCreated; MusicSelectionBus.track then
                            // records the choice.
                            musicViewModel.musicFile.value = Pair(band, musicFile)
                            MusicSelectionBus.track(band)
                        }
                    } catch (e: CancellationException) {
                        // 被主动取消，不用处理
                    } catch (e: Exception) {
                        showToast(R.string.download_fail)
                    }
                }
            },
            { band: MusicBean, isLiked: Boolean ->
                lifecycleScope.launch {
                    // Needs no download: it only updates SelectionStore and shows the matching
                    // success message.
                    if (isLiked) {
                        SelectionStore.add(band)
                    } else {
                        SelectionStore.remove(band)
                    }
                    val toastTxt =
                        if (isLiked) R.string.add_favorite_success else R.string.remove_favorite_success
                    showToast(toastTxt)
                }
            })
        // The binder is cast to the generic Any type the map requires, which the compiler cannot
        // check, hence the suppression.
        @Suppress("UNCHECKED_CAST")
        return mapOf(apply.modelClass to apply as FeedListAdapter.FeedItemViewBinder<Any, RecyclerView.ViewHolder>)
    }
}
