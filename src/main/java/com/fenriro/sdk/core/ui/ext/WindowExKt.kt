/*
 * Sizes a window to a percentage of the screen width and prepares an untitled, transparent dialog
 * window.
 */
package com.fenriro.sdk.core.ui.ext

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.view.WindowManager
import androidx.annotation.IntRange

fun Window.setWidthPercent(@IntRange(from = 0, to = 100) percent: Int) {
    // Width is based on the whole display: 1080 px at 80 percent gives 864 px.
    val width = (Resources.getSystem().displayMetrics.widthPixels * (percent.toFloat() / 100)).toInt()
    setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
}

fun Window.setupAlertDialogWindow() {
    setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    requestFeature(Window.FEATURE_NO_TITLE)
}
