/*
 * Loads the fonts a user can pick from a resource array. Each entry of that array points to a
 * two-item array: a display name and a font resource. extractFonts walks the outer array and hands
 * each entry to getTypefaceResourceOrNull. Entries that fail to resolve are dropped, so the result
 * can be shorter than the array or empty.
 */
package com.fenriro.sdk.core.ext

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.util.Log
import androidx.annotation.ArrayRes
import androidx.core.content.res.ResourcesCompat

private const val TAG = "TypefaceEx"

/**
 * Read font pairs (name in UI, font resource id) from array
 */
fun extractFonts(context: Context, @ArrayRes fontsArrayResId: Int): List<Pair<String, Typeface>> {
    return try {
        val typedArray = context.resources.obtainTypedArray(fontsArrayResId)
        val result = mutableListOf<Pair<String, Typeface>>()

        for (index in 0 until typedArray.length()) {
            val typefaceResId = typedArray.getResourceId(index, 0)
            // A failing entry is skipped rather than aborting the whole list.
            getTypefaceResourceOrNull(context, typefaceResId)?.let {
                result.add(it)
            }
        }

        typedArray.recycle()
        result
    } catch (ex: Resources.NotFoundException) {
        Log.w(TAG, "font resources array id not found")
        emptyList()
    }
}

/**
 * Read font pair (name in UI, font resource id) from array entry
 */
@SuppressLint("ResourceType")
private fun getTypefaceResourceOrNull(context: Context, typefaceResId: Int): Pair<String, Typeface>? {
    return try {
        val data = context.resources.obtainTypedArray(typefaceResId)

        // Index 0 must hold the name and index 1 the font; a null name skips the font lookup
        // entirely.
        val fontResourcePair = data.getString(0)?.let { name ->
            ResourcesCompat.getFont(context, data.getResourceId(1, 0))?.let {
                Pair(name, it)
            }
        }

        data.recycle()
        fontResourcePair
    } catch (e: Resources.NotFoundException) {
        Log.w(TAG, "Font name or typeface resource id not found")
        null
    }
}
