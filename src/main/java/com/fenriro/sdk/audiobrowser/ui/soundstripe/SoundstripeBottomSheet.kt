/*
 * Hosts the music browsing screens in a bottom sheet dialog, with a child fragment back stack
 * inside, and passes a picked track to an OnMusicTrackHandler chosen on attach. Each time the
 * sheet is shown, it stretches to full height and asks the shared SoundstripeViewModel for the
 * first featured page and for playback progress. The view model's musicLibraryAction events open
 * search, show an error screen, or validate a track and open TrackCutBottomSheet. After each
 * event, the header text and close icon are rebuilt from the top back stack entry and the view
 * model's lastAction. The back button, the close view and search cancel all go through
 * processBackClick, which pops the child stack or dismisses the sheet.
 */
package com.fenriro.sdk.audiobrowser.ui.soundstripe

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
import com.fenriro.sdk.audiobrowser.databinding.FragmentSoundstripeBottomSheetBinding
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryTrack
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryArgs
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.ErrorMusicLibraryFragment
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
import com.fenriro.sdk.core.ui.ext.showTopToast
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class SoundstripeBottomSheet : BottomSheetDialogFragment(), OnMusicTrackHandler, TrackCutBottomSheet.DismissListener {

    /**
     * Koin's sharedViewModel takes the instance from the activity's ViewModelStore, so child
     * fragments that use it share the same state.
     */
    private val soundstripeViewModel: SoundstripeViewModel by sharedViewModel()
    /**
     * Read from the arguments that newInstance stores, and throws if they are missing; NONE is
     * enough because fragments are only touched on the main thread.
     */
    private val args: MusicLibraryArgs by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<MusicLibraryArgs>(BUNDLE_KEY)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    /**
     * getIdentifier returns 0 when the system dimen is missing, so the height then falls back to 0
     * px.
     */
    private val navigationBarHeightPx get() = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        .takeIf { it > 0 }
        ?.let { resources.getDimensionPixelSize(it) }
        ?: 0

    private var _binding: FragmentSoundstripeBottomSheetBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding: FragmentSoundstripeBottomSheetBinding get() = _binding!!

    private var trackDataHandler: OnMusicTrackHandler? = null
    /**
     * Requires at least one back stack entry, because getBackStackEntryAt throws on an index of
     * -1.
     */
    private val lastFragmentHeader get() = childFragmentManager.getBackStackEntryAt(childFragmentManager.backStackEntryCount - 1).name.orEmpty()

    override fun getTheme(): Int = R.style.Theme_MusicLibraryBottomSheetTheme

    /**
     * The handler is cleared before dismissing, so a second call no longer reaches the old
     * handler.
     */
    override fun handleMusicTrack(data: TrackData?) {
        trackDataHandler?.handleMusicTrack(data)
        trackDataHandler = null
        dismiss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The parent fragment is preferred over the host context. If neither implements the
        // interface, the handler stays null, the problem is logged, and picked tracks go nowhere.
        trackDataHandler = when {
            parentFragment is OnMusicTrackHandler -> parentFragment as OnMusicTrackHandler
            getContext() !is OnMusicTrackHandler -> null.also {
                val description = if (getContext() == null) {
                    "Fragment not attached to host"
                } else {
                    "Can not get ${OnMusicTrackHandler::class.java.simpleName} callback"
                }

                Log.wtf(javaClass.simpleName, description)
            }
            else -> getContext() as OnMusicTrackHandler
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        return object : BottomSheetDialog(requireContext(), theme) {
            /**
             * System back is routed through processBackClick, so it walks the child back stack
             * instead of closing the dialog straight away.
             */
            override fun onBackPressed() {
                processBackClick()
            }
        }.apply {
            // Runs on every show, so the featured load and progress listening restart each time
            // the dialog appears.
            setOnShowListener {
                // Stretch the sheet to the screen height minus the navigation bar
                val bottomSheet = findViewById<View>(R.id.design_bottom_sheet)

                if (bottomSheet != null) {
                    // Example: a 2400 px display with a 126 px navigation bar gives a sheet of
                    // 2274 px.
                    val screenHeight = bottomSheet.resources.displayMetrics.heightPixels - navigationBarHeightPx
                    bottomSheet.apply {
                        layoutParams.height = screenHeight
                        requestLayout()
                    }

                    val behavior = BottomSheetBehavior.from(bottomSheet)
                    // A peek height equal to the full height makes the sheet open fully rather
                    // than half-collapsed.
                    behavior.peekHeight = screenHeight
                }

                soundstripeViewModel.getFeaturedData(loadFirstPage = true)
                soundstripeViewModel.startListeningPlaybackProgress()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSoundstripeBottomSheetBinding.inflate(inflater, container, false)

        // Adds the popular screen as the first back stack entry; processBackClick treats that
        // entry as the root.
        setSoundstripePopularFragmentFragment()

        binding.musicLibraryCloseView.setOneFirePerIntervalClickListener { processBackClick() }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The observers are bound to the view lifecycle, so they stop when the view is destroyed
        // while the dialog fragment still lives.
        observeMusicLibraryActions()

        binding.tryAgain.setOneFirePerIntervalClickListener {
            soundstripeViewModel.proceedTryAgain()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
        // Playback ends together with the view, since the player controls live in the destroyed
        // view.
        soundstripeViewModel.stopPlayback()
    }

    override fun onDetach() {
        super.onDetach()

        trackDataHandler = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Resets the jobs, the player and the no-connection flag, so the next show of the shared
        // view model starts clean.
        soundstripeViewModel.cancelTrackJobs()
        soundstripeViewModel.releasePlayer()
        soundstripeViewModel.hideNoConnection()
    }

    override fun onTrackCutDismiss() {
        // TrackCutBottomSheet calls this when it closes; the result is reported to the view model
        // through setTrackProceeded.
        soundstripeViewModel.setTrackProceeded()
    }

    private fun observeMusicLibraryActions() {
        // contentIfNotHandled hands each event out once, so a new view observing the same LiveData
        // does not replay old actions.
        soundstripeViewModel.musicLibraryAction.observe(viewLifecycleOwner) { event ->
            event?.contentIfNotHandled?.let { action ->
                when (action) {
                    is MusicLibraryViewModel.MusicLibraryAction.ApplyTrack -> applyTrack(action.track, action.soundRawData)
                    is MusicLibraryViewModel.MusicLibraryAction.MusicLibraryError -> showError(action)
                    is MusicLibraryViewModel.MusicLibraryAction.OpenSearch -> openSearchFragment()
                    else -> Log.w(TAG, "unhandled bottom sheet action $action")
                }

                // Runs after every consumed action, unhandled ones included, so the header always
                // matches the current top entry.
                validateDialogHeader()
            }
        }

        soundstripeViewModel.musicLibraryNoConnectionState.observe(viewLifecycleOwner) { isNoConnection ->
            binding.noConnectionGroup.isVisible = isNoConnection
        }

        soundstripeViewModel.searchCancelEvent.observe(viewLifecycleOwner) {
            // Search cancel is treated exactly like a back press.
            if (it.contentIfNotHandled == true) {
                processBackClick()
            }
        }
    }

    private fun openSearchFragment() {
        soundstripeViewModel.stopPlayback()
        soundstripeViewModel.cancelTrackDownloading()
        soundstripeViewModel.clearSearchList()

        // executePendingTransactions commits the replace synchronously, so the
        // validateDialogHeader call that follows in the observer already sees the search entry on
        // top.
        with(childFragmentManager) {
            replaceFragment(
                SoundstripeSearchFragment.newInstance(),
                getString(R.string.music_library_header_music),
                R.id.fragment_container,
                true,
            )

            executePendingTransactions()
        }
    }

    private fun applyTrack(track: MusicLibraryTrack, soundRawData: SoundRawData?) {
        // Only a track that passes validation opens the cut sheet, and playback stops only in that
        // case.
        doIfTrackValid(track) { validTrack ->
            TrackCutBottomSheet.newInstance(
                TrackCutArgs(
                    track = validTrack,
                    videoDurationMs = args.videoDurationMs,
                    soundRawData = soundRawData,
                )
            ).show(childFragmentManager, TrackCutBottomSheet.TAG)

            soundstripeViewModel.stopPlayback()
        }
    }

    private fun doIfTrackValid(track: MusicLibraryTrack, onValid: (track: MusicLibraryTrack) -> Unit) {
        // Only LOCAL tracks are checked by URI against the minimum duration; tracks from any other
        // source count as ACCEPTABLE.
        when (val validationResult = if (track.trackSource == TrackSource.LOCAL) {
            soundstripeViewModel.trackDataValidator.validateByUri(track.uri, args.minTrackDurationMs)
        } else {
            TrackDataValidationResult.ACCEPTABLE
        }
        ) {
            TrackDataValidationResult.ACCEPTABLE -> {
                onValid(track)
            }
            else -> {
                // A rejected track shows a top toast only when its result has a description; a
                // null description shows nothing.
                requireContext().run {
                    validationResult.getDescription(this)?.let {
                        showTopToast(it)
                    }
                }
            }
        }
    }

    private fun processBackClick() {
        // Back is ignored while a track is being processed.
        if (soundstripeViewModel.isProceedingTrack) {
            return
        }

        // A count above 1 means a screen sits above the root. For example, popular plus search (2)
        // pops search, while the root alone (1) dismisses the sheet.
        if (childFragmentManager.backStackEntryCount > 1) {
            soundstripeViewModel.popAction()
            // The last fragment in the list is taken as the visible one; closing search tells the
            // view model to end the search state first.
            val lastFragment = childFragmentManager.fragments.last()

            if (lastFragment is SoundstripeSearchFragment) {
                soundstripeViewModel.onSearchClose()
            }

            soundstripeViewModel.stopPlayback()
            soundstripeViewModel.cancelTrackJobs()
            // The pop is done immediately so that validateDialogHeader below reads the new top
            // entry.
            childFragmentManager.popBackStackImmediate()

            validateDialogHeader()
        } else {
            dismiss()
        }
    }

    private fun setSoundstripePopularFragmentFragment() {
        val header = resources.getString(R.string.music_library_header_music)
        childFragmentManager.addFragment(
            SoundstripePopularFragment.newInstance(),
            header,
            R.id.fragment_container,
            true,
        )
    }

    private fun showError(action: MusicLibraryViewModel.MusicLibraryAction) {
        // popBackStack is asynchronous, so lastFragmentHeader below still reads the entry being
        // popped. The error screen therefore keeps the header of the screen it replaces.
        childFragmentManager.popBackStack()
        childFragmentManager.addFragment(
            ErrorMusicLibraryFragment.newInstance(action),
            lastFragmentHeader,
            R.id.fragment_container,
            true,
        )
    }

    private fun validateDialogHeader() {
        val lastAction = soundstripeViewModel.lastAction
        // The featured, favorite and recent actions are root-level screens and show a close icon;
        // every other action shows a back arrow.
        binding.musicLibraryCloseView.setImageResource(
            if (lastAction is MusicLibraryViewModel.MusicLibraryAction.OpenFeatured
                || lastAction is MusicLibraryViewModel.MusicLibraryAction.OpenFavorite
                || lastAction is MusicLibraryViewModel.MusicLibraryAction.OpenRecent
            ) {
                R.drawable.ic_music_library_close
            } else {
                R.drawable.ic_music_library_back
            }
        )

        binding.musicLibraryHeader.text = childFragmentManager.getBackStackEntryAt(
            childFragmentManager.backStackEntryCount - 1
        ).name.orEmpty()
    }

    companion object {
        const val TAG = "SoundstripeBottomSheet"

        private const val BUNDLE_KEY = "EXTRA_MUSIC_LIBRARY_ARGS"

        /**
         * The args are stored in the arguments bundle, so they survive fragment recreation and are
         * read back lazily through args.
         */
        fun newInstance(args: MusicLibraryArgs): SoundstripeBottomSheet {
            return SoundstripeBottomSheet().apply {
                arguments = bundleOf(
                    BUNDLE_KEY to args,
                )
            }
        }
    }
}
