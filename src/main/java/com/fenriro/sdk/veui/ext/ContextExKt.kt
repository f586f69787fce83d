/*
 * Reads theme attributes, fetches system services and checks media permissions from a Context, and
 * opens this app's system settings page.
 */
package com.fenriro.sdk.veui.ext

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.TypedValue
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat

/**
 * A fresh TypedValue's data is 0, so the result is true only when the theme resolves a nonzero
 * value, following references.
 */
fun Context.getBooleanFromAttr(@AttrRes idRes: Int): Boolean {
    return TypedValue().run {
        theme.resolveAttribute(idRes, this, true)
        data != 0
    }
}

val Context.inputMethodManager: InputMethodManager
    get() = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

val Context.windowManager: WindowManager
    get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager

/**
 * True on Android 10 and above when ACCESS_MEDIA_LOCATION is granted.
 */
val Context?.supportsScopedStorage: Boolean
    get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && this?.run {
        // A null receiver skips the permission check and yields false.
        ContextCompat.checkSelfPermission(
            this, Manifest.permission.ACCESS_MEDIA_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    } ?: false

fun Activity.startApplicationSettings() {
    startActivity(
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            // The package URI points the details screen at this app.
            data = Uri.fromParts("package", packageName, null)
        }
    )
}
