/*
 * Turns trimmer results delivered as Events into calls to three overridable hooks. onChanged
 * unwraps the event and passes Success and Progress straight on. A Failure first goes through
 * parseFailureException, which maps the exception type to a localized message. Subclasses override
 * doOnSuccess, doOnProgress and doOnFailure; the base versions do nothing.
 */
package com.fenriro.sdk.veui.ui

import android.content.Context
import android.util.Log
import androidx.annotation.MainThread
import androidx.lifecycle.Observer
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.NoSpaceLeftException
import com.fenriro.sdk.veui.data.NotEnoughDurationException
import com.fenriro.sdk.veui.data.OutOfRangeDurationException
import com.fenriro.sdk.veui.data.StoppedTrimmerTaskException
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerViewModel.TrimmerResult
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

@MainThread
internal open class TrimmerResultObserver(
    context: Context, private val minVideoDurationMs: Long, private val maxVideoDurationMs: Long
) : Observer<Event<out TrimmerResult>> {
    companion object {
        private const val TAG = "TrimmerResultObserver"
    }

    data class Failure(val message: String?)

    /**
     * The context is held weakly so the observer does not keep it alive. Once the context is
     * cleared, every failure message becomes null.
     */
    private val contextWrapper = WeakReference(context)

    /**
     * Duration limits are shown in whole seconds, truncated, so a minimum of 2500 ms prints as 2.
     * A stopped task yields a null message, and any other exception, or a null one, falls to the
     * internal-error text.
     */
    private fun parseFailureException(exception: Exception? = null): Failure {
        val failureData = when (exception) {
            is NoSpaceLeftException -> Failure(
                contextWrapper.get()?.getString(R.string.err_no_space_left)
            )
            is OutOfRangeDurationException -> Failure(
                contextWrapper.get()?.getString(
                    R.string.err_trimmer_invalid_duration,
                    TimeUnit.MILLISECONDS.toSeconds(minVideoDurationMs),
                    TimeUnit.MILLISECONDS.toSeconds(maxVideoDurationMs)
                )
            )
            is NotEnoughDurationException -> Failure(
                contextWrapper.get()?.getString(
                    R.string.err_trimmer_invalid_duration_not_enough,
                    TimeUnit.MILLISECONDS.toSeconds(minVideoDurationMs)
                )
            )
            is StoppedTrimmerTaskException -> Failure(
                null
            )
            else -> Failure(
                contextWrapper.get()?.getString(
                    R.string.err_trimmer_internal
                )
            )
        }
        return failureData
    }

    override fun onChanged(event: Event<out TrimmerResult>) {
        when (val trimmerResult = event.contentIfNotHandled) {
            is TrimmerResult.Success -> doOnSuccess(trimmerResult)
            is TrimmerResult.Progress -> doOnProgress()
            is TrimmerResult.Failure -> doOnFailure(parseFailureException(trimmerResult.reason))
            // A null content is only logged; no hook is called.
            null -> {
                Log.w(TAG, "Unhandled state - null")
            }
        }
    }

    open fun doOnSuccess(success: TrimmerResult.Success) {}
    open fun doOnProgress() {}
    open fun doOnFailure(failure: Failure) {}
}
