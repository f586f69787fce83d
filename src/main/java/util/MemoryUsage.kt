/*
 * Asks ActivityManager for the system memory info and formats its available bytes as whole
 * megabytes.
 */
package util

import android.app.ActivityManager
import android.content.Context

/**
 * The device memory still available, e.g. "1536MB".
 */
object MemoryUsage {
    @JvmStatic
    fun availableMemory(context: Context): String {
        val info = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
        // Integer division floors, so 1610612736 bytes gives 1536MB.
        return (info.availMem / 1024 / 1024).toString() + "MB"
    }
}
