/*
 * Restricts the inherited description text to one line ending in an ellipsis; this runs after the
 * parent's init, so it overrides the marquee set there.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet

class TitledImageViewOneLine @JvmOverloads constructor(
        context: Context,
        attr: AttributeSet? = null,
        defStyle: Int = 0
): TitledImageView(context, attr, defStyle)  {
    init {
        with(binding.titledImageText) {
            setLines(1)
            ellipsize = TextUtils.TruncateAt.END
        }
    }
}
