/*
 * Formats a duration as whole seconds through a string resource.
 */
package com.fenriro.sdk.cameraui.domain

import android.content.Context
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.core.data.DurationFormatter
import java.util.Locale
import java.util.concurrent.TimeUnit

class HandsFreeTimerDurationFormatter(private val context : Context) : DurationFormatter {

    override fun format(durationMs: Long, locale: Locale): String {
        // toSeconds truncates, so 1999 ms yields 1.
        val seconds = TimeUnit.MILLISECONDS.toSeconds(durationMs)
        return context.getString(R.string.hands_free_timer_duration_formater, seconds)
    }
}
