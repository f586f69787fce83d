/*
 * Maps trim progress, failure and success callbacks onto the trimmer fragment's UI. Progress shows
 * the wait dialog. Failure hides it and shows any failure message in a snackbar. Success passes
 * the recorded video ranges and track data to the fragment's action callback.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.content.Context
import android.view.View
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.veui.ui.TrimmerResultObserver

internal class FragmentTrimmerResultObserver(private val fragment: VideoTrimmerFragment, context: Context, start: Long, end: Long) :
    TrimmerResultObserver(context, start, end) {

    override fun doOnFailure(failure: TrimmerResultObserver.Failure) {
        with(fragment) {
            binding.trimmerWaitDialog.visibility = View.GONE
            // A null message only hides the dialog, with no snackbar.
            failure.message?.let { message ->
                binding.trimmerParentView.showSnackbar(message)
            }
        }
    }

    override fun doOnProgress() = with(fragment) {
        binding.trimmerWaitDialog.visibility = View.VISIBLE
    }

    override fun doOnSuccess(success: VideoTrimmerViewModel.TrimmerResult.Success) {
        with(fragment) {
            // Nothing is forwarded when actionCallback is null.
            actionCallback?.onTrimmerOpenEditor(
                success.videoRecordRanges,
                success.trackData
            )
        }
    }
}
