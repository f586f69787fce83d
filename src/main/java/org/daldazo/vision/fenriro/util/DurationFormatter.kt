/*
 * Formats a duration in milliseconds as minutes and zero-padded seconds.
 */
package org.daldazo.vision.fenriro.util

object DurationFormatter {
    /** Milliseconds as m:ss, e.g. 65000 gives 1:05. */
    @JvmStatic
    fun format(durationMs: Long): String {
        val seconds = durationMs / 1000
        // Minutes don't wrap into hours (3725000 ms gives 62:05), and leftover milliseconds are
        // dropped.
        return "%d:%02d".format(seconds / 60, seconds % 60)
    }
}
