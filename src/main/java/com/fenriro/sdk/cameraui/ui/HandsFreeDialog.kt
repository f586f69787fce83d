/*
 * A bottom sheet where the user picks a timer entry and, for video capture, a requested recording
 * length on a timeline before starting hands-free recording. When the view is created, it fills
 * the timer picker from the shared camera view model and shows or hides the timeline parts by
 * record mode. It then sets the timeline bounds, wires the callbacks, syncs the timer selection
 * and applies the duration already recorded. Label positions need laid-out geometry, so
 * updatePositionLabel and setRecordedDuration either place labels at once or defer to the next
 * layout pass. The start button dismisses the sheet and posts the start call through a handler,
 * and teardown resets view model state and drops the binding.
 */
package com.fenriro.sdk.cameraui.ui

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.data.TimerEntry
import com.fenriro.sdk.cameraui.databinding.FragmentHandsFreeBinding
import com.fenriro.sdk.cameraui.ui.widget.ItemPickerView
import com.fenriro.sdk.cameraui.ui.widget.VideoDurationTimeline
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.ui.ext.layoutInflater
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.qualifier.named
import java.util.concurrent.TimeUnit
import kotlin.math.max

class HandsFreeDialog : BottomSheetDialogFragment() {

    companion object {
        const val TAG = "HandsFreeDialog"
        fun newInstance(): HandsFreeDialog = HandsFreeDialog()
    }

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var _binding: FragmentHandsFreeBinding? = null

    /**
     * Throws if read outside the view lifetime, so deferred code must not call it after
     * onDestroyView.
     */
    private val binding get() = _binding!!

    /**
     * Two formatters under different qualifiers: this one for timeline labels, the next for the
     * timer item texts.
     */
    private val timelineDurationFormatter: DurationFormatter by inject(named("handsFreeTimelineDurationFormatter"))
    private val timerDurationFormatter: DurationFormatter by inject(named("handsFreeTimerDurationFormatter"))
    /**
     * Koin scopes this to the host activity, so the sheet reads and writes the same camera state
     * as the screen behind it.
     */
    private val cameraViewModel: CameraViewModel by sharedViewModel()

    /**
     * Reused scratch rect that getHitRect fills with the timeline bounds in its parent's
     * coordinates.
     */
    private val timelineRect = Rect()
    /**
     * The no-argument constructor binds to the looper of the thread that creates the fragment.
     */
    private val handler: Handler = Handler()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentHandsFreeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cameraViewModel.resetState()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: initDialogType sets the timeline group visibility that later steps check,
        // and initTimeline sets min and max before initTimeLabels and setRecordedDuration read
        // them.
        initTimer()
        initDialogType()
        initTimeline()
        initTimeLabels()
        initStartButton()
        observeData()
    }

    override fun onStart() {
        super.onStart()
        // Refreshes the current-duration label on every start; if layout has not happened yet,
        // positioning is deferred.
        updatePositionLabel(binding.handsFreeTimeline.getRequestedDurationMs())
    }

    private fun initDialogType() {
        // If no mode is set yet, captureType is null and isVideo is false, so the timeline parts
        // are hidden.
        val captureType = cameraViewModel.cameraRecordMode.value?.peekContent()
        val isVideo = captureType == RecordMode.Video
        binding.handsFreeTimelineGroup.setVisibility(if (isVideo) View.VISIBLE else  View.GONE)
        binding.handsFreeTimelineCurrentDuration.setVisibility(if (isVideo) View.VISIBLE else  View.GONE)
        binding.handsFreeTimelineMinDuration.setVisibility(if (isVideo) View.VISIBLE else  View.GONE)
    }

    private fun initStartButton() {
        binding.handsFreeRecordButton.setOneFirePerIntervalClickListener {
            // Starts only if at least one minimum chunk still fits, e.g. max 60000 and min 3000
            // allow recorded up to 57000; 57001 shows the snackbar. This is the same threshold
            // setRecordedDuration uses to lock the timeline.
            if (cameraViewModel.videoRecordingTimeline.recordedDurationMs() <= (binding.handsFreeTimeline.maxDurationMs -
                        binding.handsFreeTimeline.minDurationMs)
            ) {
                dismiss()
                // Read into a local before posting so the posted lambda never touches the binding,
                // which may be cleared by the time it runs.
                val requestedDurationMs = binding.handsFreeTimeline.getRequestedDurationMs()

                // Posting defers the start call until after the current click handling returns.
                handler.post {
                    cameraViewModel.sendStartRecordingWithCountdown(requestedDurationMs)
                }
            } else {
                // If the dialog or its window is null, no message is shown.
                dialog?.window?.decorView?.let { dialogDecorView ->
                    val durationSeconds = TimeUnit.MILLISECONDS.toSeconds(cameraViewModel.maxRecordedTotalVideoDurationsMs)

                    dialogDecorView.showSnackbar(
                        binding.snackbarAnchor,
                        getString(R.string.err_no_time_left, durationSeconds.toFloat())
                    )
                }
            }
        }
    }

    private fun initTimeLabels() {
        // Set once here; the min label text changes in setRecordedDuration instead.
        binding.handsFreeTimelineMaxDuration.text =
            timelineDurationFormatter.format(binding.handsFreeTimeline.maxDurationMs)

    }

    private fun initTimeline() {
        binding.handsFreeTimeline.also { timeline ->

            timeline.onActionCallback = object : VideoDurationTimeline.ActionCallback {
                // Keeps the current-duration label in step whenever the timeline reports a new
                // requested duration.
                override fun onRequestedDurationChanged(durationMs: Long) {
                    updatePositionLabel(durationMs)
                }
            }

            // Both bounds must be set before setRecordedDuration and the start button check, which
            // derive available time as max minus min.
            timeline.minDurationMs = cameraViewModel.minRecordedChunkVideoDurationMs
            timeline.maxDurationMs = cameraViewModel.maxRecordedTotalVideoDurationsMs
        }
    }

    private fun initTimer() {
        // Each timer state becomes an inflated TextView whose tag holds the state, so a selection
        // can map back to its entry and setSelectedByTag can find it.
        binding.handsFreeTimerItemsParent.setItems(cameraViewModel.timerStateProvider.timerStates.map { state ->
            (requireContext().layoutInflater.inflate(
                R.layout.item_timer_entry,
                binding.handsFreeTimerItemsParent,
                false
            ) as TextView).also { view ->
                view.tag = state
                view.text = timerDurationFormatter.format(state.durationMs)
            }
        })
        binding.handsFreeTimerItemsParent.clipToOutline = true
        binding.handsFreeTimerItemsParent.changeCallback = object :
            ItemPickerView.ActionCallback {
            override fun onSelectionChanged(view: View) {
                // Relies on every item tag being a TimerEntry, as set in initTimer.
                val state: TimerEntry = view.tag as TimerEntry
                cameraViewModel.setTimerState(state)
            }
        }
    }

    private fun observeData() {
        // Keeps the picker selection in step with the view model, including its current value;
        // null emissions are filtered out.
        cameraViewModel.timerStateData.nonNull().observe(viewLifecycleOwner) { state ->
            binding.handsFreeTimerItemsParent.setSelectedByTag(state)
        }

        // Applied once when the view is created, not observed.
        setRecordedDuration(cameraViewModel.videoRecordingTimeline.recordedDurationMs())
    }

    private fun updatePositionLabel(durationMs: Long) {
        // In photo mode the group is hidden and no label work is done.
        if (binding.handsFreeTimelineGroup.visibility != View.VISIBLE) return

        binding.handsFreeTimelineCurrentDuration.text = timelineDurationFormatter.format(durationMs)
        // Width and hit rect are only valid after layout; otherwise the same work runs once in a
        // layout listener.
        if (ViewCompat.isLaidOut(binding.handsFreeTimelineCurrentDuration) &&
            !binding.handsFreeTimelineCurrentDuration.isLayoutRequested
        ) {
            binding.handsFreeTimeline.getHitRect(timelineRect)
            // An empty rect means the timeline has no size yet, so positioning is skipped.
            if (!timelineRect.isEmpty) {
                val halfLabelWidth = binding.handsFreeTimelineCurrentDuration.width / 2F
                // The offset from the minimum is passed, so the minimum duration maps to the
                // timeline's left edge.
                val positionInTimeline = binding.handsFreeTimeline.durationToPosition(
                    durationMs - binding.handsFreeTimeline.minDurationMs
                )
                // Centres the label over the position, then clamps it inside the timeline, e.g.
                // left 100, right 500, width 80: position 10 gives 70, clamped to 100; position
                // 390 gives 450, clamped to 420.
                val coercedPositionOnScreen = (timelineRect.left + positionInTimeline - halfLabelWidth).coerceIn(
                    timelineRect.left.toFloat(),
                    timelineRect.right - 2 * halfLabelWidth
                )
                binding.handsFreeTimelineCurrentDuration.x = coercedPositionOnScreen

                // Fades the min label by the gap between its right edge and the current label's
                // left edge, divided by its width, e.g. min x 100, width 60, current at 190 gives
                // 0.5. When the current label is GONE, as when locked, alpha is 1.
                binding.handsFreeTimelineMinDuration.alpha = if (binding.handsFreeTimelineCurrentDuration.visibility == View.VISIBLE) {
                    (coercedPositionOnScreen - binding.handsFreeTimelineMinDuration.x - binding.handsFreeTimelineMinDuration.width) / binding.handsFreeTimelineMinDuration.width
                } else 1F

                // Same idea for the max label, using the gap between the current label's right
                // edge and the max label's left edge.
                binding.handsFreeTimelineMaxDuration.alpha = if (binding.handsFreeTimelineCurrentDuration.visibility == View.VISIBLE) {
                    (binding.handsFreeTimelineMaxDuration.x - coercedPositionOnScreen - binding.handsFreeTimelineCurrentDuration.width) / binding.handsFreeTimelineMaxDuration.width
                } else 1F
            }
        } else {
            // The listener keeps the binding that was current when it was registered
            val layoutBinding = binding
            // Each call made before layout adds its own listener.
            layoutBinding.handsFreeTimelineCurrentDuration.addOnLayoutChangeListener(object :
                View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removes itself first, so it runs once for this call.
                    view.removeOnLayoutChangeListener(this)
                    // Same computation as the immediate branch, applied to the binding captured at
                    // registration.
                    layoutBinding.handsFreeTimeline.getHitRect(timelineRect)
                    if (!timelineRect.isEmpty) {
                        val halfLabelWidth = layoutBinding.handsFreeTimelineCurrentDuration.width / 2F
                        val positionInTimeline = layoutBinding.handsFreeTimeline.durationToPosition(
                            durationMs - layoutBinding.handsFreeTimeline.minDurationMs
                        )
                        val coercedPositionOnScreen = (timelineRect.left + positionInTimeline - halfLabelWidth).coerceIn(
                            timelineRect.left.toFloat(),
                            timelineRect.right - 2 * halfLabelWidth
                        )
                        layoutBinding.handsFreeTimelineCurrentDuration.x = coercedPositionOnScreen

                        layoutBinding.handsFreeTimelineMinDuration.alpha = if (layoutBinding.handsFreeTimelineCurrentDuration.visibility == View.VISIBLE) {
                            (coercedPositionOnScreen - layoutBinding.handsFreeTimelineMinDuration.x - layoutBinding.handsFreeTimelineMinDuration.width) / layoutBinding.handsFreeTimelineMinDuration.width
                        } else 1F

                        layoutBinding.handsFreeTimelineMaxDuration.alpha = if (layoutBinding.handsFreeTimelineCurrentDuration.visibility == View.VISIBLE) {
                            (layoutBinding.handsFreeTimelineMaxDuration.x - coercedPositionOnScreen - layoutBinding.handsFreeTimelineCurrentDuration.width) / layoutBinding.handsFreeTimelineMaxDuration.width
                        } else 1F

                    }
                }
            })
        }
    }

    private fun setRecordedDuration(recordedDurationMs: Long) {
        // Example: max 60000 and min 3000 give 57000, so recorded 57001 locks the timeline and
        // deactivates the button.
        val availableDurationMs = binding.handsFreeTimeline.maxDurationMs - binding.handsFreeTimeline.minDurationMs
        val isLocked = recordedDurationMs > availableDurationMs
        binding.handsFreeTimeline.isEnabled = !isLocked
        binding.handsFreeRecordButton.isActivated = !isLocked
        // Shown only in video mode while time remains.
        val isCurrentDurationLabelVisible = binding.handsFreeTimelineGroup.visibility == View.VISIBLE && !isLocked
        binding.handsFreeTimelineCurrentDuration.visibility = if (isCurrentDurationLabelVisible) View.VISIBLE else View.GONE
        binding.handsFreeTimelineMinDuration.visibility = if (isCurrentDurationLabelVisible) View.VISIBLE else View.GONE
        binding.handsFreeTimeline.recordedDurationMs = recordedDurationMs
        // Shows the larger of minimum and recorded, e.g. min 3000 and recorded 12000 show 12000,
        // and the label is placed at offset 9000 on the timeline.
        binding.handsFreeTimelineMinDuration.text =
            timelineDurationFormatter.format(max(binding.handsFreeTimeline.minDurationMs, recordedDurationMs))
        if (ViewCompat.isLaidOut(binding.handsFreeTimeline) &&
            !binding.handsFreeTimeline.isLayoutRequested
        ) {
            binding.handsFreeTimeline.getHitRect(timelineRect)
            val halfLabelWidth = binding.handsFreeTimelineMinDuration.width / 2F
            val positionInTimeline = binding.handsFreeTimeline.durationToPosition(
                max(binding.handsFreeTimeline.minDurationMs, recordedDurationMs) - binding.handsFreeTimeline.minDurationMs
            )
            // Centred on the position and clamped within the timeline, as in updatePositionLabel.
            val coercedPositionOnScreen = (timelineRect.left + positionInTimeline - halfLabelWidth).coerceIn(
                timelineRect.left.toFloat(),
                timelineRect.right - 2 * halfLabelWidth
            )
            binding.handsFreeTimelineMinDuration.x = coercedPositionOnScreen
        } else {
            // The listener keeps the binding that was current when it was registered
            val layoutBinding = binding
            // Waits for the timeline's own layout, since its hit rect drives the placement.
            layoutBinding.handsFreeTimeline.addOnLayoutChangeListener(object :
                View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // One-shot: removes itself before placing the label.
                    v.removeOnLayoutChangeListener(this)
                    layoutBinding.handsFreeTimeline.getHitRect(timelineRect)
                    val halfLabelWidth = layoutBinding.handsFreeTimelineMinDuration.width / 2F
                    val positionInTimeline = layoutBinding.handsFreeTimeline.durationToPosition(
                        max(layoutBinding.handsFreeTimeline.minDurationMs, recordedDurationMs) - layoutBinding.handsFreeTimeline.minDurationMs
                    )
                    val coercedPositionOnScreen = (timelineRect.left + positionInTimeline - halfLabelWidth).coerceIn(
                        timelineRect.left.toFloat(),
                        timelineRect.right - 2 * halfLabelWidth
                    )
                    layoutBinding.handsFreeTimelineMinDuration.x = coercedPositionOnScreen
                }
            })
        }
    }
}
