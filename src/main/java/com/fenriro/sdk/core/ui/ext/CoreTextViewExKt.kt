/*
 * Wraps TextView.setTextAppearance so a style resource is applied through an extension.
 */
package com.fenriro.sdk.core.ui.ext

import android.widget.TextView
import androidx.annotation.StyleRes

fun TextView.withTextAppearance(@StyleRes styleResId: Int) {
    setTextAppearance(styleResId)
}
