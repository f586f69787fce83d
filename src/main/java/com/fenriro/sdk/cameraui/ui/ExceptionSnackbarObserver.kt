/*
 * Turns one-shot exception events into user-facing snackbar text on the camera's parent view. Each
 * unhandled payload is cast to Exception and matched against a fixed chain of error kinds. The
 * matching string resource is read through the fragment. The time-limit message also pulls its
 * number from the fragment's camera view model, so that view model must be available when an event
 * arrives.
 */
package com.fenriro.sdk.cameraui.ui

import androidx.lifecycle.Observer
import com.fenriro.sdk.arcloud.data.source.EffectNotFoundException
import com.fenriro.sdk.arcloud.data.source.EffectsServerException
import com.fenriro.sdk.arcloud.data.source.MaskNotFoundException
import com.fenriro.sdk.arcloud.data.source.NotEnoughDiskSpaceException
import com.fenriro.sdk.arcloud.ext.UnpackFileException
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.cameraui.domain.BgEffectVideoException
import com.fenriro.sdk.cameraui.domain.TakePhotoNoSpaceException
import com.fenriro.sdk.cameraui.domain.TakePhotoNoTimeException
import com.fenriro.sdk.core.ext.isNetworkUnavailableError
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.ext.showSnackbar
import java.util.concurrent.TimeUnit

class ExceptionSnackbarObserver<T>(
    private val binding: FragmentCameraBinding,
    private val fragment: CameraFragment
) : Observer<Event<T?>> {

    override fun onChanged(t: Event<T?>) {
        // A null payload shows nothing. A non-null payload that is not an Exception fails the cast
        // with ClassCastException.
        t?.contentIfNotHandled
            ?.let { it as Exception }
            ?.run {
                binding.cameraParentView.showSnackbar(
                    when {
                        isNetworkUnavailableError() -> fragment.getString(R.string.exception_msg_network_unavailable)
                        this is UnpackFileException || this is EffectNotFoundException -> fragment.getString(R.string.exception_msg_mask_is_not_found)
                        this is NotEnoughDiskSpaceException -> fragment.getString(R.string.exception_msg_no_space_left)
                        this is MaskNotFoundException -> fragment.getString(R.string.exception_msg_mask_is_not_available)
                        this is EffectsServerException -> fragment.getString(R.string.exception_msg_server_is_not_available)
                        this is TakePhotoNoSpaceException -> fragment.getString(R.string.err_no_space_left)
                        // The limit is truncated from milliseconds to whole seconds before
                        // becoming a Float. For example, 90500 ms formats as 90.0, not 90.5.
                        this is TakePhotoNoTimeException -> fragment.getString(
                            R.string.err_no_time_left,
                            (TimeUnit.MILLISECONDS.toSeconds(fragment.cameraViewModel.maxRecordedTotalVideoDurationsMs)).toFloat()
                        )
                        this is BgEffectVideoException -> fragment.getString(R.string.background_effect_unsupported_video)
                        else -> this.message ?: fragment.getString(R.string.exception_msg_unknown_error)
                    }
                )
            }
    }
}
