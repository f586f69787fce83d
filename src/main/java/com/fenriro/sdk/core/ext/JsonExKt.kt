/*
 * Null-returning readers over org.json objects that log a warning instead of throwing, plus
 * helpers that map array elements to lists.
 */
package com.fenriro.sdk.core.ext

import android.util.Log

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Returns null when the key is missing and also when its value cannot be read as this type, since
 * org.json throws JSONException in both cases.
 */
fun JSONObject.getBooleanOrNull(key: String) = try {
    getBoolean(key)
} catch (e: JSONException) {
    Log.w(TAG, "Key: $key not exist")
    null
}

fun JSONObject.getFloat(key: String) = getDouble(key).toFloat()

fun JSONObject.getIntOrNull(key: String) = try {
    getInt(key)
} catch (e: JSONException) {
    Log.w(TAG, "Key: $key not exist")
    null
}

fun JSONObject.getLongOrNull(key: String) = try {
    getLong(key)
} catch (e: JSONException) {
    Log.w(TAG, "Key: $key not exist")
    null
}

@Suppress("FoldInitializerAndIfToElvis")
fun JSONObject.getStringOrNull(key: String) = try {
    // A value whose text is "null", which includes a JSON null that getString turns into that
    // text, comes back as Kotlin null.
    getString(key).let { string ->
        if (string == "null") {
            // JsonObject can't has null
            null
        } else {
            string
        }
    }
} catch (e: JSONException) {
    Log.w(TAG, "Key: $key not exist")
    null
}

fun JSONObject.getObjectOrNull(key: String) = try {
    getJSONObject(key)
} catch (e: JSONException) {
    Log.w(TAG, "Key: $key not exist")
    null
}

private const val TAG = "JsonEx"

/**
 * Throws JSONException if any element is not an object; an empty array gives an empty list.
 */
fun <T> JSONArray.mapObjects(
    transform: (JSONObject) -> T
): List<T> = (0 until length()).map { i -> transform(getJSONObject(i)) }

fun <T> JSONArray.mapNotNullObjects(
    transform: (JSONObject) -> T?
): List<T> = (0 until length()).mapNotNull { i -> transform(getJSONObject(i)) }

fun <T> JSONArray.map(
    transform: (JSONArray, Int) -> T
): List<T> = (0 until length()).map { i -> transform(this, i) }
