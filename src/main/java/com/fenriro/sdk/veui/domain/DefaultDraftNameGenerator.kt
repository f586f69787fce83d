package com.fenriro.sdk.veui.domain

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Generate draft name in format date(index), the index is added only when it is greater than 1
 */
class DefaultDraftNameGenerator : DraftNameGenerator {

    /**
     * The month name follows the default locale captured when the generator is constructed.
     */
    private val dateFormatter = SimpleDateFormat(DATE_FORMAT_PATTERN, Locale.getDefault())

    override fun provide(sameDayIndex: Int, creationTimestampMs: Long): String {
        val date = dateFormatter.format(Date(creationTimestampMs))
        // An index of 1 or lower gives just the date, and index 3 appends "(3)" after it.
        return if (sameDayIndex > 1) {
            "$date($sameDayIndex)"
        } else {
            date
        }
    }

    companion object {
        private const val DATE_FORMAT_PATTERN = "dd MMM yyyy"
    }
}
