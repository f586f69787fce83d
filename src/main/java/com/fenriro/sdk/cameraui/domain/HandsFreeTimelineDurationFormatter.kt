/*
 * Formats a duration as whole seconds and tenths of a second through a string resource.
 */
package com.fenriro.sdk.cameraui.domain

import android.content.Context
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.core.data.DurationFormatter
import java.util.Locale
import java.util.concurrent.TimeUnit

class HandsFreeTimelineDurationFormatter(private val context : Context) : DurationFormatter {

    override fun format(durationMs: Long, locale: Locale): String {
        val seconds = TimeUnit.MILLISECONDS.toSeconds(durationMs)
        // Tenths come from the sub-second remainder, so 1250 ms gives seconds 1 and tenths 250 /
        // 100 = 2.
        val tenths = (durationMs % 1000) / 100
        return context.getString(R.string.hands_free_timeline_duration_formater, seconds, tenths)
    }
}
