/*
 * Presents the captions being edited in a full-height, non-draggable bottom sheet whose list is
 * fed by an activity-scoped ObjectEffectEditorViewModel. Tapping an item seeks to that caption and
 * then selects it, and the play control toggles playback for it. Close only updates the playable
 * segment, while save also passes the adapter's caption texts to applyCaptionChanges, and both
 * then dismiss. Destroying the view clears the editing caption in the view model.
 */
package com.fenriro.android.sdk.ve.timeline.captions

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.core.view.updateLayoutParams
import com.fenriro.android.sdk.ve.timeline.captions.adapters.CaptionsEditingAdapter
import com.fenriro.android.sdk.ve.timeline.databinding.CaptionsEditingBottomSheetBinding
import com.fenriro.android.sdk.ve.timeline.`object`.ObjectEffectEditorViewModel
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlin.LazyThreadSafetyMode.NONE
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.fenriro.android.sdk.ve.timeline.R.dimen as Dimens

internal class CaptionsEditingBottomSheet : BottomSheetDialogFragment() {

    private var binding: CaptionsEditingBottomSheetBinding? = null
    private val ui: CaptionsEditingBottomSheetBinding get() = binding!!
    /**
     * Scoped to the activity, so anything else that takes this view model from the same activity
     * shares its instance and state.
     */
    private val viewModel: ObjectEffectEditorViewModel by viewModel(ownerProducer = { requireActivity() })

    /**
     * Built on first access; NONE mode does no locking.
     */
    private val adapter: CaptionsEditingAdapter by lazy(NONE) {
        CaptionsEditingAdapter(
            selectItem = { captionTextCheckable ->
                viewModel.seekToEditingCaption(captionTextCheckable.id)
                viewModel.selectCaption(captionTextCheckable.id)
            },
            playCaption = {
                viewModel.togglePlaybackForEditingCaption()
            }
        )
    }

    // list will scroll to previous seek position
    private var firstLoad = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = CaptionsEditingBottomSheetBinding.inflate(inflater, container, false)
        return ui.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        // Because this is tied to view destruction, the editing caption is cleared however the
        // sheet goes away, after save, close or any other dismissal.
        viewModel.clearEditingCaption()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog?.let { dialog ->
            BottomSheetBehavior.from(dialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout).apply {
                peekHeight = getSheetHeight()
                state = BottomSheetBehavior.STATE_COLLAPSED
                setDraggable(false)
            }
        }

        initViews()
        observeData()
    }

    private fun getSheetHeight(): Int {
        // Example: a 2400px screen height with a 200px top margin gives a 2200px sheet, using the
        // system display metrics.
        val windowHeight = Resources.getSystem().displayMetrics.heightPixels
        val padding = resources.getDimension(Dimens.captions_editing_bottom_sheet_top_margin).toInt()
        return windowHeight - padding
    }

    private fun onCloseClick(view: View) {
        viewModel.updatePlayableSegmentForEditing()
        dialog?.dismiss()
    }

    private fun onApplyClick(view: View) {
        viewModel.updatePlayableSegmentForEditing()
        // The playable segment is updated first, then the adapter's current captionTexts are
        // applied.
        viewModel.applyCaptionChanges(adapter.captionTexts)
        dialog?.dismiss()
    }

    private fun initViews() = ui.run {
        root.updateLayoutParams {
            // The root height matches the peek height, so the collapsed sheet shows the whole
            // layout.
            height = getSheetHeight()
        }
        captionsList.adapter = adapter
        closeButton.setOnClickListener(::onCloseClick)
        saveButton.setOnClickListener(::onApplyClick)
    }

    private fun observeData() {
        viewModel.checkableCaptionItems.observe(viewLifecycleOwner) {
            adapter.submitList(it)

            // Only the first emission scrolls, so later list updates keep the user's position; if
            // playableSegment has no value at that moment no scroll happens, yet the flag is still
            // spent.
            if (firstLoad) {
                firstLoad = false
                // The segment's position is used directly as the list index to scroll to.
                val playableSegmentInd = viewModel.playableSegment.value?.position
                if (playableSegmentInd != null) {
                    ui.captionsList.scrollToPosition(playableSegmentInd)
                }
            }

        }
    }

    companion object {
        fun newInstance(): CaptionsEditingBottomSheet = CaptionsEditingBottomSheet()
    }
}
