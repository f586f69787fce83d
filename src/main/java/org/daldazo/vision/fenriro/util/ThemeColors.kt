package org.daldazo.vision.fenriro.util

import android.content.Context
import android.content.res.Configuration
import androidx.core.content.ContextCompat

object ThemeColors {
    /** The light colour in day mode, the dark one in night mode. */
    @JvmStatic
    fun getColor(context: Context, light: Int, dark: Int): Int {
        val night = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK ==
            Configuration.UI_MODE_NIGHT_YES
        return ContextCompat.getColor(context, if (night) dark else light)
    }
}
