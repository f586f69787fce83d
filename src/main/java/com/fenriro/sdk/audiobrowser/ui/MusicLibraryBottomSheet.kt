/*
 * Hosts the music library as a full-height bottom sheet dialog that shows a stack of child
 * screens, driven by actions read from a shared MusicLibraryViewModel. Each action observed from
 * the view model either opens a content, search or error screen on the child back stack, or
 * applies a track. The name of the top back stack entry is shown as the header title. A chosen
 * track is either passed to a track cut sheet or handed straight to the host's
 * OnMusicTrackHandler, which dismisses the dialog. Back presses and the close button share one
 * path that pops one screen or dismisses, and dismissing resets the view model's player, search
 * results, jobs and no-connection state.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.FragmentMusicLibraryBottomSheetBinding
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryTrack
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.audiobrowser.ext.toTrackData
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel.MusicLibraryAction.ApplyTrack
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel.MusicLibraryAction.MusicLibraryError
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel.MusicLibraryAction.OpenAllCategories
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel.MusicLibraryAction.OpenAllGenres
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel.MusicLibraryAction.OpenAllPopular
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel.MusicLibraryAction.OpenFavorite
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel.MusicLibraryAction.OpenFeatured
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel.MusicLibraryAction.OpenRecent
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel.MusicLibraryAction.OpenSearch
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel.MusicLibraryAction.OpenTracks
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.ContentMusicLibraryFragment
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.ErrorMusicLibraryFragment
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.MusicLibraryMainFragment
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.MusicLibrarySearchFragment
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.TrackCutArgs
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.TrackCutBottomSheet
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.domain.SoundRawData
import com.fenriro.sdk.core.ext.getDescription
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import com.fenriro.sdk.core.ui.ext.addFragment
import com.fenriro.sdk.core.ui.ext.replaceFragment
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.core.ui.ext.showTopToast
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Implements OnMusicTrackHandler so this sheet can forward a chosen track to its own host, and
 * DismissListener so closing the track cut sheet is reported to the view model.
 */
class MusicLibraryBottomSheet : BottomSheetDialogFragment(), OnMusicTrackHandler,
    TrackCutBottomSheet.DismissListener {

    companion object {
        const val TAG = "MusicLibraryBottomSheet"

        /**
         * Back stack size at or below which back dismisses the whole sheet instead of popping a
         * screen.
         */
        private const val ONE_FRAGMENT = 1
        private const val BUNDLE_KEY = "EXTRA_MUSIC_LIBRARY_ARGS"

        /**
         * Arguments go into the fragment bundle so they survive recreation; the lazy args property
         * reads them back on first use.
         */
        fun newInstance(args: MusicLibraryArgs) = MusicLibraryBottomSheet().apply {
            arguments = bundleOf(BUNDLE_KEY to args)
        }
    }

    private val musicLibraryViewModel by sharedViewModel<MusicLibraryViewModel>()

    /**
     * Throws when the sheet was built without the MusicLibraryArgs bundle entry; NONE mode skips
     * locking, so this is only read from lifecycle and UI callbacks.
     */
    private val args: MusicLibraryArgs by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<MusicLibraryArgs>(BUNDLE_KEY)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    private var _binding: FragmentMusicLibraryBottomSheetBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * Reads the top back stack entry, so it throws when the stack is empty (index -1); a null
     * entry name becomes an empty string.
     */
    private val lastFragmentHeader: String
        get() {
            val backStackEntry = childFragmentManager.getBackStackEntryAt(childFragmentManager.backStackEntryCount - 1)
            return backStackEntry.name ?: ""
        }

    /**
     * Cleared after the first non-null track is delivered, so the null sent from
     * onMusicLibraryDismiss never follows a real track.
     */
    private var trackDataHandler: OnMusicTrackHandler? = null

    override fun getTheme() = R.style.Theme_MusicLibraryBottomSheetTheme

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment that implements the handler wins over the host context; if neither
        // does, only a log entry is written and chosen tracks go nowhere.
        trackDataHandler = when {
            parentFragment is OnMusicTrackHandler -> parentFragment as OnMusicTrackHandler
            this.context is OnMusicTrackHandler -> this.context as OnMusicTrackHandler
            else -> {
                Log.wtf(
                    javaClass.simpleName,
                    if (this.context == null) "Fragment not attached to host" else "Can not get ${OnMusicTrackHandler::class.java.simpleName} callback"
                )
                null
            }
        }
    }

    /**
     * System back on the dialog goes through processBackClick, the same path as the close button,
     * so back pops inner screens before dismissing.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?) = object : BottomSheetDialog(requireContext(), theme) {
        override fun onBackPressed() = processBackClick()
    }.also {
        // On every show, the sheet height and peek height are both set to screen height minus
        // navigation bar, so it opens fully expanded; e.g. 2400 px minus 126 px gives 2274 px.
        it.setOnShowListener { _ ->
            it.findViewById<View>(R.id.design_bottom_sheet)?.let { view ->
                val newHeight = view.resources.displayMetrics.heightPixels - getNavigationBarHeightPx()
                val params = view.layoutParams
                params.height = newHeight
                view.requestLayout()

                BottomSheetBehavior.from(view).peekHeight = newHeight
            }

            // Progress listening starts each time the dialog is shown, not when the view is
            // created.
            musicLibraryViewModel.startListeningPlaybackProgress()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The root screen is added only when the child back stack is empty, so a stack restored
        // after recreation is not given a second root.
        _binding = FragmentMusicLibraryBottomSheetBinding.inflate(inflater, container, false)

        // create main music library fragment
        if (childFragmentManager.backStackEntryCount == 0) setMusicLibraryMainFragment()

        // The close button is throttled and uses the same pop-or-dismiss logic as system back.
        binding.musicLibraryCloseView.setOneFirePerIntervalClickListener {
            processBackClick()
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        // Preview playback must not outlive the sheet's view.
        musicLibraryViewModel.stopPlayback()
    }

    override fun onDetach() {
        super.onDetach()
        trackDataHandler = null
    }

    /**
     * A non-null track is forwarded once and the handler is then dropped; null skips forwarding;
     * in both cases the sheet dismisses, which then runs onDismiss.
     */
    override fun handleMusicTrack(data: TrackData?) {
        data?.let {
            trackDataHandler?.handleMusicTrack(it)
            trackDataHandler = null
        }

        dismiss()
    }

    override fun onTrackCutDismiss() {
        // Lets the view model know the cut sheet has finished with the track.
        musicLibraryViewModel.setTrackProceeded()
    }

    /**
     * Cleanup runs on every dismissal, whether from a chosen track, back at the root or a tap
     * outside the sheet.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        musicLibraryViewModel.releasePlayer()
        musicLibraryViewModel.clearSearchList()
        musicLibraryViewModel.cancelMusicLibraryJobs()
        musicLibraryViewModel.hideNoConnection()

        onMusicLibraryDismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observers are tied to viewLifecycleOwner, so they are dropped with the view and
        // registered again if it is recreated.
        observeMusicLibraryActions()

        binding.tryAgain.setOneFirePerIntervalClickListener {
            musicLibraryViewModel.proceedTryAgain()
        }

        // One-shot event: the snackbar is shown only the first time the event is read, and only
        // when the dialog window exists.
        musicLibraryViewModel.errorSnackbarData.observe(viewLifecycleOwner) { event ->
            if (event.contentIfNotHandled == true) {
                dialog?.window?.decorView?.let {
                    it.showSnackbar(
                        binding.snackbarAnchor,
                        getString(R.string.music_library_snackbar_error),
                    )
                }
            }
        }
    }

    private fun onMusicLibraryDismiss() {
        // In recommended-sound mode the host gets null on dismiss, unless a track was already
        // delivered and the handler cleared.
        if (args.fromRecommendedSound) {
            trackDataHandler?.handleMusicTrack(null)
        }
    }

    /**
     * The root screen's tag uses the "music" header string, and the header shows the top back
     * stack entry's name.
     */
    private fun setMusicLibraryMainFragment() {
        childFragmentManager.addFragment(
            fragment = MusicLibraryMainFragment.newInstance(),
            tag = resources.getString(R.string.music_library_header_music),
            containerId = R.id.fragment_container,
            addToBackStack = true,
        )
    }

    /**
     * With one screen or fewer, back dismisses and sends null through handleMusicTrack.
     */
    private fun processBackClick() {
        val isOneFragment = childFragmentManager.backStackEntryCount <= ONE_FRAGMENT

        if (!isOneFragment) {
            // peekContent reads the action without marking it handled, so the observer is not
            // affected.
            val lastAction = musicLibraryViewModel.musicLibraryAction.value?.peekContent()

            // An error screen is popped synchronously, so the header update that follows sees the
            // screen underneath.
            if (lastAction is MusicLibraryError) {
                musicLibraryViewModel.popAction()
                childFragmentManager.popBackStackImmediate()
                validateMusicLibraryHeader()

                return
            }

            // When the last action is OpenFeatured, neither branch returns, so back dismisses the
            // sheet even with several screens stacked.
            if (musicLibraryViewModel.getLastAction() !is OpenFeatured) {
                musicLibraryViewModel.stopPlayback()
                musicLibraryViewModel.cancelTrackDownloading()
                musicLibraryViewModel.hideNoConnection()
                musicLibraryViewModel.popAction()

                // The pop is only queued, so pending transactions are executed at once for
                // validateMusicLibraryHeader to read the new top entry.
                childFragmentManager.popBackStack()
                childFragmentManager.executePendingTransactions()

                validateMusicLibraryHeader()

                return
            }
        }

        handleMusicTrack(null)
    }

    /**
     * Observe actions that are triggered inside music library fragments
     */
    private fun observeMusicLibraryActions() {
        // contentIfNotHandled yields each action once, so a view recreated later does not replay
        // screens already opened.
        musicLibraryViewModel.musicLibraryAction.observe(viewLifecycleOwner) { event ->
            event?.contentIfNotHandled?.let { action ->
                when (action) {
                    is OpenAllCategories -> openFragment(
                        action = action,
                        title = resources.getString(R.string.music_library_collections),
                    )

                    is OpenAllGenres -> openFragment(
                        action = action,
                        title = resources.getString(R.string.music_library_genres),
                    )

                    is OpenTracks -> openFragment(
                        action = action,
                        title = action.category.title,
                    )

                    is OpenAllPopular -> openFragment(
                        action = action,
                        title = resources.getString(R.string.music_library_all_tracks),
                    )

                    is OpenSearch -> openSearchFragment()

                    is ApplyTrack -> applyTrack(action.track, action.soundRawData)

                    is MusicLibraryError -> showError(action)

                    else -> {
                        Log.w(TAG, "unhandled bottom sheet action $action")
                    }
                }

                // Runs after every handled action, including ones that only reach the warning
                // branch.
                validateMusicLibraryHeader()
            }
        }

        // "No connection" view
        musicLibraryViewModel.musicLibraryNoConnectionState.observe(viewLifecycleOwner) {
            binding.noConnectionGroup.isVisible = it
        }

        // "Cancel search" event
        musicLibraryViewModel.searchCancelEvent.observe(viewLifecycleOwner) { event ->
            if (event.contentIfNotHandled == true) {
                // Cancelling search acts exactly like pressing back.
                processBackClick()
            }
        }
    }

    /**
     * Playback and downloads from the current screen are stopped before it is replaced; a null
     * title becomes an empty tag.
     */
    private fun openFragment(action: MusicLibraryViewModel.MusicLibraryAction, title: String?) {
        musicLibraryViewModel.stopPlayback()
        musicLibraryViewModel.cancelTrackDownloading()

        val childFragmentManager = childFragmentManager

        childFragmentManager.replaceFragment(
            fragment = ContentMusicLibraryFragment.newInstance(action),
            tag = title ?: "",
            containerId = R.id.fragment_container,
            addToBackStack = true,
        )

        childFragmentManager.executePendingTransactions() // use to check the backstack entry count immediately
    }

    private fun openSearchFragment() {
        musicLibraryViewModel.stopPlayback()
        musicLibraryViewModel.cancelTrackDownloading()
        // Previous search results are cleared, so the search screen opens empty.
        musicLibraryViewModel.clearSearchList()

        childFragmentManager.replaceFragment(
            fragment = MusicLibrarySearchFragment.newInstance(),
            tag = getString(R.string.music_library_header_music),
            containerId = R.id.fragment_container,
            addToBackStack = true,
        )

        childFragmentManager.executePendingTransactions() // use to check the backstack entry count immediately
    }

    /**
     * Runs only after doIfTrackValid accepts the track.
     */
    private fun applyTrack(
        track: MusicLibraryTrack,
        data: SoundRawData?,
    ) = doIfTrackValid(track) {
        if (!args.fromRecommendedSound) {
            // In normal mode the track goes to TrackCutBottomSheet with the video duration and raw
            // data, and preview playback stops while it is open.
            val videoDurationMs = args.videoDurationMs
            TrackCutBottomSheet.newInstance(TrackCutArgs(track, videoDurationMs, data))
                .show(childFragmentManager, TrackCutBottomSheet.TAG)

            musicLibraryViewModel.stopPlayback()
        } else {
            // In recommended mode the whole track is used: toMs is set to its full duration, e.g.
            // 30000 ms, and it is delivered straight away, which dismisses the sheet.
            handleMusicTrack(track.toTrackData().copy(toMs = track.durationMs))
        }
    }

    private fun doIfTrackValid(track: MusicLibraryTrack, onValid: (track: MusicLibraryTrack) -> Unit) {
        // Only LOCAL tracks are checked, by URI against the minimum duration; tracks from any
        // other source are accepted without checking.
        val resultCode = when (track.trackSource) {
            TrackSource.LOCAL -> musicLibraryViewModel.trackDataValidator
                .validateByUri(track.uri, args.minTrackDurationMs)

            else -> TrackDataValidationResult.ACCEPTABLE
        }

        // A rejected track shows a top toast when its result has a description, and onValid is not
        // called.
        if (resultCode != TrackDataValidationResult.ACCEPTABLE) {
            val context = requireContext()
            resultCode.getDescription(context)?.let {
                context.showTopToast(it)
            }
        } else {
            onValid(track)
        }
    }

    private fun showError(action: MusicLibraryViewModel.MusicLibraryAction) {
        // popBackStack is only queued, so lastFragmentHeader still reads the screen being replaced
        // and the error screen keeps its title.
        childFragmentManager.popBackStack()

        childFragmentManager.addFragment(
            fragment = ErrorMusicLibraryFragment.newInstance(action),
            tag = lastFragmentHeader,
            containerId = R.id.fragment_container,
            addToBackStack = true,
        )
    }

    /**
     * Featured, favorite and recent screens show a close icon, and every other action shows a back
     * icon.
     */
    private fun validateMusicLibraryHeader() {
        when (musicLibraryViewModel.getLastAction()) {
            is OpenFeatured, is OpenFavorite, is OpenRecent -> binding.musicLibraryCloseView.setImageResource(R.drawable.ic_music_library_close)
            else -> binding.musicLibraryCloseView.setImageResource(R.drawable.ic_music_library_back)
        }
        // Throws if the back stack is empty, since the index would be -1.
        binding.musicLibraryHeader.text =
            childFragmentManager.getBackStackEntryAt(childFragmentManager.backStackEntryCount - 1).name
    }

    /**
     * Height of the system navigation bar in px, or 0 if it is not defined.
     */
    private fun getNavigationBarHeightPx(): Int {
        // Looks up the platform navigation bar dimension by name; when it is not defined the
        // result is 0 and the sheet uses the full screen height.
        val resId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resId > 0) resources.getDimensionPixelSize(resId) else 0
    }
}
