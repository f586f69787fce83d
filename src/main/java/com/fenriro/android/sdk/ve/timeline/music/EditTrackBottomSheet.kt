/*
 * A bottom sheet for editing one music or voice effect: trimming its range over a waveform,
 * setting fade-in, fade-out and volume, and previewing the result through the view model's player.
 * All editing state lives in the activity-scoped MusicEditorViewModel. The sheet pushes seek bar
 * and trimmer input into it, and observes its LiveData (selected effect, seek position, trim
 * range, fade data) to refresh the views. The player starts in onStart, pauses in onStop and is
 * released on dismiss. Done commits the range only if the view model accepts it; otherwise a toast
 * names the minimum duration.
 */
package com.fenriro.android.sdk.ve.timeline.music

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Range
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.view.ContextThemeWrapper
import androidx.lifecycle.Observer
import com.fenriro.android.sdk.ve.timeline.R
import com.fenriro.android.sdk.ve.timeline.databinding.DialogEditTrackBinding
import com.fenriro.android.sdk.ve.timeline.music.widget.MediaTrimmerView
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.effects.extendedName
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.fenriro.android.sdk.ve.timeline.trimmer.TrimmerData
import com.fenriro.android.sdk.ve.timeline.ui.SimpleSeekBarChangeListener

internal class EditTrackBottomSheet : BottomSheetDialogFragment() {
    private var binding: DialogEditTrackBinding? = null
    /**
     * Scoped to the activity through ownerProducer, so this sheet shares the view model and its
     * editMusicPlayer with the activity's other screens, and the state outlives the sheet.
     */
    private val viewModel by viewModel<MusicEditorViewModel>(ownerProducer = { requireActivity() })

    /**
     * Throws IllegalStateException before onCreateView and after onDestroyView, so any listener or
     * callback that reaches it must only run while the view exists.
     */
    private val viewBinding get() = checkNotNull(binding)

    /**
     * Listens for changes in editable music effect and updates corresponding UI elements.
     */
    private val effectObserver = Observer<EditorMusicEffect?> { effect ->
        effect?.let {
            with(viewBinding) {
                nameView.text = it.extendedName

                // Init trimming controllers
                if (!trimmerView.isReady) {
                    // Configures the trimmer only once, so later effect emissions such as fade or
                    // volume edits do not reset the handles the user has moved.
                    updateTrimmerRange(it)
                }
                // Update player if current music or its equalizer has changed.
                if (currentEffect?.playUri != it.playUri ||
                    currentEffect?.equalizerEffect?.filterGraph != it.equalizerEffect?.filterGraph) {
                    // currentEffect starts null, so the first effect with a play URI loads the
                    // player; after that the player reloads only when the URI or the equalizer
                    // filter graph changes.
                    loadPlayerEffect(it)
                }
                if (it.waveData != null) {
                    // Wave data may arrive in a later emission than the effect itself, so the
                    // waveform is drawn whenever it is present.
                    updateWaveform(it)
                }
            }

            // Stored after the comparisons above, so the next emission is compared with this one.
            currentEffect = it
        }
    }
    private var currentEffect: EditorMusicEffect? = null

    /**
     * Every trim change, whether from the user or not, goes to setTrimRange. Pressing either
     * handle pauses the preview, and releasing it resumes playback.
     */
    private val trimmerListener = object : MediaTrimmerView.OnTrimmerChangeListener {
        override fun onTrimPositionsChanged(contentRange: Range<Float>, fromUser: Boolean) {
            viewModel.setTrimRange(contentRange)
        }

        override fun onLeftPointerPressed() {
            viewModel.editMusicPlayer.pause()
        }

        override fun onLeftPointerReleased() {
            viewModel.editMusicPlayer.start()
        }

        override fun onRightPointerPressed() {
            viewModel.editMusicPlayer.pause()
        }

        override fun onRightPointerReleased() {
            viewModel.editMusicPlayer.start()
        }
    }

    /**
     * While dragging, positions only go to setSeekPosition. The player is paused on touch start,
     * seeks to the final position on touch end, and restarts when the drag ends.
     */
    private val cursorListener = object : MediaTrimmerView.OnTrimmerCursorChangeListener {
        override fun onCursorMoved(currentPosition: Float) {
            viewModel.setSeekPosition(currentPosition)
        }

        override fun onCursorTouchStarted() {
            viewModel.editMusicPlayer.pause()
        }

        override fun onCursorTouchEnded(currentPosition: Float) {
            viewModel.seekTo(currentPosition)
        }

        override fun onCursorDragEnded() {
            viewModel.editMusicPlayer.start()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Tapping outside does not close the sheet, so leaving it goes through Close, Done or
            // Back.
            setCanceledOnTouchOutside(false)
            setOnShowListener {
                // The sheet's container is looked up once the dialog is shown, and hiding is
                // disabled so the sheet cannot be swiped away.
                findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.let { view ->
                    BottomSheetBehavior.from(view).apply {
                        isHideable = false
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(viewBinding) {
            // The fade views are hidden but are still seeded and wired in initControls, and fade
            // data keeps updating them.
            groupOfFades.visibility = View.GONE

            editTrackDoneBtn.setOneFirePerIntervalClickListener {
                val newRange = trimmerView.rangePositionsProgress
                // Before committing, the effect observer is removed, so effect emissions caused by
                // setPositionOf cannot update views or reload the player while the sheet closes.
                if (viewModel.isRangeValid(newRange)) {
                    viewModel.selectedEffectData.removeObserver(effectObserver)
                    viewModel.setPositionOf(newRange)
                    viewModel.editMusicPlayer.pause()
                    dismiss()
                } else {
                    // The minimum is shown in seconds; for example, minEffectDurationMs of 2000
                    // gives 2.0 as the argument.
                    Toast.makeText(
                        requireContext(),
                        getString(
                            R.string.edit_track_duration_error,
                            viewModel.config.minEffectDurationMs / 1000f
                        ),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
            editTrackCloseBtn.setOneFirePerIntervalClickListener { dismiss() }

            trimmerView.setOnTrimmerChangeListener(trimmerListener)
            trimmerView.setOnTrimmerCursorChangeListener(cursorListener)

            // Controls are seeded from the current effect before the observers start delivering
            // updates.
            initControls()
            observeData()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The theme comes from the musicEditorTrimViewStyle attribute, so every view inflated for
        // this sheet picks up that style.
        val inflaterWrapper = inflater.cloneInContext(
            ContextThemeWrapper(
                activity,
                requireContext().getResIdFromAttr(R.attr.musicEditorTrimViewStyle)
            )
        )
        binding = DialogEditTrackBinding.inflate(inflaterWrapper, container, false)

        return viewBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding stops the fragment from holding views after destruction;
        // viewBinding throws from here on.
        binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The player is released and the equalizer job cancelled on every dismiss, whether through
        // Done, Close or Back.
        viewModel.editMusicPlayer.release()
        viewModel.cancelEqualizerJob()
    }

    override fun onStart() {
        super.onStart()
        viewModel.editMusicPlayer.start()

        // The callback touches viewBinding, so updates are stopped in onStop, before the view can
        // be destroyed.
        viewModel.editMusicPlayer.startPositionUpdates { positionMs: Long ->
            viewBinding.trimmerView.setPlayerPositionRatio(viewModel.getRelativePosition(positionMs))
        }
    }

    override fun onStop() {
        super.onStop()

        viewModel.editMusicPlayer.pause()
        viewModel.editMusicPlayer.stopPositionUpdates()
    }

    private fun setSeekMax(sourceDurationMs: Long) {
        // Each fade bar can cover at most half the duration; for example, 30000 ms gives a max of
        // 15000 for each bar.
        viewBinding.fadeInSeekBar.max = (sourceDurationMs / 2).toInt()
        viewBinding.fadeOutSeekBar.max = (sourceDurationMs / 2).toInt()
    }

    /**
     * Observer of the seek position that shows it as formatted text.
     */
    private class PlaybackTimeBinder(
        private val binding: DialogEditTrackBinding,
        private val sheet: EditTrackBottomSheet
    ) : (Long) -> Unit {
        override fun invoke(playbackTimeMs: Long) {
            binding.positionView.text = sheet.formatDuration(playbackTimeMs)
        }
    }

    private class RangeSelectionHandler(
        private val binding: DialogEditTrackBinding,
        private val sheet: EditTrackBottomSheet
    ) : (LongRange) -> Unit {
        override fun invoke(range: LongRange) {
            // For example, a range of 1000..6000 shows 5000 ms as the selected duration.
            val rangeDurationMs = range.last - range.first
            binding.audioDurationView.text = sheet.formatDuration(rangeDurationMs)
            sheet.updateTrimmerPosition(range)
        }
    }

    private class FadeDataBinder(
        private val binding: DialogEditTrackBinding,
        private val sheet: EditTrackBottomSheet
    ) : (TrimmerData) -> Unit {
        override fun invoke(trimmerData: TrimmerData) {
            // Fade lengths are converted to seconds for the labels, while the seek bars themselves
            // work in milliseconds.
            val fadeInValue = CoreTimeUtils.milli2sec(trimmerData.fadeEffect.fadeInDurationMs)
            binding.fadeInValueView.text = sheet.getString(R.string.edit_track_fade_value, fadeInValue.toFloat())
            val fadeOutValue = CoreTimeUtils.milli2sec(trimmerData.fadeEffect.fadeOutDurationMs)
            binding.fadeOutValueView.text = sheet.getString(R.string.edit_track_fade_value, fadeOutValue.toFloat())
            sheet.setSeekMax(trimmerData.durationMs)
            // Volume is a fraction scaled to the 0..100 bar; for example, 0.75 becomes 75. Setting
            // progress here also runs the volume listener, which ignores fromUser.
            val volumePercent = (trimmerData.volume * 100).toInt()
            binding.volumeSeekBar.progress = volumePercent
            binding.volumePercentView.text =
                sheet.getString(R.string.edit_track_volume_percent, volumePercent)
            binding.trimmerView.setTrimmerData(trimmerData)
        }
    }

    private fun initControls() {
        with(viewBinding) {
            viewModel.selectedEffectData.value?.let { effect ->
                volumeSeekBar.max = 100
                // For example, an effect volume of 0.5 starts the bar at 50.
                volumeSeekBar.progress = (effect.volume * 100).toInt()

                // The initial fade bar max uses effectDurationMs; FadeDataBinder later sets it
                // from trimmerData.durationMs through setSeekMax.
                fadeInSeekBar.max = (effect.effectDurationMs / 2).toInt()
                fadeInSeekBar.progress = effect.fadeEffect.fadeInDurationMs.toInt()
                fadeOutSeekBar.max = (effect.effectDurationMs / 2).toInt()
                fadeOutSeekBar.progress = effect.fadeEffect.fadeOutDurationMs.toInt()

                val fadeIn = CoreTimeUtils.milli2sec(effect.fadeEffect.fadeInDurationMs)
                fadeInValueView.text = getString(R.string.edit_track_fade_value, fadeIn.toFloat())

                val fadeOut = CoreTimeUtils.milli2sec(effect.fadeEffect.fadeOutDurationMs)
                fadeOutValueView.text = getString(R.string.edit_track_fade_value, fadeOut.toFloat())
            }
            fadeInSeekBar.setOnSeekBarChangeListener(object :
                SimpleSeekBarChangeListener() {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    newFadeInValue: Int,
                    fromUser: Boolean
                ) {
                    // fromUser is not checked, so progress set in code also reaches the view
                    // model.
                    viewModel.setFadeInDuration(newFadeInValue)
                }
            })
            fadeOutSeekBar.setOnSeekBarChangeListener(object :
                SimpleSeekBarChangeListener() {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    newFadeOutValue: Int,
                    fromUser: Boolean
                ) {
                    viewModel.setFadeOutDuration(newFadeOutValue)
                }
            })
            volumeSeekBar.setOnSeekBarChangeListener(object :
                SimpleSeekBarChangeListener() {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Maps progress back to a fraction; for example, 40 becomes 0.4.
                    viewModel.setFadeVolume(progress / 100f)
                }
            })
        }
    }

    private fun loadPlayerEffect(musicEffect: EditorMusicEffect) {
        with(viewModel.editMusicPlayer) {
            // The player is paused, and released if it still reports playing, before it is
            // prepared again. The application context is used for this.
            pause()
            if (isPlaying) {
                release()
            }
            prepare(requireContext().applicationContext, musicEffect)

            // Refresh trimmer values
            if (viewBinding.trimmerView.isReady) {
                viewModel.setTrimRange(viewBinding.trimmerView.rangePositionsProgress)
                viewModel.seekTo(viewBinding.trimmerView.playerPositionProgress)
            }
            start()
        }
    }

    private fun updateTrimmerPosition(rangeMs: LongRange) {
        viewBinding.apply {
            // Mode 1 labels the pointer with the range start and mode 2 with the end; any other
            // mode passes null.
            val trimmerPositionText = when (trimmerView.mode) {
                1 -> formatDuration((rangeMs.first))
                2 -> formatDuration(rangeMs.last)
                else -> null
            }
            // The label is placed at the vertical offset of the duration view relative to the
            // trimmer.
            trimmerView.setTrimmerPositionCoordinates(audioDurationView.y - trimmerView.y)
            trimmerView.setTrimmerPositionText(trimmerPositionText)
        }
    }

    private fun updateTrimmerRange(musicEffect: EditorMusicEffect) {
        with(musicEffect) {
            // Source times become ratios of the source length; for example, start 10000, length
            // 5000 and source 40000 give 0.25..0.375.
            val endMs = startOnSourceMs + normalSpeedEffectDurationMs
            viewBinding.trimmerView.setTrimConfiguration(
                minRangeRatio = viewModel.getMinDurationRatio(),
                progressRange = Range(
                    startOnSourceMs.toFloat() / sourceDurationMs,
                    endMs.toFloat() / sourceDurationMs
                )
            )
        }
    }

    private fun updateWaveform(music: EditorMusicEffect) {
        viewBinding.trimmerView.setContentData(music.waveData, music.sourceDurationMs)
        viewBinding.trimmerView.setCustomBackground(
            if (music.type == MusicEffectType.VOICE) {
                R.drawable.bg_timeline_voice
            } else {
                R.drawable.bg_timeline_music
            }
        )
    }

    /**
     * All times shown on this sheet go through the view model's shared formatter.
     */
    private fun formatDuration(milliseconds: Long) = viewModel.trimmerDurationFormatter.format(milliseconds)

    fun observeData() {
        with(viewBinding) {
            // Every observer is bound to viewLifecycleOwner, so it stops with the view. nonNull
            // skips null values for the three derived streams.
            viewModel.selectedEffectData.observe(viewLifecycleOwner, effectObserver)
            viewModel.getSeekPositionLive().nonNull().observe(
                viewLifecycleOwner,
                PlaybackTimeBinder(binding = this, sheet = this@EditTrackBottomSheet)
            )
            viewModel.getTrimRangeLive().nonNull().observe(
                viewLifecycleOwner,
                RangeSelectionHandler(binding = this, sheet = this@EditTrackBottomSheet)
            )
            viewModel.getFadeLiveData().nonNull().observe(
                viewLifecycleOwner,
                FadeDataBinder(binding = this, sheet = this@EditTrackBottomSheet)
            )
        }
    }

    companion object {
        /**
         * Factory used by callers in place of calling the constructor directly.
         */
        fun create() = EditTrackBottomSheet()
    }
}
