/*
 * Persists the chosen camera facing as a single boolean in a private SharedPreferences file, read
 * and written through the core get/put extensions.
 */
package com.fenriro.sdk.cameraui.data

import android.content.Context
import com.fenriro.sdk.core.ext.get
import com.fenriro.sdk.core.ext.put

class CameraPreference(context: Context) {
    private val sp = context.getSharedPreferences(CAMERA_PREFERENCE_FILE_KEY, Context.MODE_PRIVATE)
    /**
     * defValue is passed as the fallback for when PREFERENCE_FACING has not been stored.
     */
    fun isFacingFront(defValue: Boolean = false): Boolean = sp.get(PREFERENCE_FACING, defValue)
    fun setFacingFront(front: Boolean) = sp.put(PREFERENCE_FACING, front)

    companion object {
        private const val CAMERA_PREFERENCE_FILE_KEY = "CAMERA_PREFERENCE"
        private const val PREFERENCE_FACING = "PREFERENCE_FACING"
    }
}
