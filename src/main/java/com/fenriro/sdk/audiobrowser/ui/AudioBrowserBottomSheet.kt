/*
 * Shows a bottom-sheet dialog where the user browses categories, remote tracks and an on-device
 * audio library, searches, previews and downloads tracks, and hands the chosen track back to a
 * host. AudioBrowserViewModel owns all state, and observeData turns each currentStateData emission
 * into list contents, loading and error views, the title, the search hint and the search text.
 * onViewCreated must create trackFooterAdapter and start observing before the dialog's show
 * listener runs initViews, which attaches the adapters and click listeners. A chosen track is
 * validated (only local tracks are checked against a minimum duration), passed to the
 * OnMusicTrackHandler found in onAttach, and then the sheet dismisses.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.data.AudioBrowserConfig
import com.fenriro.sdk.audiobrowser.data.BrowserTrackData
import com.fenriro.sdk.audiobrowser.data.ContentData
import com.fenriro.sdk.audiobrowser.data.LoadingStatus
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.databinding.FragmentAudioBrowserBinding
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel.MusicLibraryPlaceholderState as PlaceholderState
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.audiobrowser.ext.toTrackData
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.getDescription
import com.fenriro.sdk.core.ext.whenStateAtLeast
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.core.ui.ext.hide
import com.fenriro.sdk.core.ui.ext.removeDecorations
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.setVisibleOrGoneWithAlpha
import com.fenriro.sdk.core.ui.ext.setVisibleOrInvisibleWithAlpha
import com.fenriro.sdk.core.ui.ext.showInfoAlertDialog
import com.fenriro.sdk.core.ui.ext.showTopToast
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Create instances through newInstance so that the arguments bundle holds AudioBrowserArgs; args
 * reads that bundle lazily and throws if it is missing.
 */
class AudioBrowserBottomSheet : BottomSheetDialogFragment() {

    companion object {
        const val TAG = "AudioBrowserBottomSheet"
        /**
         * Fraction of the display height used for both the sheet height and the peek height; on a
         * 2000 px tall display the sheet is 1400 px and opens fully at that size.
         */
        private const val DISPLAY_HEIGHT_PERCENT = 0.7

        /**
         * The bundle key must match the key read back in args.
         */
        fun newInstance(args: AudioBrowserArgs): AudioBrowserBottomSheet {
            return AudioBrowserBottomSheet().apply {
                arguments = bundleOf("EXTRA_AUDIO_BROWSER_ARGS" to args)
            }
        }
    }

    /**
     * Resolved by Koin and scoped to this fragment; the internal visibility lets other code in the
     * module reach it.
     */
    internal val viewModel: AudioBrowserViewModel by viewModel()

    /**
     * Built from the activity's base context, so it can only be resolved once the fragment is
     * attached; it is first read when trackDataAdapter is created.
     */
    private val imageLoader by inject<ImageLoader> {
        parametersOf(requireActivity().baseContext)
    }

    /**
     * Android 13 (API 33) and later use READ_MEDIA_AUDIO for audio files, while older versions use
     * READ_EXTERNAL_STORAGE.
     */
    private val myLibraryPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        Manifest.permission.READ_MEDIA_AUDIO
    } else {
        Manifest.permission.READ_EXTERNAL_STORAGE
    }

    /**
     * Registered at construction, as the Activity Result API requires. A grant opens the library;
     * a denial dismisses the sheet only in the LOCAL config and otherwise leaves the current
     * content in place.
     */
    private val requestLibraryPermissionsLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                viewModel.openLibrary()
            } else if (viewModel.audioBrowserConfig == AudioBrowserConfig.LOCAL) {
                dismiss()
            }
        }

    /**
     * Lazy without locking because it is only read on the main thread; requireArguments throws
     * when no bundle was set, and requireNotNull throws when the key is absent.
     */
    private val args by lazy(LazyThreadSafetyMode.NONE) {
        requireNotNull(
            requireArguments().getParcelable<AudioBrowserArgs>("EXTRA_AUDIO_BROWSER_ARGS")
        ) { "'parcelable' data must be set!" }
    }

    /**
     * Assigned in onCreateView; the binding getter throws a NullPointerException if it is read
     * before that.
     */
    private var _binding: FragmentAudioBrowserBinding? = null
    private val binding: FragmentAudioBrowserBinding
        get() = _binding!!

    /**
     * Set in onAttach and cleared in onDetach. When it is null, applyTrack still dismisses the
     * sheet but delivers no track.
     */
    private var trackDataHandler: OnMusicTrackHandler? = null

    /**
     * Built on first use, either from initViews or from a state emission. By then
     * trackAdapterCallback, which is declared below, has already been initialised, because field
     * initialisers run at construction and this lazy block runs later.
     */
    internal val trackDataAdapter by lazy(LazyThreadSafetyMode.NONE) {
        AudioBrowserAdapter(
            imageLoader = imageLoader,
            actionCallback = trackAdapterCallback,
            durationFormatter = viewModel.durationFormatter,
            trackDataValidator = viewModel.trackDataValidator,
            minTrackDurationMs = args.minTrackDurationMs,
        )
    }
    /**
     * Assigned in onViewCreated; initViews and setLoadingStatus read it, so calling them before
     * onViewCreated throws UninitializedPropertyAccessException.
     */
    lateinit var trackFooterAdapter: ReposLoadStateAdapter

    /**
     * Routes row actions to the view model; track selection and playback toggling go through
     * doIfTrackValid first.
     */
    private val trackAdapterCallback = object : AudioBrowserAdapter.ActionCallback {

        override fun onOpenCategory(data: BrowserTrackData.Category) {
            viewModel.openCategory(data)
        }

        override fun onTrackSelected(data: BrowserTrackData.Track) {
            applyTrack(data.durationTrackData)
        }

        override fun onStartDownloading(data: BrowserTrackData.Track) {
            viewModel.downloadTrack(data)
        }

        override fun onCancelDownloading(data: BrowserTrackData.Track) {
            viewModel.cancelDownloadingTrack(data)
        }

        override fun onTogglePlayback(data: BrowserTrackData.Track) {
            doIfTrackValid(data.durationTrackData) {
                viewModel.togglePlayback(data)
            }
        }

        // While the user drags the seek control, playback is paused on start, the position is
        // updated, and playback resumes on stop.
        override fun onCurrentTrackPositionChanged(position: Long) {
            viewModel.setSelectedTrackPosition(position)
        }

        override fun onStartCurrentTrackPositionChange() {
            viewModel.pauseSelectedTrack()
        }

        override fun onStopCurrentTrackPositionChange() {
            viewModel.resumeSelectedTrack()
        }
    }

    /**
     * Every text change triggers a search; initViews registers it with no debounce delay.
     */
    private val searchQueryTextListener: (String) -> Unit = {
        viewModel.performSearch(it)
    }

    /**
     * Looks for the handler on the parent fragment first, then on the host context, and logs
     * through Log.wtf when neither implements OnMusicTrackHandler.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        trackDataHandler = parentFragment as? OnMusicTrackHandler ?: run {
            val hostContext = this.context
            if (hostContext is OnMusicTrackHandler) hostContext
            else null.also {
                val fragmentTag = javaClass.simpleName
                if (hostContext == null) {
                    Log.wtf(fragmentTag, "Fragment not attached to host")
                } else {
                    val callbackName = OnMusicTrackHandler::class.java.simpleName
                    Log.wtf(fragmentTag, "Can not get $callbackName callback")
                }
            }
        }
    }

    /**
     * Suppressed because the code reads the material library's design_bottom_sheet id. Back
     * presses go to handleBackPressed instead of dismissing, and the sheet closes only when the
     * state becomes null in observeData.
     */
    @SuppressLint("RestrictedApi")
    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        return object : BottomSheetDialog(requireContext(), theme) {
            override fun onBackPressed() {
                viewModel.handleBackPressed()
            }
        }.also { bottomSheetDialog ->
            bottomSheetDialog.setOnShowListener {
                // Sheet takes a fixed share of the screen height
                val bottomSheet = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)
                // When the sheet view is not found, its size is left unchanged but initViews still
                // runs.
                if (bottomSheet != null) {
                    val height =
                        (bottomSheet.resources.displayMetrics.heightPixels * DISPLAY_HEIGHT_PERCENT).toInt()
                    bottomSheet.layoutParams.height = height
                    bottomSheet.requestLayout()
                    val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
                    bottomSheetBehavior.peekHeight = height
                }
                // Runs on each show of the dialog, so the adapters and listeners are reassigned
                // every time it is shown.
                initViews()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentAudioBrowserBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDetach() {
        super.onDetach()
        trackDataHandler = null
    }

    /**
     * The view model is told about the close before the framework's own dismiss handling.
     */
    override fun onDismiss(dialog: DialogInterface) {
        viewModel.onClose()
        super.onDismiss(dialog)
    }

    /**
     * Playback stops while the sheet is paused, and onResume resumes the selected track.
     */
    override fun onPause() {
        viewModel.stopPlayback()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        viewModel.resumeSelectedTrack()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The footer's action loads more tracks. It is created before observeData so that the
        // first state emission can set its placeholderState.
        trackFooterAdapter = ReposLoadStateAdapter(viewModel::loadMoreTracks)
        observeData()
    }

    private fun initViews() {
        // Returns silently if the fragment has already been detached when the dialog shows.
        val ctx = context ?: return
        binding.audioBrowserTrackList.apply {
            layoutManager = LinearLayoutManager(ctx)
            // Track rows come first and the footer row comes after them in the same list.
            adapter = ConcatAdapter(trackDataAdapter, trackFooterAdapter)
        }
        binding.audioBrowserTrackSearch.setTextListener(
            delay = 0,
            listener = searchQueryTextListener
        )
        binding.audioBrowserCloseView.setOneFirePerIntervalClickListener {
            // The close button goes through the dialog's back press and therefore reaches
            // handleBackPressed, just like the system back key.
            dialog?.onBackPressed()
        }
        binding.audioBrowserLibraryView.setOneFirePerIntervalClickListener {
            viewModel.askLibraryPermissions()
        }

        // Zero durations make submitList and item changes apply without add, remove or change
        // animations.
        val itemAnimator = binding.audioBrowserTrackList.itemAnimator
        if (itemAnimator is SimpleItemAnimator) {
            itemAnimator.addDuration = 0L
            itemAnimator.removeDuration = 0L
            itemAnimator.changeDuration = 0L
        }
        binding.audioBrowserCameraTrackResetBtn.setOneFirePerIntervalClickListener {
            viewModel.resetActiveAudioTrack()
        }

        binding.audioBrowserConnectionErrorBtn.setOneFirePerIntervalClickListener {
            viewModel.retryLastOperation()
        }
    }

    private fun observeData() {
        viewModel.connectionLiveData.observe(viewLifecycleOwner, viewModel::handleInternetConnection)

        viewModel.currentStateData.observe(viewLifecycleOwner) { state ->
            if (state != null) {
                // Activated only at the top-level category list, where no category is open.
                binding.audioBrowserCloseView.isActivated =
                    state.contentData is ContentData.Categories && state.contentData.category == null
                // The loading status is applied before the content data; it submits the list and
                // toggles the error and search views.
                setLoadingStatus(state.loadingStatus, state.contentData, state.lastChosenItem)
                setContentData(state.contentData)
                setSearchQuery(state.searchQuery)
                // A finished download is applied right away, so it is validated, handed to the
                // host, and the sheet dismisses.
                state.downloadedTrack?.let {
                    applyTrack(it)
                }
            } else {
                // A null state closes the sheet, which is how back navigation from the top level
                // ends.
                dismiss()
            }
        }
        // The index is taken from trackDataAdapter's list, which comes first in the ConcatAdapter,
        // so it matches the layout position. Only a holder that is currently laid out and is a
        // TrackViewHolder receives the progress update.
        viewModel.selectedTrackCurrentPosition.observe(viewLifecycleOwner) { currentPosition ->
            val playingTrackPosition = trackDataAdapter.currentList.indexOfFirst {
                it is BrowserTrackData.Track && it.isPlaying
            }
            val trackViewHolder =
                binding.audioBrowserTrackList.findViewHolderForLayoutPosition(playingTrackPosition) as? AudioBrowserAdapter.TrackViewHolder
            trackViewHolder?.updatePlayingProgress(currentPosition)
        }
        // contentIfNotHandled hands out the content once, so observing again does not ask for
        // permissions a second time; takeIf lets only a true value through.
        viewModel.askLibraryPermissions.observe(viewLifecycleOwner) { event ->
            event?.contentIfNotHandled?.takeIf { it }?.let {
                checkLibraryPermissions()
            }
        }

        // The active-track bar is fed only when the args ask for it; otherwise its views keep
        // their layout defaults.
        if (args.observeActiveAudioTrack) {
            viewModel.activeAudioTrack.observe(viewLifecycleOwner) { trackData ->
                binding.audioBrowserCameraTrackName.text = trackData?.title
                binding.audioBrowserCameraTrackContainer.isVisible = trackData != null
            }
        }
        viewModel.connectionToastEvent.observe(viewLifecycleOwner) { event ->
            event?.contentIfNotHandled?.takeIf { it }?.let {
                context?.showTopToast(R.string.audio_browser_connection_error_toast)
            }
        }
    }

    /**
     * Picks the title and search hint for each content type. For example, Categories whose
     * category has a parent shows that category's title with the sub-category hint, and a null
     * category falls back to the generic category title.
     */
    private fun setContentData(contentData: ContentData) {
        val (titleText, searchHintStringRes) = when (contentData) {
            is ContentData.Tracks -> {
                visibilityLibraryView(true)
                (contentData.category?.title ?: getString(R.string.audio_browser_title_empty_category)) to
                        R.string.audio_browser_hint_search_tracks
            }

            is ContentData.Library -> {
                // The library entry is hidden while the library itself is being shown.
                visibilityLibraryView(false)
                getString(R.string.audio_browser_title_library) to R.string.audio_browser_hint_search_tracks
            }

            is ContentData.Categories -> {
                visibilityLibraryView(true)
                (contentData.category?.title ?: getString(R.string.audio_browser_title_category)) to
                        if (contentData.category?.hasParent == true) {
                            R.string.audio_browser_hint_search_sub_categories
                        } else {
                            R.string.audio_browser_hint_search_categories
                        }
            }
        }
        binding.audioBrowserTitleView.text = titleText
        binding.audioBrowserTrackSearch.setHint(getString(searchHintStringRes))
    }

    private fun setLoadingStatus(
        loadingStatus: LoadingStatus,
        contentData: ContentData,
        lastChosenItem: BrowserTrackData?,
    ) {
        // Each branch submits a list and then changes the views in the commit callback, after the
        // diff has been applied, inside whenStateAtLeast(CREATED).
        when (loadingStatus) {
            is LoadingStatus.InProgress -> {
                // Clears the list before loading; a retry only swaps the retry button for a
                // spinner and keeps the connection error view on screen.
                trackDataAdapter.submitList(emptyList()) {
                    whenStateAtLeast(Lifecycle.State.CREATED) {
                        if (loadingStatus.isRetry) {
                            binding.audioBrowserConnectionErrorProgressBar.isVisible = true
                            binding.audioBrowserConnectionErrorBtn.isVisible = false
                        } else {
                            binding.errorView.setVisibleOrGoneWithAlpha(false)
                            binding.audioBrowserConnectionErrorView.setVisibleOrGoneWithAlpha(false)
                            trackFooterAdapter.placeholderState = PlaceholderState.Loading
                            binding.audioBrowserTrackSearch.isVisible = true
                            binding.audioBrowserTrackSearch.isActivated = false
                            // Dividers are removed while the list is empty; applyDivider adds them
                            // back on Success.
                            binding.audioBrowserTrackList.removeDecorations()
                        }
                    }
                }
            }

            is LoadingStatus.SuccessLoadMore -> {
                // Appending a page keeps the footer in Loading state until a Success arrives.
                trackDataAdapter.submitList(loadingStatus.trackList) {
                    whenStateAtLeast(Lifecycle.State.CREATED) {
                        binding.errorView.setVisibleOrGoneWithAlpha(false)
                        binding.audioBrowserConnectionErrorView.setVisibleOrGoneWithAlpha(false)
                        trackFooterAdapter.placeholderState = PlaceholderState.Loading
                        binding.audioBrowserTrackSearch.isVisible = true
                        binding.audioBrowserTrackSearch.isActivated = false
                    }
                }
            }

            is LoadingStatus.Success -> {
                // trackList must not be empty here, because last() throws on an empty list. A list
                // that ends in a Track outside the library gets a LoadMore footer; a library list
                // or one ending in a Category gets an Idle footer.
                val loadState = when {
                    loadingStatus.trackList.last() is BrowserTrackData.Track &&
                            contentData !is ContentData.Library -> PlaceholderState.LoadMore

                    else -> PlaceholderState.Idle
                }
                trackFooterAdapter.placeholderState = loadState
                // Captured before submitting so the commit callback can tell whether the content
                // changed. Only a changed list scrolls, putting lastChosenItem at the top, or
                // position 0 when it is not found.
                val oldList = trackDataAdapter.currentList
                trackDataAdapter.submitList(loadingStatus.trackList) {
                    whenStateAtLeast(Lifecycle.State.CREATED) {
                        binding.errorView.setVisibleOrGoneWithAlpha(false)
                        binding.audioBrowserConnectionErrorView.setVisibleOrGoneWithAlpha(false)
                        binding.audioBrowserTrackSearch.isVisible = true
                        binding.audioBrowserTrackSearch.isActivated = true
                        // The divider style follows the type of the last item in the new list.
                        applyDivider(loadingStatus.trackList.last())
                        if (oldList != loadingStatus.trackList) {
                            val index =
                                findItemIndex(trackDataAdapter.currentList, lastChosenItem)
                            val layoutManager = binding.audioBrowserTrackList.layoutManager
                            (layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
                                index,
                                0
                            )
                        }
                    }
                }
            }

            is LoadingStatus.Error -> {
                // Errors clear the list with no commit callback and show the matching error view
                // right away.
                trackDataAdapter.submitList(emptyList())
                trackFooterAdapter.placeholderState = PlaceholderState.Idle
                showError(loadingStatus.error)
            }
        }
    }

    private fun setSearchQuery(query: String?) {
        // The field is written only when its text differs from the state, so repeated emissions do
        // not rewrite the search box.
        if (query != binding.audioBrowserTrackSearch.text) {
            binding.audioBrowserTrackSearch.text = query.orEmpty()
        }
    }

    private fun visibilityLibraryView(isVisible: Boolean) {
        // REMOTE config always hides the library entry; other configs toggle it between visible
        // and invisible, which keeps its space in the layout.
        if (viewModel.audioBrowserConfig == AudioBrowserConfig.REMOTE) {
            binding.audioBrowserLibraryView.hide()
        } else {
            binding.audioBrowserLibraryView.setVisibleOrInvisibleWithAlpha(isVisible)
        }
    }

    /**
     * A track is delivered only after it passes validation, and the sheet dismisses only after
     * delivery.
     */
    private fun applyTrack(trackData: DurationTrackData) {
        doIfTrackValid(trackData) { validTrack ->
            trackDataHandler?.handleMusicTrack(validTrack.toTrackData())
            dismiss()
        }
    }

    /**
     * Local tracks are validated by URI against minTrackDurationMs, and tracks from other sources
     * count as ACCEPTABLE. A rejected track shows its description as a toast, or nothing at all
     * when getDescription returns null.
     */
    private fun doIfTrackValid(trackData: DurationTrackData, callback: (DurationTrackData) -> Unit) {
        val trackDataValidationResult =
            if (trackData.source == TrackSource.LOCAL) {
                viewModel.trackDataValidator.validateByUri(trackData.uri, args.minTrackDurationMs)
            } else {
                TrackDataValidationResult.ACCEPTABLE
            }
        if (trackDataValidationResult != TrackDataValidationResult.ACCEPTABLE) {
            trackDataValidationResult.getDescription(requireContext())?.let {
                requireContext().showTopToast(it)
            }
        } else {
            callback(trackData)
        }
    }

    private fun checkLibraryPermissions() {
        val context = requireContext()
        // An existing grant opens the library, a required rationale shows the explanation dialog
        // first, and otherwise the system permission prompt is launched.
        when {
            ContextCompat.checkSelfPermission(context, myLibraryPermission) == PackageManager.PERMISSION_GRANTED -> {
                viewModel.openLibrary()
            }

            requireActivity().shouldShowRequestPermissionRationale(myLibraryPermission) -> {
                showPermissionDescriptionDialog()
            }

            else -> requestLibraryPermissionsLauncher.launch(myLibraryPermission)
        }
    }

    private fun showPermissionDescriptionDialog() {
        // The positive action launches the permission request; the negative action backs out of
        // the sheet only in the LOCAL config.
        childFragmentManager.showInfoAlertDialog(
            getString(R.string.permission_library_description_message),
            getString(R.string.permission_dialog_allow),
            false,
            {
                requestLibraryPermissionsLauncher.launch(myLibraryPermission)
            },
            {
                if (viewModel.audioBrowserConfig == AudioBrowserConfig.LOCAL) {
                    dialog?.onBackPressed()
                }
            }
        )
    }

    private fun shouldHideSearch(error: TrackLoadingException): Boolean {
        return error !is TrackLoadingException.TracksNotFound &&
                error !is TrackLoadingException.CategoriesNotFound
    }

    private fun showError(trackLoadingException: TrackLoadingException) {
        // A connection error shows the retry view and hides the search field. Any other error
        // shows its message with its icon drawn above the text.
        if (trackLoadingException is TrackLoadingException.ConnectionError) {
            binding.errorView.isVisible = false
            binding.audioBrowserConnectionErrorView.setVisibleOrGoneWithAlpha(true)
            binding.audioBrowserConnectionErrorBtn.isVisible = true
            binding.audioBrowserConnectionErrorProgressBar.isVisible = false
            binding.audioBrowserTrackSearch.isVisible = false
        } else {
            binding.audioBrowserConnectionErrorView.isVisible = false
            binding.errorView.apply {
                setVisibleOrGoneWithAlpha(true)
                setText(trackLoadingException.messageResId)
                setCompoundDrawablesWithIntrinsicBounds(
                    /* left = */ 0,
                    /* top = */ trackLoadingException.iconResId,
                    /* right = */ 0,
                    /* bottom = */ 0
                )
            }
        }
    }

    private fun applyDivider(trackData: BrowserTrackData) {
        binding.audioBrowserTrackList.removeDecorations()
        // Dividers are replaced rather than stacked. A Category uses the category divider when it
        // has sub-categories and the sub-category divider otherwise; a Track uses the track
        // divider; any other type uses the bundled default drawable.
        val resId: Int = when (trackData) {
            is BrowserTrackData.Category -> {
                if (trackData.trackCategory.hasSubCategories) {
                    requireContext().getResIdFromAttr(R.attr.audioBrowserCategoryItemDividerDrawable)
                } else {
                    requireContext().getResIdFromAttr(R.attr.audioBrowserSubCategoryItemDividerDrawable)
                }
            }

            is BrowserTrackData.Track -> {
                requireContext().getResIdFromAttr(R.attr.audioBrowserTrackItemDividerDrawable)
            }

            else -> {
                R.drawable.bg_track_item_divider
            }
        }
        // A resource id of 0 means no drawable could be resolved from the theme attribute, so no
        // divider is added.
        if (resId != 0) {
            val divider: Drawable? =
                ResourcesCompat.getDrawable(requireContext().resources, resId, requireContext().theme)
            if (divider != null) {
                val dividerItemDecoration = DividerItemDecoration(
                    requireContext(),
                    DividerItemDecoration.VERTICAL
                ).apply {
                    setDrawable(divider)
                }
                binding.audioBrowserTrackList.addItemDecoration(dividerItemDecoration)
            }
        }
    }

    /**
     * Tracks are matched by durationTrackData.id, so a row whose playing or download state changed
     * is still found; other items use equality. A null or missing item gives 0 instead of
     * NO_POSITION (-1).
     */
    private fun findItemIndex(itemList: List<BrowserTrackData>, item: BrowserTrackData?): Int {
        return itemList.indexOfFirst {
            if (it is BrowserTrackData.Track && item is BrowserTrackData.Track) {
                it.durationTrackData.id == item.durationTrackData.id
            } else {
                it == item
            }
        }.takeIf {
            it != RecyclerView.NO_POSITION
        } ?: 0
    }
}
