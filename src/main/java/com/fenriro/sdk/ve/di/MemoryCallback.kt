/*
 * Reacts to system memory-trim callbacks by calling CacheRegistry.evictAll once trim pressure is
 * high enough.
 */
package com.fenriro.sdk.ve.di

import android.content.ComponentCallbacks2
import android.content.res.Configuration
import com.fenriro.sdk.core.CacheRegistry

internal class MemoryCallback : ComponentCallbacks2 {
    override fun onTrimMemory(level: Int) {
        // TRIM_MEMORY_RUNNING_LOW is 10, so RUNNING_MODERATE (5) is ignored while 15, 20, 40, 60
        // and 80 all trigger eviction.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            CacheRegistry.evictAll()
        }
    }
    override fun onConfigurationChanged(newConfig: Configuration) = Unit
    override fun onLowMemory() = Unit
}
