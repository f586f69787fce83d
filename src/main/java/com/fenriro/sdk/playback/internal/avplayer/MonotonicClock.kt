package com.fenriro.sdk.playback.internal.avplayer

import android.os.SystemClock

/** Microseconds of a clock that never goes back (time since boot). */
internal object MonotonicClock {
    val currentMonoUs: Long
        get() = SystemClock.elapsedRealtimeNanos() / 1000
}
