/*
 * Shows the saved drafts in a grid and passes draft actions to a result handler taken from the
 * parent fragment or the host context. The view model's draftsData fills the adapter and switches
 * between the list and the empty-state text. Its draftActionData events either open a removal
 * confirmation or report a new current draft. Item clicks and the options menu act only through
 * the view model, so their outcomes come back as those events. The binding exists only between
 * onCreateView and onDestroyView.
 */
package com.fenriro.sdk.veui.ui.drafts

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.OnDraftResultHandler
import com.fenriro.sdk.core.domain.DraftAlertType
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.getColumnsNumber
import com.fenriro.sdk.core.ui.EqualGridSpacingDecoration
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentDraftsBinding
import com.fenriro.sdk.veui.domain.DraftNameGenerator
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import java.lang.ref.WeakReference

internal class DraftsFragment : SdkBaseFragment() {

    override val layoutId: Int
        get() = R.layout.fragment_drafts

    override val viewsToApplyInsets: Sequence<View>
        get() = sequenceOf(binding.draftsTitleView)

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The parent fragment is checked before the context, so a parent that implements the
        // callback takes precedence over the activity. If neither implements it, the failure is
        // logged and the handler stays null, so CurrentChanged events are ignored through the safe
        // call below.
        resultHandler = when {
            parentFragment is OnDraftResultHandler -> parentFragment as OnDraftResultHandler
            this.context !is OnDraftResultHandler -> {
                val errorMsg = if (this.context == null) {
                    "Fragment not attached to host"
                } else {
                    "Can not get ${OnDraftResultHandler::class.java.simpleName} callback"
                }
                Log.wtf(this::class.java.simpleName, errorMsg)
                null
            }
            else -> this.context as OnDraftResultHandler
        }
    }

    /**
     * Draft result handler to delegate actions to result owner. It may be [Context] or Parent
     * [Fragment]
     */
    var resultHandler: OnDraftResultHandler? = null

    private val imageLoader by inject<ImageLoader> {
        // The loader is created with the activity on first access, which happens when the adapter
        // is built in initView. requireActivity throws if that access happens while the fragment
        // is detached.
        parametersOf(requireActivity())
    }
    private val durationFormatter by inject<DurationFormatter>(named("draftDurationFormatter"))
    private val draftNameProvider by inject<DraftNameGenerator>()
    private val confirmationDialogProvider by inject<ConfirmationDialogProvider>()
    private var _binding: FragmentDraftsBinding? = null
    /**
     * This throws if it is read outside the view lifecycle; viewsToApplyInsets reads it too, so it
     * is only valid while the view exists.
     */
    private val binding get() = _binding!!
    private val viewModel by viewModel<DraftsViewModel>()
    /**
     * The adapter lives as long as the fragment and is reused when the view is recreated.
     * onDestroyView detaches it from the old RecyclerView before the binding is cleared.
     */
    private val draftsAdapter: DraftAdapter by lazy(LazyThreadSafetyMode.NONE) {
        DraftAdapter(
            imageLoader, durationFormatter, draftNameProvider,
            this::onDraftClicked, this::onDraftOptionsClicked
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentDraftsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding.draftsRecyclerView.adapter = null
        _binding = null
    }

    override fun onDetach() {
        super.onDetach()
        // The handler is cleared on detach so the fragment no longer holds the host or parent.
        resultHandler = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        observeData()
    }

    private fun initView() {
        binding.draftsBackView.setOneFirePerIntervalClickListener {
            activity?.onBackPressed()
        }
        binding.draftsRecyclerView.apply {
            layoutManager =
                GridLayoutManager(context, context.getColumnsNumber(R.attr.draftColumnsNumber))
            addItemDecoration(
                EqualGridSpacingDecoration(
                    resources.getDimensionPixelSize(
                        R.dimen.grid_spacing
                    )
                )
            )
            adapter = draftsAdapter
        }
    }

    private fun observeData() {
        // Both observers are tied to viewLifecycleOwner, so their use of binding only runs while
        // the view exists.
        viewModel.draftsData.nonNull().observe(viewLifecycleOwner) { drafts ->
            draftsAdapter.submitList(drafts)
            binding.draftsEmptyDescriptionView.isVisible = drafts.isEmpty()
            // Exactly one of the two views is visible. For example, an empty list shows the
            // description and hides the grid.
            binding.draftsRecyclerView.isVisible = !drafts.isEmpty()
        }
        viewModel.draftActionData.nonNull().observe(
            viewLifecycleOwner,
            Observer { event: Event<DraftsViewModel.DraftAction>? ->
                when (val act = event?.contentIfNotHandled) {
                    is DraftsViewModel.DraftAction.RemoveIntent -> confirmDraftRemoval(act.draft)
                    is DraftsViewModel.DraftAction.CurrentChanged -> resultHandler?.handleCurrentDraftChanged(
                        act.draft
                    )
                    null -> { /* NOOP */
                    }
                }
            }
        )
    }

    private fun onDraftClicked(draft: Draft) {
        Log.d(TAG, "Draft clicked: $draft")
        viewModel.setCurrentDraft(draft)
    }

    private fun onDraftOptionsClicked(draft: Draft, anchorView: View) {
        Log.d(TAG, "Draft options clicked: $draft")
        // The first callback selects the draft. The second callback only requests removal, which
        // comes back as a RemoveIntent event and reaches confirmDraftRemoval.
        viewModel.draftOptionsDialogProvider.show(requireView(), anchorView,
            { viewModel.setCurrentDraft(draft) },
            { viewModel.sendDraftRemoveIntentEvent(draft) }
        )
    }

    private fun confirmDraftRemoval(draft: Draft) {
        // The dialog is hosted in childFragmentManager, and the draft is removed only on the
        // positive answer. A negative answer just logs.
        confirmationDialogProvider.show(
            contextRef = WeakReference(requireContext()),
            fragmentManager = childFragmentManager,
            alertType = DraftAlertType.REMOVE,
            doOnPositive = {
                Log.d(TAG, "Remove draft: $draft")
                viewModel.removeDraft(draft)
            },
            doOnNegative = {
                Log.d(TAG, "Cancel draft removal: $draft")
            }
        )
    }

    companion object {
        const val TAG = "DraftsFragment"

        fun newInstance() = DraftsFragment()
    }
}
