/*
 * Shows a bottom sheet where the user picks a segment of a music track, previews it and hands the
 * trimmed track back to a host. Arguments arrive as a parcelable through newInstance and are read
 * lazily, and onCreateView binds them to the views and registers this fragment as the cut view's
 * time and layout listener. Cut view callbacks drive the view model's playback and sound wave,
 * whose LiveData feed positions and wave blocks back into the view. Host callbacks are resolved in
 * onAttach, parent fragment first and then context, and cleared in onDetach.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.FragmentTrackCutBottomSheetBinding
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryTrack
import com.fenriro.sdk.audiobrowser.ext.toTrackData
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.widget.TrackCutViewModel
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.widget.TrackCutView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

internal class TrackCutBottomSheet : BottomSheetDialogFragment(),
    TrackCutView.OnTimeChangeListener, TrackCutView.OnLayoutListener {

    private val trackCutViewModel: TrackCutViewModel by viewModel()

    /**
     * The loader is resolved on first use with the activity's base context, so it must not be
     * touched before the fragment is attached.
     */
    private val imageLoader: ImageLoader by inject {
        parametersOf(requireActivity().baseContext)
    }
    /**
     * Throws if the bundle lacks the parcelable under BUNDLE_KEY, as when the fragment is built
     * without newInstance.
     */
    private val args: TrackCutArgs by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<TrackCutArgs>(BUNDLE_KEY)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }
    /**
     * Null when neither the parent fragment nor the context implements the handler; applying a
     * track then only dismisses the sheet.
     */
    private var trackDataHandler: OnMusicTrackHandler? = null
    private var mDismissListener: DismissListener? = null
    private var _binding: FragmentTrackCutBottomSheetBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment wins over the hosting context when both implement the interface.
        trackDataHandler = when {
            parentFragment is OnMusicTrackHandler -> {
                parentFragment as OnMusicTrackHandler
            }
            this.context is OnMusicTrackHandler -> {
                this.context as OnMusicTrackHandler
            }
            else -> {
                if (this.context == null) {
                    Log.wtf(this.javaClass.simpleName, "Fragment not attached to host")
                } else {
                    Log.wtf(
                        this.javaClass.simpleName,
                        "Can not get ${OnMusicTrackHandler::class.java.simpleName} callback"
                    )
                }
                null
            }
        }
        mDismissListener = when {
            parentFragment is DismissListener -> {
                parentFragment as DismissListener
            }
            this.context is DismissListener -> {
                this.context as DismissListener
            }
            else -> {
                val message =
                    if (this.context == null) "Fragment not attached to host" else "Can not get ${DismissListener::class.java.simpleName} callback"
                Log.wtf(this.javaClass.simpleName, message)
                null
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        return object : BottomSheetDialog(requireContext(), theme) {}
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentTrackCutBottomSheetBinding.inflate(inflater, container, false)
        initViews()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the view hierarchy be collected while the fragment instance
        // lives on.
        _binding = null
    }

    override fun onDetach() {
        super.onDetach()
        trackDataHandler = null
        mDismissListener = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Fires on every dismissal, whether from the close button or after applying a track.
        mDismissListener?.onTrackCutDismiss()
    }

    override fun onResume() {
        super.onResume()
        // Paired with stopPlayback in onStop, so preview audio halts when the sheet leaves the
        // screen and resumes when it returns.
        trackCutViewModel.resumePlayback()
    }

    override fun onStop() {
        super.onStop()
        trackCutViewModel.stopPlayback()
    }

    private fun initViews() {
        // Held in a local so the listeners and observers below keep this binding instance instead
        // of calling the getter, which would throw once the view is destroyed.
        val binding = binding
        with(args) {
            binding.trackTitle.text = track.title
            binding.trackSubtitle.text = track.subtitle
            binding.trackCutClose.setOneFirePerIntervalClickListener {
                dismiss()
            }
            binding.trackCutApply.setOneFirePerIntervalClickListener {
                applyTrack(track)
            }
            imageLoader.loadImage(
                binding.trackCover,
                Uri.parse("${track.imageUrl}?w=256&h=256"),
                R.drawable.bg_music_library_track_placeholder,
                R.drawable.ic_music_library_track_default,
                cornerRadiusPx = resources.getDimensionPixelSize(R.dimen.music_library_track_image_rounding),
            )
            binding.trackDuration.text = String.format(
                getString(R.string.track_cut_duration_format),
                trackCutViewModel.durationFormatter.format(track.durationMs)
            )
            // Observed with viewLifecycleOwner so position updates stop when the view is destroyed
            // even if the fragment survives.
            trackCutViewModel.trackCurrentPosition.observe(viewLifecycleOwner) { timestamp ->
                binding.trackCutView.setPlaybackPosition(timestamp)
            }
            binding.trackCutView.setDurations(track.durationMs, videoDurationMs)
            binding.trackCutView.setTimeChangeListener(this@TrackCutBottomSheet)
            // onViewCalculated comes through this layout listener, so sound wave loading starts
            // only after this registration and a layout pass of the cut view.
            binding.trackCutView.setLayoutListener(this@TrackCutBottomSheet)
        }
    }

    private fun applyTrack(track: MusicLibraryTrack) {
        // The range comes from the view model's start and end timestamps, replacing whatever
        // toTrackData set; with no handler the call is skipped but the sheet still closes.
        trackDataHandler?.handleMusicTrack(
            trackData = track
                .toTrackData()
                .copy(
                    fromMs = trackCutViewModel.startPlaybackTimestamp,
                    toMs = trackCutViewModel.endPlaybackTimestamp
                )
        )
        dismiss()
    }

    companion object {

        const val TAG = "TrackCutBottomSheet"
        private const val BUNDLE_KEY = "EXTRA_TRACK_CUT_ARGS"

        @JvmStatic
        fun newInstance(args: TrackCutArgs): TrackCutBottomSheet {
            return TrackCutBottomSheet().apply {
                arguments = bundleOf(BUNDLE_KEY to args)
                // Back presses and outside taps cannot dismiss the sheet, so it closes only
                // through the close and apply buttons.
                isCancelable = false
            }
        }
    }

    interface DismissListener {

        fun onTrackCutDismiss()
    }

    override fun onTimeSelected(start: Long, durationMs: Long) {
        // Each new selection restarts the preview for that window, with start and duration in
        // milliseconds as reported by the cut view.
        trackCutViewModel.startPlayback(args.track, start, durationMs)
    }

    override fun onTimelineScrolled(timestamp: Long) {
        // Scrolling stops the preview and only updates the start label; playback restarts on the
        // next onTimeSelected.
        trackCutViewModel.stopPlayback()
        binding.timeStart.text = trackCutViewModel.durationFormatter.format(timestamp)
    }

    /**
     * The sound wave needs the number of wave blocks measured from the view width, so it is
     * requested only from the layout callback.
     */
    override fun onViewCalculated(waveBlocksNumber: Int) {
        val binding = binding
        with(args) {
            // The block count measured by the view sets how many wave blocks the raw sound data is
            // turned into for the full track duration.
            trackCutViewModel.getSoundWave(soundRawData, waveBlocksNumber, track.durationMs)
            // Null wave data is shown as an empty wave rather than leaving the previous blocks in
            // place.
            trackCutViewModel.waveBlocks.observe(viewLifecycleOwner) { waveBlocks ->
                binding.trackCutView.setSoundWave(waveBlocks ?: emptyList())
            }
        }
    }
}
