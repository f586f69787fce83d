/*
 * Hosts a media gallery picker screen: tabs for video and image pages, a slide-down album list,
 * and a Next button, with an extra selected-items strip and auto cut button when the view model
 * reports auto cut support. Selections live in GalleryPagerViewModel; pages report changes through
 * the GalleryPagerCallback methods, and the fragment's LiveData observers push albums and
 * selections back to the pages and bottom views. Each page registers itself through
 * setCurrentPage, which replays the current album, bottom-bar height and selections to it. The
 * result, a list of source URIs or an empty list on back, goes to the OnGalleryResultHandler found
 * in onAttach.
 */
package com.fenriro.sdk.gallery.ui

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.doOnNextLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.OnGalleryResultHandler
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.animate
import com.fenriro.sdk.core.ui.ext.getPermissionsForStorage
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.core.ui.ext.permissionsGranted
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.shiftToBottomAnimator
import com.fenriro.sdk.core.ui.ext.shiftToTopAnimator
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.gallery.R
import com.fenriro.sdk.gallery.data.Album
import com.fenriro.sdk.gallery.data.GalleryResource
import com.fenriro.sdk.gallery.data.ImageGalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource
import com.fenriro.sdk.gallery.databinding.FragmentGalleryPagerBinding
import com.fenriro.sdk.gallery.databinding.ViewAlbumsListBinding
import com.fenriro.sdk.gallery.ui.album.AlbumAdapter
import com.google.android.material.tabs.TabLayoutMediator
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import java.lang.ref.WeakReference

/**
 * Pages and adapters call back into this fragment through GalleryPagerCallback, so selection state
 * is held only by the view model.
 */
class GalleryPagerFragment : SdkBaseFragment(), GalleryPagerCallback {

    private val galleryPagerViewModel by viewModel<GalleryPagerViewModel>()
    private var _binding: FragmentGalleryPagerBinding? = null
    private var _albumsListBinding: ViewAlbumsListBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws
     * from requireNotNull.
     */
    private val binding: FragmentGalleryPagerBinding
        get() = requireNotNull(_binding)

    /**
     * Set only by setupAlbumsListView, so this must run before anything reads albumsAdapter or the
     * album views.
     */
    private val albumsListBinding: ViewAlbumsListBinding
        get() = requireNotNull(_albumsListBinding)

    /**
     * Reads the parcel put in by newInstance under EXTRA_ARGUMENTS; first use throws if the
     * fragment was created without it.
     */
    private val args by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<GalleryPagerArgs>(EXTRA_ARGUMENTS)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    private val imageLoader: ImageLoader by inject { parametersOf(this) }

    var resultHandler: OnGalleryResultHandler? = null

    /**
     * Holds every page that has called setCurrentPage, so a new album choice can be sent to all of
     * them, not only the visible one; cleared in onDetach.
     */
    private val setOfPages = mutableSetOf<GalleryPage>()

    /**
     * Weak reference to the most recently registered page; currentPage yields null once that page
     * is collected.
     */
    private var _currentPage: WeakReference<GalleryPage>? = null
    private val currentPage
        get() = _currentPage?.get()

    private val albumsAdapter: AlbumAdapter?
        get() = albumsListBinding.albumsRecyclerView.adapter as? AlbumAdapter

    private val selectedItemsAdapter: GallerySelectedItemsAdapter?
        get() = binding.selectedItemsRecyclerView.adapter as? GallerySelectedItemsAdapter

    private val pagerAdapter: GalleryPagerAdapter?
        get() = binding.galleryViewPager.adapter as? GalleryPagerAdapter

    private val allMediaAlbumTitle
        get() = resources.getString(R.string.gallery_album_all_media)

    // Handles back press on the screen
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        // When the album list is showing, back only closes it. Otherwise the current page gets a
        // chance to consume back. If it declines, this callback disables itself and an empty
        // result goes to the handler. If there is no current page, the null-safe comparison is
        // false, so nothing is returned. The selection is cleared in every case.
        override fun handleOnBackPressed() {
            // Check if the album list is visible
            if (albumsListBinding.albumsParentView.visibility == View.VISIBLE) {
                // If yes, then hide it
                hideAlbums()
            } else if (currentPage?.onHandleBackPressed() == false) {
                // The current page did not handle the back press, so disable this callback
                // and return an empty result
                isEnabled = false
                resultHandler?.handleGalleryResult(args.mode, emptyList())
            }

            // Clears selected items
            galleryPagerViewModel.clearSelectedItems()
        }
    }

    /**
     * Sends the selected source URIs in the mode from args once the count reaches minItems. For
     * example, with minItems 2 and one item chosen, only the snackbar is shown.
     */
    private val onNextButtonClick: (View) -> Unit = {
        // Ignore clicks while the preview is in progress
        if (!galleryPagerViewModel.isPreviewInProgress()) {
            val selectedUris = galleryPagerViewModel.selectedItems
            if (selectedUris.count() >= args.minItems) {
                val list = selectedUris.map { it.sourceUri }
                resultHandler?.handleGalleryResult(args.mode, list)
            } else {
                // Show the snack bar with a message that we need at least n videos
                showNotEnoughVideosSnackBar()
            }
        }
    }

    /**
     * Observers are tied to viewLifecycleOwner so they stop with the view and never touch a
     * cleared binding.
     */
    private fun observeData() = with(galleryPagerViewModel) {
        albumsList.observe(viewLifecycleOwner) { albumsAdapter?.submitList(it) }
        selectedAlbum.observe(viewLifecycleOwner) {
            binding.galleryTitleView.text = it.title
            // выбрали новый альбом
            setOfPages.forEach { page -> page.onRequestList(it) }
        }
        selectionsData.observe(viewLifecycleOwner) {
            // Only the current page is updated here; other pages receive the latest selections
            // when they next call setCurrentPage.
            currentPage?.onUpdateSelections(it)
            updateSelection()
        }
        selectionErrorData.observe(viewLifecycleOwner) { event ->
            event?.contentIfNotHandled?.let {
                val errorMsg = resources.getQuantityString(
                    R.plurals.err_gallery_limit_selected,
                    it,
                    it
                )

                showSnackBarAtBottom(errorMsg)
            }
        }
    }

    /**
     * Inflates the album list straight into its container (attach true), then positions and wires
     * it.
     */
    private fun setupAlbumsListView() {
        // Set-up albums view
        _albumsListBinding = ViewAlbumsListBinding.inflate(
            layoutInflater,
            binding.galleryAlbumsListContainer,
            true
        )

        // Needs to be in translationY OUT position
        albumsListBinding.albumsParentView.run {
            // The panel is moved up by its own height so it starts fully out of view. For example,
            // with a measured height of 400 px, translationY becomes -400. If the view has not
            // been measured yet, the shift waits for the next layout, because measuredHeight would
            // still be 0.
            if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                translationY = -1f * measuredHeight.toFloat()
            } else {
                doOnNextLayout {
                    it.translationY = -1f * it.measuredHeight.toFloat()
                }
            }
        }

        // Set-up recycler view
        albumsListBinding.albumsRecyclerView.run {
            layoutManager = LinearLayoutManager(context)

            // Picking an album tells the view model, whose selectedAlbum observer retitles the
            // screen and refreshes pages, and then closes the list.
            adapter = AlbumAdapter(imageLoader) {
                galleryPagerViewModel.setAlbumSelected(it)

                toggleAlbums()
            }
        }
    }

    private fun setupBottomViews() {
        // These local lazies shadow the field of the same name. Their values are resolved only
        // when the selected-items adapter is built.
        val imageLoader = inject<ImageLoader> { parametersOf(this) }
        val durationFormatter = inject<DurationFormatter>(
            named("galleryDurationFormatter")
        )

        binding.run {
            // Check if auto cut is supported
            if (galleryPagerViewModel.isAutoCutSupported) {
                // Show selected item list
                autocutGroup.isVisible = true
                // Set-up horizontal recycler view
                selectedItemsRecyclerView.run {
                    layoutManager = LinearLayoutManager(
                        this@GalleryPagerFragment.context,
                        LinearLayoutManager.HORIZONTAL,
                        false
                    )
                    // Tapping an item in the selected strip goes through changeSelection, so the
                    // view model toggles it like a tap on a page would.
                    adapter = GallerySelectedItemsAdapter(imageLoader.value, durationFormatter.value) {
                        // Update the items state to unselected
                        changeSelection(it)
                    }
                }

                // Pass the height of the bottom container to the current page
                galleryNextParentView.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
                    currentPage?.onHandleLayoutChanges(v.height)
                }
            } else {
                commonBottomButtonsGroup.isVisible = true
            }
        }
    }

    /**
     * Listen for clicks on different views, like back, next, title.
     */
    private fun setupClickListeners() = binding.run {
        // Back button
        galleryBackView.setOneFirePerIntervalClickListener {
            // Routes through the dispatcher so backPressedCallback applies the same album, page
            // and empty-result logic as the system back button.
            activity?.onBackPressedDispatcher?.onBackPressed()
        }

        val buttonView = if (galleryPagerViewModel.isAutoCutSupported) {
            // alignDrawableWithText
            autocutButtonView.run {
                // Pads both sides equally to centre the label, estimating its width as textSize ×
                // character count. For example, textSize 40 px, a four-character label and width
                // 360 give labelWidth 160 and a margin of 100 on each side. Width is only known
                // after layout, hence the deferred branch.
                if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                    val labelWidth = textSize * text.length
                    val margin = ((width - labelWidth) / 2).toInt()
                    setPadding(margin, 0, margin, 0)
                } else {
                    doOnNextLayout {
                        val labelWidth = textSize * text.length
                        val margin = ((width - labelWidth) / 2).toInt()
                        setPadding(margin, 0, margin, 0)
                    }
                }
            }

            autocutButtonView.setOnClickListener {
                if (!galleryPagerViewModel.isPreviewInProgress()) {
                    val selectedItems = galleryPagerViewModel.selectedItems

                    // Checks run in a fixed order: first the minimum count, then the view model's
                    // duration check. Only then is the AUTOCUT result sent, regardless of
                    // args.mode.
                    if (selectedItems.count() < args.minItems) {
                        showNotEnoughVideosSnackBar()
                    } else if (galleryPagerViewModel.autoCutValidateDuration()) {
                        val list = selectedItems.map { it.sourceUri }

                        resultHandler?.handleGalleryResult(OpenGalleryMode.AUTOCUT, list)
                    } else {
                        showAutoCutLongVideosSnackBar()
                    }
                }
            }

            // In auto cut layout the regular Next action is bound to autocutNextButtonView;
            // otherwise it is bound to galleryNextButtonView.
            autocutNextButtonView
        } else {
            galleryNextButtonView
        }

        buttonView.setOneFirePerIntervalClickListener(
            onClick = onNextButtonClick
        )

        // Title + arrow
        galleryTitleViewContainer.setOneFirePerIntervalClickListener {
            toggleAlbums()
        }
    }

    /**
     *  Sets up ViewPager with Adapter and TabLayout
     *
     *  2 option are available:
     *  - image and video
     *  - image or video
     *
     */
    private fun setupGalleryTypesViewPager() = binding.run {
        // The list order fixes the page order: video first, then image. With only images
        // supported, there is one page and the tabs are hidden.
        val typeList = mutableListOf<MediaType>()

        if (args.supportsVideo) {
            typeList.add(MediaType.Video)
        }

        if (args.supportsImage) {
            typeList.add(MediaType.Image)
        }

        galleryViewPager.adapter = GalleryPagerAdapter(
            mode = args.mode,
            fragmentManager = childFragmentManager,
            lifecycle = viewLifecycleOwner.lifecycle,
            mediaTypes = typeList.toList()
        )

        // Colours are set before the mediator attaches and creates tabs.
        setupTextColorsOnTabs()

        setupPageTabs()

        galleryTabs.isVisible = args.supportsVideo && args.supportsImage
    }

    private fun setupPageTabs() {
        // Tab titles follow the adapter's mediaTypes by position; if the adapter is missing, the
        // title is an empty string.
        TabLayoutMediator(binding.galleryTabs, binding.galleryViewPager) { tab, position ->
            tab.text = pagerAdapter?.mediaTypes?.get(position)?.let {
                getTabName(it)
            }.orEmpty()
        }.attach()
    }

    private fun setupTextColorsOnTabs() {
        val context = requireContext()
        // Resolves the theme attribute to a resource id first. The tab colours keep their default
        // when no colour list is found.
        val colorStateList: ColorStateList? = ContextCompat.getColorStateList(
            context,
            context.getResIdFromAttr(R.attr.galleryTabTextColors)
        )

        if (colorStateList != null) {
            binding.galleryTabs.tabTextColors = colorStateList
        }
    }

    /**
     * Visibility of the panel decides direction. It becomes false only after the hide animation
     * ends, so a toggle during hiding still reads it as visible.
     */
    private fun toggleAlbums() = albumsListBinding.albumsParentView.run {
        if (isVisible) {
            hideAlbums()
        } else {
            showAlbums()
        }
    }

    private fun hideAlbums() {
        val binding = binding

        // The back icon returns to the activated state only if the selection already meets
        // minItems, matching what updateSelection sets.
        switchBackIcon(galleryPagerViewModel.selectedItems.size >= args.minItems)
        // Change the arrow
        binding.galleryTitleArrowView.setImageResource(R.drawable.ic_gallery_chevron_down)

        // start animator
        val albumsSlideAnimator = albumsListBinding.albumsParentView.run {
            shiftToTopAnimator()
        }

        albumsSlideAnimator.animate(
            duration = ALBUMS_ANIMATION_DURATION,
            onAnimationStart = {
                binding.galleryTitleViewContainer.isClickable = false
            },
            onAnimationEnd = {
                albumsListBinding.albumsParentView.isVisible = false
                binding.galleryTitleViewContainer.isClickable = true
            },
            startDelay = 0
        )
    }

    private fun showAlbums() {
        // The back icon is shown inactive while the album list is open. prepareAlbums is called on
        // each opening so the list is refreshed.
        switchBackIcon(false)
        galleryPagerViewModel.prepareAlbums()

        val binding = binding

        // Change arrow
        binding.galleryTitleArrowView.setImageResource(R.drawable.ic_gallery_chevron_up)

        val albumsSlideAnimator = albumsListBinding.albumsParentView.shiftToBottomAnimator()

        albumsSlideAnimator.animate(
            duration = ALBUMS_ANIMATION_DURATION,
            onAnimationStart = {
                albumsListBinding.albumsParentView.isVisible = true
                binding.galleryTitleViewContainer.isClickable = false
            },
            onAnimationEnd = {
                binding.galleryTitleViewContainer.isClickable = true
            },
            startDelay = 0
        )
    }

    private fun updateSelectedItemsList(items: List<GalleryResource>) {
        // A fresh list is passed because ListAdapter ignores a submit of the same list instance it
        // already holds.
        val listCopy = ArrayList(items)

        // True only when the list grew. For example, going from 2 to 3 items scrolls to index 2
        // once the diff is applied; removals leave the scroll position alone.
        val isMore = selectedItemsAdapter?.let { adapter ->
            items.size > (adapter.currentList?.size ?: 0)
        } ?: false

        selectedItemsAdapter?.submitList(listCopy) {
            if (isMore) {
                binding.selectedItemsRecyclerView.run {
                    scrollToPosition(listCopy.size - 1)
                }
            }
        }
    }

    private fun updateSelection() {
        val selectedItems = galleryPagerViewModel.selectedItems

        val count = selectedItems.count()
        // all is true for an empty list, so no selection yields VIDEO. That value goes unused,
        // because a count of 0 shows the default text.
        val type = when {
            selectedItems.all { it is VideoGalleryResource } -> GalleryMediaType.VIDEO
            selectedItems.all { it is ImageGalleryResource } -> GalleryMediaType.IMAGE
            else -> GalleryMediaType.MIX
        }

        // One threshold drives the Next button state, the back icon and, through the description,
        // the visible count.
        val isEnabled = count >= args.minItems

        updateSelectionDescription(count, type)

        updateNextButtonVisibility(isEnabled)

        switchBackIcon(isEnabled)

        if (galleryPagerViewModel.isAutoCutSupported) {
            updateSelectedItemsList(selectedItems)
        }
    }

    private fun updateSelectionDescription(
        selectedCount: Int,
        type: GalleryMediaType
    ) = binding.run {
        if (galleryPagerViewModel.isAutoCutSupported) {
            autocutNextButtonView.run {
                // Zero shows the plain label; otherwise the count is formatted into the label.
                if (selectedCount == 0) {
                    setText(R.string.gallery_next)
                } else {
                    text = getString(R.string.gallery_next_amount, selectedCount)
                }
            }
        } else {
            gallerySelectionDescription.text = if (selectedCount == 0) {
                getString(R.string.gallery_selection_count_default)
            } else {
                type.buildSelectionText(
                    context = requireContext(),
                    selectionSize = selectedCount
                )
            }
        }
    }

    /**
     * With auto cut, both the next button and the auto cut button share the activated state.
     */
    private fun updateNextButtonVisibility(isEnabled: Boolean) = binding.run {
        val buttonView = if (galleryPagerViewModel.isAutoCutSupported) {
            autocutNextButtonView.isActivated = isEnabled
            autocutButtonView
        } else {
            galleryNextButtonView
        }

        buttonView.isActivated = isEnabled
    }

    private fun switchBackIcon(isNextAvailable: Boolean) {
        binding.galleryBackView.isActivated = isNextAvailable
    }

    private fun updateTitleMargin() = binding.run {
        galleryTitleView.run {
            // Reassigning layoutParams makes the view request a new layout so the margin takes
            // effect.
            val marginLayoutParams = layoutParams as ViewGroup.MarginLayoutParams
            marginLayoutParams.rightMargin =
                this@GalleryPagerFragment.resources.getDimensionPixelSize(R.dimen.album_arrow_margin)
            layoutParams = marginLayoutParams
        }
    }

    override val layoutId: Int = R.layout.fragment_gallery_pager

    /**
     * The title container is the only view in this sequence passed to the base class for insets.
     */
    override val viewsToApplyInsets: Sequence<View>
        get() = sequenceOf(
            binding.galleryTitleViewContainer,
        )

    override fun changeSelection(item: GalleryResource) {
        galleryPagerViewModel.updateSelection(item)
    }

    override fun isSelected(item: GalleryResource): Boolean {
        return galleryPagerViewModel.isSelected(item)
    }

    override fun clearSelections(items: List<GalleryResource>?) {
        galleryPagerViewModel.clearSelections(items)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The parent fragment takes priority over the host context; if neither implements the
        // handler, it stays null and results are silently dropped.
        resultHandler = when {
            parentFragment is OnGalleryResultHandler -> {
                parentFragment as OnGalleryResultHandler?
            }

            this.context is OnGalleryResultHandler -> {
                this.context as OnGalleryResultHandler
            }

            else -> {
                Log.wtf(
                    javaClass.simpleName,
                    if (this.context == null) {
                        "Fragment not attached to host"
                    } else {
                        "Can not get ${OnGalleryResultHandler::class.java.simpleName} callback"
                    }
                )

                null
            }
        }

        // The callback is bound to this fragment's lifecycle, so it is removed when the fragment
        // is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            backPressedCallback
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before any view exists so the view model knows the mode and maximum count before
        // pages ask about selections.
        galleryPagerViewModel.initArgs(
            mode = args.mode,
            maxItemsCount = args.maxItems
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentGalleryPagerBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroyView() {
        // Adapters are detached while the binding still exists, before the views are released and
        // the references cleared.
        binding.run {
            galleryViewPager.adapter = null
            albumsListBinding.albumsRecyclerView.adapter = null
            selectedItemsRecyclerView.adapter = null
        }

        super.onDestroyView()

        _binding = null
        _albumsListBinding = null
    }

    override fun onDetach() {
        super.onDetach()

        resultHandler = null

        setOfPages.clear()
    }

    override fun onPause() {
        // Selection is saved before pausing and restored in onResume after the media data is
        // reloaded.
        galleryPagerViewModel.saveSelectedItems()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        val permissions = getPermissionsForStorage()

        // Without storage permission, the screen removes itself by popping the activity's back
        // stack instead of loading media.
        if (requireActivity().permissionsGranted(permissions)) {
            galleryPagerViewModel.prepareMediaData(allMediaAlbumTitle)
        } else {
            requireActivity().supportFragmentManager.popBackStack()
        }

        galleryPagerViewModel.restoreSelectedItems()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bottom views come first so the selected-items adapter exists before observers call
        // updateSelection. setupAlbumsListView must precede observeData because the albumsList
        // observer reads albumsListBinding.
        setupBottomViews()
        setupGalleryTypesViewPager()
        setupClickListeners()
        setupAlbumsListView()
        observeData()
        updateTitleMargin()
    }

    /**
     *  Makes [page] the current page and passes it the selected album,
     *  the height of the bottom container and the current selections.
     */
    override fun setCurrentPage(page: GalleryPage) {
        // Re-registering the same page is harmless because the collection is a set.
        setOfPages.add(page)

        _currentPage = WeakReference(page)

        // Выбрали текущую страницу, отправим новый список
        galleryPagerViewModel.selectedAlbum.value?.let {
            currentPage?.onRequestList(it)
        }

        binding.galleryNextParentView.run {
            // If the bottom bar is already laid out, its height is sent at once. Otherwise a
            // one-shot listener removes itself after the first layout and then sends the height.
            if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                currentPage?.onHandleLayoutChanges(height)
            } else {
                addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View?,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int,
                    ) {
                        v?.removeOnLayoutChangeListener(this)
                        currentPage?.onHandleLayoutChanges(v?.height ?: 0)
                    }
                })
            }
        }

        // Selections that already exist are replayed so a newly shown page marks the right items.
        galleryPagerViewModel.selectionsData.value?.let {
            // передачи ранее сохраненных данных
            currentPage?.onUpdateSelections(it)
        }
    }

    /**
     * Returns the tab name for the gallery view pager depending on passed [mediaType]
     */
    private fun getTabName(mediaType: MediaType): String = when (mediaType) {
        MediaType.Image -> getString(R.string.gallery_tab_title_image)
        MediaType.Video -> getString(R.string.gallery_tab_title_video)
        else -> throw IllegalArgumentException("Unknown MediaType for Gallery")
    }

    private fun showNotEnoughVideosSnackBar() {
        // The plural form is chosen by minItems and then formatted with the same number. For
        // example, minItems 3 selects the form for 3 and inserts 3.
        val message = String.format(
            requireContext().resources.getQuantityText(
                R.plurals.gallery_choose_at_least,
                args.minItems
            ).toString(), args.minItems
        )

        showSnackBarAtBottom(message)
    }

    private fun showAutoCutLongVideosSnackBar() {
        // The message is filled with the view model's maximum video duration in seconds.
        val message = resources.getString(
            R.string.auto_cut_length,
            galleryPagerViewModel.maxVideoDurationInSeconds
        )

        showSnackBarAtBottom(message)
    }

    private fun showSnackBarAtBottom(message: String) {
        // The snackbar is anchored to the album list container for every message.
        binding.galleryAlbumsListContainer.run {
            showSnackbar(message)
        }
    }

    companion object {
        const val TAG = "GalleryContainer"

        const val EXTRA_ARGUMENTS = "EXTRA_ARGUMENTS"

        private const val ALBUMS_ANIMATION_DURATION = 250L

        /**
         * Packs args under EXTRA_ARGUMENTS, the key the args lazy reads back.
         */
        fun newInstance(args: GalleryPagerArgs): GalleryPagerFragment = GalleryPagerFragment()
            .apply {
                arguments = bundleOf(
                    EXTRA_ARGUMENTS to args
                )
            }
    }
}
