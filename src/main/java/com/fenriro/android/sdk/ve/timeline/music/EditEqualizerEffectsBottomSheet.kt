/*
 * Shows music equalizer effects in a horizontal list and previews the track with the chosen
 * effect. The view model is shared with the activity. Tapping an item toggles that equalizer
 * there, and the view model's selectedEffectData then drives the title and replays the effect
 * through the shared editMusicPlayer. The timeline actions list fills the adapter and sets the
 * scroll position. The player is started in onStart, paused and stopped in onStop, and released on
 * dismiss, when the equalizer job is also cancelled.
 */
package com.fenriro.android.sdk.ve.timeline.music

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenriro.android.sdk.ve.timeline.R
import com.fenriro.android.sdk.ve.timeline.databinding.DialogEditEqualizerEffectsBinding
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.getPositionRange
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import com.fenriro.android.sdk.ve.timeline.equalizer.EqualizerEffectId
import com.fenriro.android.sdk.ve.timeline.equalizer.EqualizerEffectItem

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.parameter.parametersOf

/**
 * A bottom sheet that presents Equalizer Effects for Music
 */
class EditEqualizerEffectsBottomSheet : BottomSheetDialogFragment() {

    private var _binding: DialogEditEqualizerEffectsBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws
     * because _binding is null.
     */
    private val binding get() = _binding!!

    private val viewModel: MusicEditorViewModel by activityViewModel()

    /**
     * The fragment itself is passed as the injection parameter for the image loader.
     */
    private val imageLoader: ImageLoader by inject { parametersOf(this) }

    /**
     * Unsynchronized lazy; it is first touched from setupRecyclerView on the main thread.
     */
    private val adapter: EqualizerEffectsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        EqualizerEffectsAdapter(
            imageLoader = imageLoader,
            onCheckedEffectCallback = {
                viewModel.toggleEqualizer(it.data)
            }
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // With outside taps disabled here and hiding disabled below, the sheet closes only
            // through its buttons or back navigation.
            setCanceledOnTouchOutside(false)
            setOnShowListener {
                // If the material container view is not found, the behavior is left unchanged.
                findViewById<View>(R.id.design_bottom_sheet)?.let { bottomSheet ->
                    bottomSheet.requestLayout()
                    val behavior = BottomSheetBehavior.from(bottomSheet)
                    // Prevent the sheet from being hidden by swiping down
                    behavior.isHideable = false
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates the layout with a theme resolved from the musicEditorTrimViewStyle attribute
        // instead of the dialog's default theme.
        val resId = requireContext().getResIdFromAttr(R.attr.musicEditorTrimViewStyle)
        val contextThemeWrapper = ContextThemeWrapper(activity, resId)
        val localInflater = inflater.cloneInContext(contextThemeWrapper)

        _binding = DialogEditEqualizerEffectsBinding.inflate(localInflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Releasing here, rather than in onStop, keeps the player reusable when the sheet only
        // goes to the background.
        viewModel.editMusicPlayer.let {
            it.release()
        }
        viewModel.cancelEqualizerJob()
    }

    override fun onStart() {
        super.onStart()
        viewModel.editMusicPlayer.run {
            start()
            seek()
        }
    }

    override fun onStop() {
        super.onStop()
        viewModel.editMusicPlayer.run {
            pause()
            stop()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.apply {
            editTrackDoneBtn.setOneFirePerIntervalClickListener {
                dismiss()
            }

            editTrackCloseBtn.setOneFirePerIntervalClickListener {
                dismiss()
            }
        }
        setupRecyclerView()
        observeData()
    }

    private fun setupRecyclerView() {
        binding.editTrackEqualizerRecyclerView.run {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = this@EditEqualizerEffectsBottomSheet.adapter
            // No item animator, so list updates from submitList redraw without change animations.
            itemAnimator = null
        }
    }

    private fun playEffect(effect: EditorMusicEffect) {
        val range = effect.getPositionRange()
        viewModel.editMusicPlayer.let {
            it.apply {
                // A playing player is paused and released before it is prepared again with the new
                // effect.
                if (isPlaying) {
                    pause()
                    release()
                }

                // The application context is passed so the player does not hold on to this
                // fragment's context.
                prepare(context = requireContext().applicationContext, effect = effect)
                // The range comes from the effect itself, so playback covers only that effect's
                // span, with its fade applied.
                setPositionRange(range)
                setFadeEffect(effect.fadeEffect)

                start()
            }
        }
    }

    /**
     * @param list a full list of available effects
     */
    private fun updateEffects(list: List<EqualizerEffectItem>) {
        binding.editTrackEqualizerRecyclerView.run {
            // An empty list hides the row entirely.
            visibility = if (list.isNotEmpty()) View.VISIBLE else View.GONE
        }

        adapter.submitList(list)

        // get current effect to scroll to needed position
        // then scroll to the selected item or to the "None" item if no equalizer has been selected
        val firstSelectedItem = list.firstOrNull { it.data.checked }
            ?: list.firstOrNull { it.id == EqualizerEffectId.None }
        // Example: no checked item and "None" at position 3 gives index 3; with neither a checked
        // item nor "None", index is 0.
        val index = firstSelectedItem?.let { list.indexOf(it) } ?: 0

        binding.editTrackEqualizerRecyclerView.scrollToPosition(index)
    }

    fun observeData() = with(viewModel) {
        // Every non-null effect emission updates the title and restarts playback with that effect.
        selectedEffectData.observe(viewLifecycleOwner) { effect ->
            effect?.let {
                binding.apply {
                    nameView.text = effect.sourceTitle
                }
                playEffect(it)
            }
        }

        // Each emitted list is passed to updateEffects, which replaces the adapter contents and
        // scrolls.
        getTimelineActions().nonNull().observe(viewLifecycleOwner, ::updateEffects)
    }

    companion object {
        fun newInstance(): EditEqualizerEffectsBottomSheet {
            return EditEqualizerEffectsBottomSheet()
        }
    }
}
