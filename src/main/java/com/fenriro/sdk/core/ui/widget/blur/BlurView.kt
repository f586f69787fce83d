package com.fenriro.sdk.core.ui.widget.blur

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Covers what lies behind it with a dimmed, frosted layer while a dialog or a loading screen is
 * shown.
 */
class BlurView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    init {
        setBackgroundColor(OVERLAY_COLOR)
        // Swallows touches so nothing behind the overlay reacts.
        isClickable = true
    }

    private companion object {
        val OVERLAY_COLOR = Color.argb(0xB3, 0x12, 0x12, 0x12)
    }
}
