/*
 * Gathers helpers on Context, Activity and View for permission checks, resource and
 * theme-attribute lookups, tinted snackbars and top-aligned toasts. The permission arrays are
 * built once at load and are meant for permissionsGranted and
 * shouldShowRequestPermissionsRationale. The attribute readers follow one pattern: obtain a
 * TypedArray, read index 0 with a default, then recycle it. All top toasts share the weak
 * reference currentTopToast, so each new one cancels the one before it.
 */
package com.fenriro.sdk.core.ui.ext

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.VectorDrawable
import android.os.Build
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.FontRes
import androidx.annotation.RequiresApi
import androidx.annotation.StringRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.fenriro.sdk.core.ui.R
import com.google.android.material.snackbar.Snackbar
import java.lang.ref.WeakReference

/**
 * On API 33 and above, image and video permissions replace READ_EXTERNAL_STORAGE, and from API 29
 * ACCESS_MEDIA_LOCATION is added, so API 34 gets three entries, API 30 two and API 28 one.
 */
val permissionsForStorage: Array<String> = mutableListOf<String>().run {

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        add(Manifest.permission.READ_MEDIA_IMAGES)
        add(Manifest.permission.READ_MEDIA_VIDEO)
    } else {
        add(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
        add(Manifest.permission.ACCESS_MEDIA_LOCATION)
    }

    toTypedArray()
}

val permissionsForCamera: Array<String> = arrayOf(
    Manifest.permission.CAMERA,
    Manifest.permission.RECORD_AUDIO
)

fun Context.permissionGranted(permission: String): Boolean {
    return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
}

/**
 * True only when no check is false, so an empty array yields true.
 */
fun Context.permissionsGranted(permissions: Array<String>) =
    permissions
        .map { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }
        .toCollection(ArrayList(permissions.size))
        .run {
            !this.contains(false)
        }

@RequiresApi(Build.VERSION_CODES.M)
fun Activity.shouldShowRequestPermissionsRationale(permissions: Array<String>): Boolean {
    return permissions
        .map { this.shouldShowRequestPermissionRationale(it) }
        .run { contains(true) }
}

val Context.layoutInflater: LayoutInflater
    get() = LayoutInflater.from(this)

fun Context.color(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)
fun Context.dimen(@DimenRes id: Int): Float = resources.getDimension(id)
fun Context.dimenPx(@DimenRes id: Int): Int = resources.getDimensionPixelSize(id)

fun Context.drawable(@DrawableRes resId: Int): Drawable? = ContextCompat.getDrawable(this, resId)

/**
 * A missing font resource is logged and returned as null instead of thrown.
 */
fun Context.fontOrNull(@FontRes font: Int): Typeface? {
    return try {
        ResourcesCompat.getFont(this, font)
    } catch (e: Resources.NotFoundException) {
        Log.w("Context", "Cannot get font resource", e)
        null
    }
}

/**
 * Resolves styleResAttr in the theme to a style id, then reads dimenAttr from that style as
 * pixels.
 */
fun Context.getDimensionFromOuterStyle(
    @AttrRes styleResAttr: Int, @AttrRes dimenAttr: Int, defValue: Int
) = getDimensionFromStyle(getResIdFromAttr(styleResAttr), dimenAttr, defValue)

fun Context.getDimensionFromStyle(style: Int, attr: Int, defValue: Int): Int {
    // The pixel size is read from the given style resource.
    val ta = obtainStyledAttributes(style, intArrayOf(attr))
    // Index 0 is the single requested attribute, and it must be read before recycle because the
    // array cannot be used afterwards.
    val value = ta.getDimensionPixelSize(0, defValue)
    ta.recycle()
    return value
}

fun Context.getDrawableResourceByName(name: String): Int? {
    return try {
        // getIdentifier returns 0 when no drawable in this package has the name, and that 0
        // becomes null.
        val resId = resources.getIdentifier(name, "drawable", packageName)
        resId.takeIf { resId != 0 }
    } catch (e: Resources.NotFoundException) {

        Log.w(
            "Context",
            "Cannot get drawable resource id by name = $name"
        )
        null
    }
}

fun Context.getFloatFromAttr(attribute: Int, defValue: Float): Float {
    val ta = obtainStyledAttributes(intArrayOf(attribute))
    val value = ta.getFloat(0, defValue)
    ta.recycle()
    return value
}

fun Context.getIntFromAttr(attribute: Int, defValue: Int): Int {
    val ta = obtainStyledAttributes(intArrayOf(attribute))
    val value = ta.getInt(0, defValue)
    ta.recycle()
    return value
}

/**
 * Unlike the dimension variant, the resolved style is laid over this context's theme, and intAttr
 * is read from that wrapped theme.
 */
fun Context.getIntFromOuterStyle(
    @AttrRes styleResAttr: Int, @AttrRes intAttr: Int, defValue: Int
) = ContextThemeWrapper(this, getResIdFromAttr(styleResAttr)).getIntFromAttr(intAttr, defValue)

fun Context.getResIdFromAttr(@AttrRes attr: Int): Int {
    val typedValue = TypedValue()
    // When the attribute is missing, resourceId keeps TypedValue's default of 0.
    theme.resolveAttribute(attr, typedValue, true)
    return typedValue.resourceId
}

fun Context.getVectorDrawable(@DrawableRes res: Int): VectorDrawable? =
    ContextCompat.getDrawable(this, res) as? VectorDrawable

/**
 * All three overloads tint the background with R.color.surfaceDark.
 */
fun View.showSnackbar(
    @StringRes textResId: Int,
    duration: Int = Snackbar.LENGTH_SHORT
) {
    Snackbar.make(this, textResId, duration).apply {
        setBackgroundTint(ContextCompat.getColor(context, R.color.surfaceDark))
    }.show()
}

fun View.showSnackbar(
    anchorView: View,
    text: CharSequence,
    duration: Int = Snackbar.LENGTH_SHORT
) {
    val snackbar = Snackbar.make(this, text, duration).apply {
        setBackgroundTint(ContextCompat.getColor(context, R.color.surfaceDark))
    }
    // Anchoring shows the snackbar above anchorView instead of at the parent's bottom edge.
    snackbar.setAnchorView(anchorView)
    snackbar.show()
}

fun View.showSnackbar(
    text: CharSequence,
    duration: Int = Snackbar.LENGTH_SHORT
) {
    Snackbar.make(this, text, duration).apply {
        setBackgroundTint(ContextCompat.getColor(context, R.color.surfaceDark))
    }.show()
}

/**
 * Held weakly so a finished toast can be collected, after which get() returns null and nothing is
 * cancelled.
 */
private var currentTopToast: WeakReference<Toast>? = null

private fun Context.makeTopToast(text: String, topOffsetPx: Int = 0): Toast {
    // If top_toast_margin is 48 px and topOffsetPx is 16, the toast sits 64 px below the top.
    val topMarginPx =
        resources.getDimensionPixelSize(R.dimen.top_toast_margin) + topOffsetPx
    return Toast.makeText(this, text, Toast.LENGTH_SHORT).apply {
        setGravity(Gravity.TOP, 0, topMarginPx)
    }
}

fun Context.showTopToast(@StringRes textResId: Int, topOffsetPx: Int = 0) {
    showTopToast(getString(textResId), topOffsetPx)
}

fun Context.showTopToast(text: String, topOffsetPx: Int = 0) {
    val toast = makeTopToast(text, topOffsetPx)
    // Cancelling first makes rapid calls replace the toast on screen instead of queueing behind
    // it.
    currentTopToast?.get()?.cancel()
    currentTopToast = WeakReference(toast)
    toast.show()
}
