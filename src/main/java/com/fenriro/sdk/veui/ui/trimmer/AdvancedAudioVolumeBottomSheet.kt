/*
 * Shows a non-draggable bottom sheet with two volume seek bars, one for the recorded video's audio
 * and one for external audio. Every change goes straight to a callback taken from the parent
 * fragment or the host context. newInstance packs the sheet height and the starting
 * AdvancedAudioVolumeParams into arguments, which are read lazily. Once the dialog is shown, it
 * sizes the sheet and only then fills and wires the views. The close button and a cancel both
 * report a discard with the starting volumes so the host can restore them, while done only reports
 * apply.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.os.bundleOf
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentAdvancedAudioVolumeBottomSheetBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

internal class AdvancedAudioVolumeBottomSheet : BottomSheetDialogFragment() {

    /**
     * Zero, the newInstance default, means no fixed height, and the sheet keeps its measured
     * height.
     */
    private val maxDialogHeight by lazy(LazyThreadSafetyMode.NONE) { requireArguments().getInt(EXTRA_DIALOG_HEIGHT) }
    /**
     * Throws if the arguments carry no params, so the sheet must be created through newInstance.
     */
    private val volumeParams by lazy(LazyThreadSafetyMode.NONE) { requireNotNull(requireArguments().getParcelable<AdvancedAudioVolumeParams>(EXTRA_VOLUME_PARAMS)) }
    private var binding: FragmentAdvancedAudioVolumeBottomSheetBinding? = null
    /**
     * Set in onAttach and cleared in onDetach; every call site uses ?. so a missing callback only
     * silences events.
     */
    private var callback: AdvancedAudioVolumeCallback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment wins over the host context when both implement the callback.
        callback = when {
            parentFragment is AdvancedAudioVolumeCallback -> {
                parentFragment as AdvancedAudioVolumeCallback
            }
            getContext() is AdvancedAudioVolumeCallback -> {
                getContext() as AdvancedAudioVolumeCallback
            }
            else -> {
                Log.wtf(
                    this::class.java.simpleName, when (getContext()) {
                        null -> "Fragment not attached to host"
                        else -> "Can not get ${AdvancedAudioVolumeCallback::class.java.simpleName} callback"
                    }
                )
                null
            }
        }
    }

    /**
     * Reached on back press, since onCreateDialog turns off cancelling by outside touch. It
     * reports the starting volumes, with null for any track marked unavailable, so the host can
     * undo the live changes.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        callback?.onAdvancedVolumeDiscard(
            previousOriginalVolume = if (volumeParams.originalAvailable) {
                volumeParams.originalVolume
            } else null,
            previousAdditionalVolume = if (volumeParams.additionalAvailable) {
                volumeParams.additionalVolume
            } else null
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        val dialog = BottomSheetDialog(requireContext(), theme)
        dialog.setCanceledOnTouchOutside(false)
        // Sizing and view setup wait for the show event so the sheet view exists and has been
        // measured.
        dialog.setOnShowListener {
            val bottomSheet =
                dialog.findViewById<View>(R.id.design_bottom_sheet)
            bottomSheet?.let { sheet ->
                val height = if (maxDialogHeight > 0) maxDialogHeight else sheet.measuredHeight
                sheet.layoutParams.height = height
                sheet.requestLayout()
                BottomSheetBehavior.from(sheet).apply {
                    // Matching the peek height to the sheet height shows it fully at once, and
                    // with dragging off the user cannot collapse it.
                    peekHeight = height
                    isDraggable = false
                }
            }
            // Runs after onCreateView has set binding, so the binding?.let blocks inside find it.
            initViews()
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentAdvancedAudioVolumeBottomSheetBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the fragment keeps no views after they are destroyed; later calls through
        // binding?. then do nothing.
        binding = null
    }

    /**
     * Unavailable tracks are disabled but still show their starting value and percent text.
     */
    private fun handleControlsState() {
        binding?.let { binding ->
            binding.recordedVideoVolumeSeekBar.isEnabled = volumeParams.originalAvailable
            binding.recordedVideoVolumeValue.isEnabled = volumeParams.originalAvailable
            binding.recordedVideoVolumeTitle.isEnabled = volumeParams.originalAvailable

            binding.recordedVideoVolumeSeekBar.progress = volumeParams.originalVolume
            showVolumeText(binding.recordedVideoVolumeValue, volumeParams.originalVolume)

            binding.externalVideoVolumeSeekBar.isEnabled = volumeParams.additionalAvailable
            binding.externalVideoVolumeValue.isEnabled = volumeParams.additionalAvailable
            binding.externalVideoVolumeTitle.isEnabled = volumeParams.additionalAvailable

            binding.externalVideoVolumeSeekBar.progress = volumeParams.additionalVolume
            showVolumeText(binding.externalVideoVolumeValue, volumeParams.additionalVolume)
        }
    }

    private fun initViews() {
        // Progress is set here before the listeners below are attached, so the starting values are
        // not echoed back through onAdvanced*VolumeChanged.
        handleControlsState()
        binding?.let { b ->
            b.volumeCloseButton.setOneFirePerIntervalClickListener {
                // dismiss does not trigger onCancel, so the discard is reported here and only
                // once.
                callback?.onAdvancedVolumeDiscard(
                    previousOriginalVolume = if (volumeParams.originalAvailable) {
                        volumeParams.originalVolume
                    } else null,
                    previousAdditionalVolume = if (volumeParams.additionalAvailable) {
                        volumeParams.additionalVolume
                    } else null
                )
                dismiss()
            }
            b.volumeDoneButton.setOneFirePerIntervalClickListener {
                // No values are passed because the callback already received each change as the
                // bars moved.
                callback?.onAdvancedVolumeApply()
                dismiss()
            }
            b.recordedVideoVolumeSeekBar.setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
                // Fires for user drags and programmatic changes alike, since fromUser is ignored;
                // each step updates the label and the callback.
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    showVolumeText(binding?.recordedVideoVolumeValue, progress)
                    callback?.onAdvancedOriginalVolumeChanged(progress)
                }

                // Marks the start of a drag; the matching false comes from onStopTrackingTouch.
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    callback?.onVolumeChangeInProgress(true)
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    callback?.onVolumeChangeInProgress(false)
                }
            })
            b.externalVideoVolumeSeekBar.setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    showVolumeText(binding?.externalVideoVolumeValue, progress)
                    callback?.onAdvancedAdditionalVolumeChanged(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    callback?.onVolumeChangeInProgress(true)
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    callback?.onVolumeChangeInProgress(false)
                }
            })
        }
    }

    private fun showVolumeText(textView: TextView?, volumeValue: Int) {
        // Formats the value through the number_percent string resource; a null view is skipped.
        textView?.text = getString(R.string.number_percent, volumeValue)
    }

    override fun onDetach() {
        callback = null
        super.onDetach()
    }

    interface AdvancedAudioVolumeCallback {
        fun onVolumeChangeInProgress(isInProgress: Boolean)

        fun onAdvancedOriginalVolumeChanged(volume: Int)

        fun onAdvancedAdditionalVolumeChanged(volume: Int)

        fun onAdvancedVolumeApply()

        /**
         * Each argument is the starting volume to restore, or null when that track was not
         * available.
         */
        fun onAdvancedVolumeDiscard(previousOriginalVolume: Int?, previousAdditionalVolume: Int?)
    }

    companion object {
        const val TAG = "AdvancedAudioVolume"

        // extras
        private const val EXTRA_DIALOG_HEIGHT = "EXTRA_DIALOG_HEIGHT"
        private const val EXTRA_VOLUME_PARAMS = "EXTRA_VOLUME_PARAMS"

        /**
         * dialogHeight defaults to 0, which keeps the sheet's measured height.
         */
        fun newInstance(
            dialogHeight: Int = 0,
            params: AdvancedAudioVolumeParams
        ): AdvancedAudioVolumeBottomSheet {
            return AdvancedAudioVolumeBottomSheet().apply {
                arguments = bundleOf(
                    EXTRA_DIALOG_HEIGHT to dialogHeight,
                    EXTRA_VOLUME_PARAMS to params
                )
            }
        }
    }
}
