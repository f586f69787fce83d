/*
 * Shows one media type's gallery items in a grid and passes taps, long-press previews and back
 * presses to a parent GalleryPagerCallback. onRequestList asks GalleryViewModel to load an album.
 * The result arrives through observeGalleryResources as Content or Empty, which switches between
 * the grid and the empty view. While the user scrolls, the visible position range goes to
 * validateResources. A tap passes handleValidResource and then changes the selection. A long press
 * animates the cell and opens PreviewFragment, whose result returns under a request key built from
 * the media type. binding and adapter are usable only between onCreateView and onDestroyView.
 */
package com.fenriro.sdk.gallery.ui

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.MainThread
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.getColumnsNumber
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.addFragment
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.showTopToast
import com.fenriro.sdk.gallery.R
import com.fenriro.sdk.gallery.data.Album
import com.fenriro.sdk.gallery.data.GalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource
import com.fenriro.sdk.gallery.databinding.FragmentGalleryBinding
import com.fenriro.sdk.gallery.ui.preview.PreviewArgs
import com.fenriro.sdk.gallery.ui.preview.PreviewFragment
import com.fenriro.sdk.gallery.ui.preview.PreviewResult
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

/**
 * Implements GalleryPage, so the pager drives it through onRequestList, onUpdateSelections and
 * onHandleBackPressed.
 */
internal class GalleryFragment : SdkBaseFragment(), GalleryPage {

    /**
     * Non-null only while the view exists; onDestroyView sets it back to null.
     */
    private var _binding: FragmentGalleryBinding? = null
    /**
     * Throws NullPointerException if read before onCreateView or after onDestroyView.
     */
    private val binding: FragmentGalleryBinding
        get() = _binding!!

    /**
     * Set in onAttach and cleared in onDetach; stays null when neither the parent fragment nor the
     * host context implements the interface, and every use is null-safe.
     */
    private var galleryPagerCallback: GalleryPagerCallback? = null

    internal val galleryViewModel: GalleryViewModel by viewModel()

    /**
     * Injected with this fragment as the parameter.
     */
    private val imageLoader: ImageLoader by inject { parametersOf(this) }
    private val durationFormatter: DurationFormatter by inject(named("galleryDurationFormatter"))

    /**
     * Throws IllegalArgumentException on first read if the arguments hold no GalleryArgs under
     * EXTRA_GALLERY_ARGS, such as a fragment not made by newInstance.
     */
    private val galleryArgs: GalleryArgs by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<GalleryArgs>(EXTRA_GALLERY_ARGS)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    private val galleryMediaType: GalleryMediaType by lazy(LazyThreadSafetyMode.NONE) { galleryArgs.galleryMediaType }

    /**
     * Reacts only to changes of scroll state; because state starts at DRAGGING, a first DRAGGING
     * event is skipped. On IDLE or SETTLING it sends the visible positions to validateResources.
     * For example, first visible 6 and last visible 17 give the range 6..17, while NO_POSITION at
     * either end sends nothing. The cast throws if the layout manager is not a GridLayoutManager.
     */
    private val galleryScrollListener by lazy(LazyThreadSafetyMode.NONE) {
        object : RecyclerView.OnScrollListener() {
            var state = RecyclerView.SCROLL_STATE_DRAGGING

            override fun onScrollStateChanged(
                recyclerView: RecyclerView,
                newState: Int
            ) {
                if (newState == state) {
                    return
                }
                state = newState
                if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    val layoutManager = recyclerView.layoutManager as GridLayoutManager
                    val range = IntRange(
                        layoutManager.findFirstVisibleItemPosition(),
                        layoutManager.findLastVisibleItemPosition()
                    )

                    // NoOp if the range is default values from findXXXVisibleItemPosition().
                    if (range.first != RecyclerView.NO_POSITION && range.last != RecyclerView.NO_POSITION) {
                        // update the viewModel with the new range for the validations.
                        galleryViewModel.validateResources(range)
                    }
                }
            }
        }
    }

    /**
     * Reads the adapter set in onViewCreated; the cast fails once onDestroyView has set the
     * adapter to null.
     */
    private val adapter: GalleryAdapter
        get() = binding.galleryRecyclerView.adapter as GalleryAdapter

    /**
     * Includes the media type so each page registers its own result key, e.g.
     * PREVIEW_REQUEST_IMAGE.
     */
    private val previewRequestKey: String
        get() = "PREVIEW_REQUEST_${galleryArgs.galleryMediaType}"

    /**
     * Only VALID_FILE runs onValid. Broken or unsupported files show a toast, or nothing when the
     * fragment is detached, and any other result is ignored.
     */
    private fun handleValidResource(
        resource: GalleryResource,
        onValid: (GalleryResource) -> Unit
    ) {
        when (resource.validationResult) {
            MediaValidationResultType.BROKEN_FILE -> {
                val context = context ?: return
                context.showTopToast(getString(R.string.err_gallery_broken_file))
            }
            MediaValidationResultType.UNSUPPORTED_FORMAT -> {
                val context = context ?: return
                context.showTopToast(getString(R.string.err_gallery_not_supported_file))
            }
            MediaValidationResultType.VALID_FILE -> onValid(resource)
            else -> Unit
        }
    }

    /**
     * Called from onViewStateRestored.
     */
    private fun invalidateState() {
        showSerialNumbers()
    }

    /**
     * Registered on the activity's fragment manager because PreviewFragment is added there. Tying
     * it to viewLifecycleOwner removes it with the view. A result only changes the selection when
     * selectionChanged is set and its uri matches a loaded resource; unmatched uris are dropped.
     */
    private fun listenPreviewResult() {
        requireActivity().supportFragmentManager.setFragmentResultListener(
            previewRequestKey,
            viewLifecycleOwner
        ) { _, result ->
            result.getParcelable<PreviewResult>(PreviewFragment.KEY_PREVIEW_RESULT)?.let { previewResult ->
                if (previewResult.selectionChanged) {
                    galleryViewModel.allGalleryResources.find { it.sourceUri == previewResult.uri }
                        ?.let { resource ->
                            galleryPagerCallback?.changeSelection(resource)
                        }
                }
            }
        }
    }

    /**
     * Null values are filtered out, and result types other than Content and Empty are ignored.
     */
    private fun observeGalleryResources() {
        galleryViewModel.galleryResources
            .nonNull()
            .observe(viewLifecycleOwner) { result ->
                when (result) {
                    is GalleryViewModel.GalleryResult.Content -> onGalleryResourcesReady(
                        result.isAlbumChanged,
                        result.picturesList
                    )
                    is GalleryViewModel.GalleryResult.Empty -> {
                        onEmptyGallery()
                    }
                    else -> {}
                }
            }
    }

    /**
     * Clears the description so text from an earlier state does not stay visible.
     */
    private fun onEmptyGallery() {
        binding.loadingTrobber.visibility = View.GONE
        binding.galleryRecyclerView.visibility = View.GONE
        binding.galleryEmptyView.visibility = View.VISIBLE
        binding.galleryEmptyTitleView.text = provideEmptyTitleText()
        binding.galleryEmptyDescriptionView.text = ""
    }

    /**
     * Resources reported as removed are cleared from the selection before the new list is shown.
     * The scroll to the top runs in the submitList commit callback, so it happens after the diff
     * has been applied.
     */
    private fun onGalleryResourcesReady(isAlbumChanged: Boolean, list: List<GalleryResource>) {
        binding.loadingTrobber.visibility = View.GONE
        galleryViewModel.removedGalleryResources.takeIf { it.isNotEmpty() }?.let {
            galleryPagerCallback?.clearSelections(it)
        }
        adapter.submitList(list) {
            if (isAlbumChanged) {
                scrollRecyclerViewToTop()
            }
        }
        binding.galleryRecyclerView.visibility = View.VISIBLE
        binding.galleryEmptyView.visibility = View.GONE
    }

    /**
     * A function that emulates a click animation, with a custom scale and callback [doInTheMiddle] and [doOnEnd]
     * */
    private fun performClickAnimation(
        view: View,
        scale: Float,
        doInTheMiddle: () -> Unit,
        doOnEnd: () -> Unit
    ) {
        // Scales down to scale over 150 ms, runs doInTheMiddle, scales back to 1 over another 150
        // ms, then runs doOnEnd, for 300 ms in all.
        view.animate()
            .setDuration(CLICK_DURATION_MS)
            .scaleX(scale)
            .scaleY(scale)
            .withEndAction {
                doInTheMiddle.invoke()
                view.animate()
                    .setDuration(CLICK_DURATION_MS)
                    .scaleX(1f)
                    .scaleY(1f)
                    .withEndAction {
                        doOnEnd.invoke()
                    }
            }
    }

    /**
     * Any media type other than IMAGE or VIDEO gets the generic empty text.
     */
    private fun provideEmptyTitleText(): String =
        when (galleryArgs.galleryMediaType) {
            GalleryMediaType.IMAGE -> getString(R.string.gallery_empty_image_list)
            GalleryMediaType.VIDEO -> getString(R.string.gallery_empty_video_list)
            else -> getString(R.string.gallery_empty_media_list)
        }

    private fun provideGalleryAdapter() = GalleryAdapter(
        imageLoader = imageLoader,
        durationFormatter = durationFormatter,
        clickCallback = { resource ->
            handleValidResource(resource) {
                galleryPagerCallback?.changeSelection(it)
            }
        },
        longClickCallback = { view, resource ->
            if (galleryViewModel.isPreviewInProgress().not()) {
                handleValidResource(resource) {
                    galleryViewModel.startPreview()
                    performClickAnimation(
                        view,
                        GALLERY_THUMBNAIL_CLICK_SCALE,
                        { galleryViewModel.vibrate() },
                        {
                            // Builds the thumbnail's on-screen bounds for the preview. A 200x200
                            // view at (100, 400) gives Rect(100, 400, 300, 600).
                            val location = IntArray(2)
                            view.getLocationOnScreen(location)
                            // Treated as not selected when there is no callback.
                            val selected = galleryPagerCallback?.isSelected(it) ?: false
                            showPreview(
                                PreviewArgs(
                                    previewRequestKey,
                                    selected,
                                    resource.sourceUri,
                                    galleryViewModel.getMediaSize(resource),
                                    resource is VideoGalleryResource,
                                    Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
                                )
                            )
                        }
                    )
                }
            }
        }
    )

    /**
     * Uses a safe cast, so it does nothing if the layout manager is not a GridLayoutManager.
     */
    private fun scrollRecyclerViewToTop() {
        (binding.galleryRecyclerView.layoutManager as? GridLayoutManager)?.scrollToPositionWithOffset(
            0,
            0
        )
    }

    /**
     * Added to the back stack, so pressing back removes the preview.
     */
    private fun showPreview(previewArgs: PreviewArgs) {
        requireActivity().supportFragmentManager.addFragment(
            fragment = PreviewFragment.newInstance(previewArgs),
            tag = PreviewFragment.TAG,
            containerId = R.id.videoCreationFragmentContainer,
            addToBackStack = true
        )
    }

    /**
     * Sets the adapter flag so items bound later show numbers, then updates the holders already
     * attached. Attached children outside the first-to-last visible range switch immediately
     * rather than animating. The cast to LinearLayoutManager works because GridLayoutManager
     * extends it.
     */
    @MainThread
    private fun showSerialNumbers() = with(binding) {
        adapter.serialNumberVisible = true
        val lm = galleryRecyclerView.layoutManager as LinearLayoutManager
        val cnt = galleryRecyclerView.childCount
        for (i in 0 until cnt) {
            val view: View = galleryRecyclerView.getChildAt(i) ?: continue
            val holder = galleryRecyclerView.getChildViewHolder(view)
            if (holder is GalleryAdapter.ViewHolder) {
                val position = lm.getPosition(view)
                holder.setSerialNumberVisibility(
                    visible = true,
                    immediate = position < lm.findFirstVisibleItemPosition() || position > lm.findLastVisibleItemPosition()
                )
            }
        }
    }

    override val layoutId: Int = R.layout.fragment_gallery

    /**
     * Empty, so no views receive insets here; the bottom inset is applied in onHandleLayoutChanges
     * instead.
     */
    override val viewsToApplyInsets: Sequence<View> = sequenceOf()

    /**
     * Looks first at the parent fragment and then at the host context. If neither implements
     * GalleryPagerCallback, it stores null and logs through Log.wtf.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        galleryPagerCallback =
            (parentFragment as? GalleryPagerCallback) ?: (this.context as? GalleryPagerCallback)
                    ?: null.also {
                Log.wtf(
                    this::class.java.simpleName,
                    this.context?.let { "Can not get ${GalleryPagerCallback::class.java.simpleName} callback" }
                        ?: "Fragment not attached to host"
                )
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentGalleryBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The listener and adapter are detached while binding is still non-null, so _binding is
     * cleared last.
     */
    override fun onDestroyView() {
        binding.galleryRecyclerView.removeOnScrollListener(galleryScrollListener)
        binding.galleryRecyclerView.adapter = null
        super.onDestroyView()
        _binding = null
    }

    override fun onDetach() {
        super.onDetach()
        galleryPagerCallback = null
    }

    /**
     * Consumes back while a preview is in progress. Otherwise it clears all selections and
     * consumes back if the adapter has any. It returns false when there is nothing to handle.
     */
    override fun onHandleBackPressed(): Boolean = when {
        galleryViewModel.isPreviewInProgress() -> true
        adapter.hasSelection -> {
            galleryPagerCallback?.clearSelections()
            true
        }
        else -> false
    }

    /**
     * Bottom padding is computed from paddingTop, not from the current bottom padding, so repeated
     * calls do not add up. For example, paddingTop 8 and bottomInset 48 always give a bottom
     * padding of 56.
     */
    override fun onHandleLayoutChanges(bottomInset: Int) {
        // Left, top and right padding are kept. Only the bottom padding is replaced, with
        // paddingTop plus bottomInset.
        binding.galleryRecyclerView.setPadding(
            binding.galleryRecyclerView.paddingLeft,
            binding.galleryRecyclerView.paddingTop,
            binding.galleryRecyclerView.paddingRight,
            binding.galleryRecyclerView.paddingTop + bottomInset
        )
    }

    /**
     * Loads with the mode and media type from the arguments, for the album chosen by the pager.
     */
    override fun onRequestList(selectedAlbum: Album) {
        galleryViewModel.loadMediaFromGallery(galleryArgs.mode, galleryMediaType, selectedAlbum)
    }

    override fun onResume() {
        super.onResume()
        // Registers this page as the current one on each resume.
        galleryPagerCallback?.setCurrentPage(this)
    }

    override fun onUpdateSelections(selectedItems: List<SelectedGalleryResource>) {
        adapter.updateSelection(selectedItems)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The column count from the theme attribute also sets sizeOfValidationChunk below.
        val columns = requireActivity().getColumnsNumber(R.attr.galleryColumnsNumber)
        binding.galleryRecyclerView.layoutManager =
            GridLayoutManager(binding.galleryRecyclerView.context, columns)

        binding.galleryRecyclerView.adapter = provideGalleryAdapter()
        binding.galleryRecyclerView.addOnScrollListener(galleryScrollListener)
        galleryViewModel.sizeOfValidationChunk = columns

        // Registered after the adapter is set, because the observers use adapter.
        observeGalleryResources()
        listenPreviewResult()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Runs on every restore, including a null savedInstanceState, and turns serial numbers on.
        invalidateState()
    }

    companion object {
        const val EXTRA_GALLERY_ARGS = "GALLERY_ARGS"

        private const val GALLERY_THUMBNAIL_CLICK_SCALE = 0.95f
        private const val CLICK_DURATION_MS = 150L

        /**
         * Stores args under EXTRA_GALLERY_ARGS, where galleryArgs reads them back.
         */
        fun newInstance(args: GalleryArgs) = GalleryFragment().apply {
            arguments = bundleOf(EXTRA_GALLERY_ARGS to args)
        }
    }
}
