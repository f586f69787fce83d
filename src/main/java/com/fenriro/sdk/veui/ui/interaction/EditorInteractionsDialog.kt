/*
 * A bottom sheet offering the interaction types that the editor config enables, shown in a
 * two-column grid. Tapping one passes the chosen effect to the shared EditorViewModel and
 * dismisses the sheet. The close button and cancelling both ask the activity's editor fragment,
 * when found, to reset its state. Height is set only once the dialog is shown: the show listener
 * measures the laid-out views and sizes the sheet to that total. The binding exists only between
 * onCreateView and onDestroyView.
 */
package com.fenriro.sdk.veui.ui.interaction

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentEditorInteractionsBinding
import com.fenriro.sdk.veui.domain.InteractionOnVideoType
import com.fenriro.sdk.veui.ext.editorFragment
import com.fenriro.sdk.veui.ext.setHeight
import com.fenriro.sdk.veui.ui.Offset
import com.fenriro.sdk.veui.ui.RecyclerViewOffsetGridDecoration
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

internal class EditorInteractionsDialog : BottomSheetDialogFragment() {

    companion object {
        const val TAG = "EditorInteractionsDialog"
        private const val GRID_SPAN_COUNT = 2

        fun newInstance(): EditorInteractionsDialog = EditorInteractionsDialog()
    }

    private var _binding: FragmentEditorInteractionsBinding? = null

    /**
     * Throws if used before onCreateView or after onDestroyView, so only view-lifecycle code may
     * read it.
     */
    private val binding get() = _binding!!

    private var dialogBehavior: BottomSheetBehavior<View>? = null

    private val editorViewModel by sharedViewModel<EditorViewModel>()
    /**
     * The lazy dimension values are unsynchronized, so they must only be read from the main
     * thread; they also need the fragment attached to reach resources.
     */
    private val blockMargin by lazy(LazyThreadSafetyMode.NONE) {
        resources.getDimensionPixelSize(R.dimen.interaction_entry_point_block_margin)
    }
    private val itemMargin by lazy(LazyThreadSafetyMode.NONE) {
        resources.getDimensionPixelSize(R.dimen.interaction_list_item_margin)
    }
    private val viewMargin by lazy(LazyThreadSafetyMode.NONE) {
        resources.getDimensionPixelSize(R.dimen.interaction_entry_point_padding_horizontal)
    }

    /**
     * Built on first access from initView. Entries always appear in the order poll, interest,
     * quiz, question, and only those the config enables; with none enabled the grid is empty.
     */
    private val interactionsAdapter: EditorInteractionsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        val interactions = mutableListOf<InteractionOnVideoType>()

        if (editorViewModel.editorConfig.supportsInteractionPoll) {
            interactions.add(InteractionOnVideoType.POLL)
        }
        if (editorViewModel.editorConfig.supportsInteractionInterest) {
            interactions.add(InteractionOnVideoType.INTEREST)
        }
        if (editorViewModel.editorConfig.supportsInteractionQuiz) {
            interactions.add(InteractionOnVideoType.QUIZ)
        }
        if (editorViewModel.editorConfig.supportsInteractionQuestion) {
            interactions.add(InteractionOnVideoType.QUESTION)
        }

        // The click callback applies the effect before dismissing, so the view model holds the
        // choice by the time the sheet closes.
        EditorInteractionsAdapter(calculateItemSize(itemMargin, viewMargin), interactions) { eff ->
            editorViewModel.applyInteractionEffect(eff)
            dismiss()
        }
    }

    /**
     * Half the screen width after subtracting both item margins and both side paddings, e.g. (1080
     * - 2*8 - 2*16) / 2 = 516 px per cell.
     */
    private fun calculateItemSize(
        itemMargin: Int,
        viewMargin: Int
    ): Int = (resources.displayMetrics.widthPixels - itemMargin * 2 - viewMargin * 2) / 2

    /**
     * Reads measuredHeight, so it gives real values only after layout, which is why it is called
     * from the show listener. The list and its block margin count only when interaction effects
     * are supported, matching the list's visibility in initView.
     */
    private fun calculatePerceivedHeight(): Int {
        var height = 0

        height += binding.editorInteractionsTitle.measuredHeight
        height += binding.editorInteractionsDesc.measuredHeight
        height += resources.getDimensionPixelSize(R.dimen.interaction_entry_point_padding_top)
        height += resources.getDimensionPixelSize(R.dimen.interaction_small_padding)
        height += resources.getDimensionPixelSize(R.dimen.interaction_entry_point_padding_bottom)

        if (editorViewModel.editorConfig.editorSupportsInteractionEffects) {
            height += binding.editorInteractionsRecyclerView.measuredHeight
            height += blockMargin
        }

        return height
    }

    private fun closeWithEditorReset() {
        (requireActivity().supportFragmentManager.editorFragment)?.resetState()
        dismiss()
    }

    private fun initView() = with(binding) {
        editorInteractionsCloseBtn.setOnClickListener { closeWithEditorReset() }

        // Visibility must be set first, because the takeIf below checks it to decide whether to
        // set up the grid.
        binding.editorInteractionsRecyclerView.isVisible =
            editorViewModel.editorConfig.editorSupportsInteractionEffects

        // The list is only set up when interaction effects are shown
        binding.editorInteractionsRecyclerView.takeIf { it.isVisible }?.apply {
            addItemDecoration(
                RecyclerViewOffsetGridDecoration(
                    Offset(
                        itemMargin,
                        itemMargin,
                        itemMargin,
                        itemMargin
                    )
                )
            )

            layoutManager = GridLayoutManager(context, GRID_SPAN_COUNT)
            adapter = interactionsAdapter
        }
    }

    /**
     * Back press or an outside tap resets the editor the same way the close button does, before
     * the default cancel handling runs.
     */
    override fun onCancel(dialog: DialogInterface) {
        requireActivity().supportFragmentManager.editorFragment?.resetState()
        super.onCancel(dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentEditorInteractionsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If no dialog exists, the view is neither set up nor resized.
        dialog?.let { dialog ->
            initView()
            dialog.setOnShowListener {
                dialog.findViewById<View?>(R.id.design_bottom_sheet)?.let { sheet ->
                    val perceivedHeight = calculatePerceivedHeight()
                    with(sheet) {
                        // Setting both the view height and the peek height to the same measured
                        // total opens the sheet at its full content height rather than a partial
                        // peek.
                        setHeight(perceivedHeight)
                        dialogBehavior = BottomSheetBehavior.from(sheet).apply {
                            peekHeight = perceivedHeight
                        }
                    }
                }
            }
        }
    }
}
