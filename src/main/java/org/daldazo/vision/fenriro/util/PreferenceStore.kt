/*
 * Reads and writes strings in one private SharedPreferences file named fenriro_music.
 */
package org.daldazo.vision.fenriro.util

import android.content.Context

/** The music picker's saved settings; a missing string reads as "". */
class PreferenceStore(context: Context) {
    private val preferences = context.getSharedPreferences("fenriro_music", Context.MODE_PRIVATE)

    fun getString(key: String): String = preferences.getString(key, "") ?: ""

    fun putString(key: String, value: String) {
        // apply changes the in-memory values at once and writes them to disk in the background.
        preferences.edit().putString(key, value).apply()
    }

    companion object {
        const val KEY_SEARCH_HISTORY = "search_history"
    }
}
