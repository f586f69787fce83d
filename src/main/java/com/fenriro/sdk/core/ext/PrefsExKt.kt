/*
 * Typed put and get for SharedPreferences that choose the matching accessor from the runtime type
 * of the value or default.
 */
package com.fenriro.sdk.core.ext

import android.content.SharedPreferences

import androidx.core.content.edit

inline fun <reified T> SharedPreferences.put(key: String, value: T) {
    // Changes are applied asynchronously; an unsupported type throws before anything is written.
    edit(commit = false) {
        when (value) {
            is Boolean -> putBoolean(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Float -> putFloat(key, value)
            is String -> putString(key, value)
            else -> throw IllegalArgumentException("Not supported type")
        }
    }
}

@Suppress("UNCHECKED_CAST")
inline fun <reified T> SharedPreferences.get(key: String, defaultValue: T): T {
    // A missing key returns the default, and a stored null string also falls back to it.
    return when(defaultValue) {
        is Boolean -> getBoolean(key, defaultValue)
        is Int -> { getInt(key, defaultValue)}
        is Long -> getLong(key, defaultValue)
        is Float -> getFloat(key, defaultValue)
        is String -> getString(key, defaultValue) ?: defaultValue
        else -> throw IllegalArgumentException("Not supported type")
    } as T
}
