package com.fenriro.sdk.core.ui.ext

import android.app.Activity
import android.graphics.Color
import androidx.core.view.WindowCompat

/** Lays the screen out under transparent status and navigation bars. (Proposed core function: the flow's activity uses it.) */
fun Activity.makeSystemWindowsTransparent() {
    WindowCompat.setDecorFitsSystemWindows(window, false)
    window.statusBarColor = Color.TRANSPARENT
    window.navigationBarColor = Color.TRANSPARENT
}
