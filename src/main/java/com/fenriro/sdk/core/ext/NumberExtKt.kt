/*
 * Converts a dp value to pixels with the system display metrics; 16 at density 2 gives 32.
 */
package com.fenriro.sdk.core.ext

import android.content.res.Resources
import android.util.TypedValue

val Number.toPx: Float get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), Resources.getSystem().displayMetrics)
