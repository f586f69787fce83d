/*
 * Shows a bottom sheet with two lists: the available picture-in-picture layouts, and the actions
 * for whichever layout is checked. Both lists are filled from the shared CameraViewModel's
 * pipLayoutSettingsData. Tapping a layout goes to selectPipSettings, and tapping an action goes to
 * handlePipAction. When the sheet's view is destroyed, the view model state is reset and the
 * binding is released.
 */
package com.fenriro.sdk.cameraui.ui.pip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.marginEnd
import androidx.core.view.marginStart
import com.fenriro.sdk.cameraui.databinding.FragmentPipSettingsBinding
import com.fenriro.sdk.cameraui.ui.CameraViewModel
import com.fenriro.sdk.core.ui.ext.nonNull
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

internal class PipSettingsDialog : BottomSheetDialogFragment() {

    companion object {

        internal const val TAG = "PipSettingsDialog"

        fun newInstance(): PipSettingsDialog = PipSettingsDialog()
    }

    private var _binding: FragmentPipSettingsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding: FragmentPipSettingsBinding get() = _binding!!
    private val cameraViewModel: CameraViewModel by sharedViewModel()

    private val layoutAdapter: PipLayoutAdapter = PipLayoutAdapter { item ->
        cameraViewModel.selectPipSettings(item)
    }

    /**
     * Lazy because it needs allowedActionsWidth, which reads the binding, so it must first be
     * touched after onCreateView; initView does that.
     */
    private val actionAdapter: PipActionAdapter by lazy {
        PipActionAdapter(
            widthOfLayout = allowedActionsWidth,
            onActionClicked = cameraViewModel::handlePipAction
        )
    }

    /**
     * Screen width minus the action list's horizontal margins, for example 1080 - 16 - 16 = 1048
     * px. It is computed once per fragment instance and keeps that value afterwards.
     */
    private val allowedActionsWidth: Int by lazy {
        val binding = binding
        val fullWidth = resources.displayMetrics.widthPixels
        val recyclerLeftMargin = binding.pipSettingActionsRecyclerView.marginStart
        val recyclerRightMargin = binding.pipSettingActionsRecyclerView.marginEnd
        fullWidth - recyclerLeftMargin - recyclerRightMargin
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPipSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view model is reset before the binding is cleared, so this runs every time the
        // sheet's view goes away.
        cameraViewModel.resetState()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        observeData()
    }

    private fun initView() {
        with(binding) {
            pipSettingActionsRecyclerView.run {
                adapter = actionAdapter
                // Each resubmitted list is applied without item change animations.
                itemAnimator = null
            }
            pipSettingLayoutRecyclerView.run {
                adapter = layoutAdapter
                itemAnimator = null
            }
        }
    }

    private fun observeData() {
        cameraViewModel
            .pipLayoutSettingsData
            .nonNull()
            .observe(viewLifecycleOwner) { data ->
                val selected = data.find { it.checked }
                // Actions come from the first checked layout; if none is checked or it has no
                // data, the action list becomes empty.
                val actions = selected?.data?.availableActions?.toList() ?: emptyList()
                actionAdapter.submitList(actions)
                // toList hands the adapter a new list, so later changes to data do not alter what
                // was submitted.
                layoutAdapter.submitList(data.toList())
            }
    }
}
