package util

import java.util.Locale

object Utils {
    /** A position in ms as seconds with one decimal, e.g. 2500f gives "2.5". */
    @JvmStatic
    fun formatSeconds(ms: Float): String = String.format(Locale.US, "%.1f", ms / 1000f)
}
