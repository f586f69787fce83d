package com.fenriro.sdk.gallery.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.ext.animate
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.yShiftAnimator
import com.fenriro.sdk.gallery.R
import com.fenriro.sdk.gallery.data.GalleryResource
import com.fenriro.sdk.gallery.data.ImageGalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource
import com.fenriro.sdk.gallery.databinding.ItemGalleryThumbnailBinding
import java.util.Locale

class GalleryAdapter(
    private val imageLoader: ImageLoader,
    private val durationFormatter: DurationFormatter,
    private val clickCallback: (GalleryResource) -> Unit,
    private val longClickCallback: (View, GalleryResource) -> Unit
) : ListAdapter<GalleryResource, GalleryAdapter.ViewHolder>(DIFF_CALLBACK) {
    /**
     * Check whether selection is enabled or not
     */
    var serialNumberVisible: Boolean = false

    val hasSelection: Boolean
        get() = selection.isNotEmpty()

    init {
        // With stable ids enabled, getItemId must return the same value for the same item across
        // list updates.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        val item = getItem(position) ?: return RecyclerView.NO_ID

        val uuid = item.provideThumbId().uuid
        // Folds the 128-bit thumb UUID into the 64-bit Long that stable ids need. Items with the
        // same thumb id always get the same item id.
        return uuid.leastSignificantBits xor uuid.mostSignificantBits
    }

    // holds multi-select items
    private val selection: MutableList<SelectedGalleryResource> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemGalleryThumbnailBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(
            binding,
            { resource -> clickCallback(resource) },
            { view, item -> longClickCallback(view, item) }
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position) ?: return
        holder.bind(item)
        // Immediate, so a recycled holder snaps to the current mode instead of animating on
        // scroll.
        holder.setSerialNumberVisibility(serialNumberVisible, immediate = true)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        when {
            // No payload means a full rebind. A partial update below touches only the selection or
            // validation views.
            payloads.isEmpty() -> onBindViewHolder(holder, position)
            else -> payloads.forEach { payload ->
                when (payload) {
                    // Refreshes only the check mark and serial number, leaving the thumbnail as it
                    // is.
                    SELECTION_CHANGED_MARKER -> holder.updateSelected()
                    is GalleryResource -> holder.displayValidationState(payload)
                }
            }
        }
    }

    companion object {
        private const val SELECTION_CHANGED_MARKER = 1
    }

    fun updateSelection(selectedItems: List<SelectedGalleryResource>) {
        // Computed before the clear so it compares against the previous selection. Dropped items
        // still need a rebind to clear their checked state.
        val unselectedItems = selection.filter { it !in selectedItems }

        selection.clear()
        selection += selectedItems

        // Maps each sourceUri string to its position. If two items share a URI, toMap keeps the
        // last index.
        val currentItems = currentList
            .mapIndexed { index, item -> item.sourceUri.toString() to index }
            .toMap()

        (unselectedItems + selectedItems).forEach { selectedItem ->
            currentItems[selectedItem.resource.sourceUri.toString()]?.let { position ->
                notifyItemChanged(position, SELECTION_CHANGED_MARKER)
            }
        }
    }

    inner class ViewHolder(
        val containerViewBinding: ItemGalleryThumbnailBinding,
        val onItemClicked: (GalleryResource) -> Unit,
        private val onItemLongClicked: (View, GalleryResource) -> Unit
    ) :
        RecyclerView.ViewHolder(containerViewBinding.root) {

        private val radioButtonHeight =
            containerViewBinding.root.context.resources.getDimension(R.dimen.gallery_radio_button_height)

        /**
         * Null until the first bind, so clicks before then are ignored.
         */
        var item: GalleryResource? = null

        init {
            containerViewBinding.root.setOneFirePerIntervalClickListener {
                item?.let { item -> onItemClicked(item) }
            }

            containerViewBinding.root.setOnLongClickListener {
                item?.let { item -> onItemLongClicked(containerViewBinding.root, item) }
                // Returning true consumes the long press, so the click listener does not also fire
                // for it.
                true
            }
        }

        private fun animateMultiSelectFadeIn() {
            val selectRadioBtn = containerViewBinding.selectRadioBtn

            // Uses the same start and end values as the immediate path, so both paths end in the
            // same state.
            val animator = selectRadioBtn.yShiftAnimator(0f, radioButtonHeight)
            animator.animate(duration = 250L, onAnimationStart = {
                selectRadioBtn.visibility = View.VISIBLE
            }, onAnimationEnd = {})
        }

        private fun animateMultiSelectFadeOut() {
            val selectRadioBtn = containerViewBinding.selectRadioBtn

            // Starts from the current translationY, so a fade-out that interrupts a fade-in
            // continues from where it is.
            val animator = selectRadioBtn.yShiftAnimator(selectRadioBtn.translationY, 0f)
            animator.animate(duration = 250L, onAnimationEnd = {
                selectRadioBtn.visibility = View.INVISIBLE
            })
        }

        private fun updateSerial(selected: Boolean) {
            if (selected) {
                // Defaults to -1 when the item is absent. Only positive indices are shown, so 0 or
                // below leaves the label blank.
                val selectedIndex =
                    selection.firstOrNull { it.resource == item }?.selectedIndex ?: -1
                containerViewBinding.selectRadioBtn.serialNumber = (
                    if (selectedIndex > 0) {
                        selectedIndex.toString()
                    } else {
                        ""
                    }
                )
            } else {
                containerViewBinding.selectRadioBtn.serialNumber = ""
            }
            containerViewBinding.selectRadioBtn.invalidate()
        }

        fun bind(item: GalleryResource) {
            this.item = item

            when (item) {
                is ImageGalleryResource -> containerViewBinding.durationLabelView.visibility = View.GONE
                is VideoGalleryResource -> {
                    containerViewBinding.durationLabelView.visibility = View.VISIBLE
                    containerViewBinding.durationLabelView.text = durationFormatter.format(item.provideDuration(), Locale.getDefault())
                }
            }

            displayValidationState(item)
        }

        fun displayValidationState(newItem: GalleryResource) {
            // Reassigned so later clicks and updateSelected use the newest resource.
            item = newItem
            when (item!!.validationResult) {
                // No validation result: the placeholder is shown and selection is hidden.
                null -> {
                    containerViewBinding.thumbnailImageView.setImageResource(R.drawable.bg_image_placeholder)
                    containerViewBinding.selectRadioBtnContainer.visibility = View.GONE
                }
                MediaValidationResultType.VALID_FILE -> {
                    imageLoader.loadThumbnail(
                        view = containerViewBinding.thumbnailImageView,
                        uri = item!!.sourceUri,
                        errorPlaceholderRes = R.drawable.bg_image_placeholder_error
                    )
                    containerViewBinding.selectRadioBtnContainer.visibility = View.VISIBLE
                    // Reapplied because the container may have been hidden while this holder
                    // showed an invalid item.
                    setSerialNumberVisibility(serialNumberVisible, immediate = true)
                    updateSelected()
                }
                else -> {
                    containerViewBinding.selectRadioBtnContainer.visibility = View.GONE
                    containerViewBinding.thumbnailImageView.setImageResource(R.drawable.bg_image_placeholder_error)
                }
            }
        }

        fun setSerialNumberVisibility(visible: Boolean, immediate: Boolean) {
            if (immediate) {
                if (visible) {
                    containerViewBinding.selectRadioBtn.visibility = View.VISIBLE
                    containerViewBinding.selectRadioBtn.translationY = radioButtonHeight
                } else {
                    containerViewBinding.selectRadioBtn.visibility = View.INVISIBLE
                    containerViewBinding.selectRadioBtn.translationY = 0f
                }
            } else {
                when {
                    visible -> animateMultiSelectFadeIn()
                    else -> animateMultiSelectFadeOut()
                }
            }
        }

        fun updateSelected() {
            item?.let { item ->
                val isSelected = selection.any { it.resource == item }
                containerViewBinding.selectRadioBtn.updateCheckedState(isSelected)
                updateSerial(isSelected)
            }
        }
    }

}
