/*
 * Turns resources into identifiers and URIs: a drawable name becomes its id, or null when the
 * lookup finds nothing, and a resource id becomes an android.resource URI.
 */
package com.fenriro.sdk.arcloud.ext

import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.util.Log

import androidx.annotation.AnyRes

/**
 * Get drawable resource id by name
 *
 * @param name drawable name
 * @return drawable resource id
 */
internal fun Context.getDrawableResourceByName(name: String): Int? {
    return try {
        // getIdentifier returns 0 when no drawable matches, and takeIf maps that to null, so
        // callers see null for an unknown name as well as for a caught NotFoundException.
        resources.getIdentifier(name, "drawable", packageName)
            .takeIf { it != 0 }
    } catch (e: Resources.NotFoundException) {
        Log.w("Context", "Cannot get drawable resource id by name = $name")
        null
    }
}

@Throws(Resources.NotFoundException::class)
internal fun Context.getUriToResource(@AnyRes resId: Int): Uri {
    return Uri.parse(
        ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                resources.getResourcePackageName(resId) + '/' +
                resources.getResourceTypeName(resId) + '/' +
                resources.getResourceEntryName(resId)
    )
}
