/*
 * Context helpers for resource lookups that log and return Uri.EMPTY or null instead of throwing
 * when a resource is missing.
 */
package com.fenriro.sdk.core.ext

import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Log
import android.util.TypedValue

import androidx.annotation.AnyRes
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * Helper to build [Uri] to application resources by a resource identification
 * number.
 */
fun Context.buildResourceUri(@AnyRes resourceId: Int): Uri {
    return try {
        // The Uri uses the resource scheme, the package name as authority, then the type name and
        // entry name as path segments, so a drawable named icon ends in drawable/icon.
        Uri.Builder()
            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .authority(resources.getResourcePackageName(resourceId))
            .appendPath(resources.getResourceTypeName(resourceId))
            .appendPath(resources.getResourceEntryName(resourceId))
            .build()
    } catch (ex: Resources.NotFoundException) {
        // Any of the three name lookups throws for an unknown ID, so callers get Uri.EMPTY rather
        // than a partly built Uri.
        Log.w("buildResourceUri", ex)
        Uri.EMPTY
    }
}

fun Context.getDrawableOrNull(@DrawableRes resId: Int): Drawable? {
    return try {
        ContextCompat.getDrawable(this, resId)
    } catch (ex: Resources.NotFoundException) {
        Log.w("ContextEx", ex)
        null
    }
}

/**
 * Gets the resource ID referenced by [attrResId] in the current theme.
 */
@AnyRes
fun Context.getResIdFromThemeAttribute(@AttrRes attrResId: Int): Int {
    val value = TypedValue()
    // Passing true follows references to the final resource; the boolean result is ignored, so an
    // attribute that does not resolve yields a resourceId of 0.
    theme.resolveAttribute(attrResId, value, true)
    return value.resourceId
}
