package com.fenriro.sdk.ve

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper, 50 ms of its clock at a time, until [done] holds or [seconds] have passed. */
fun idleUntil(seconds: Int, done: () -> Boolean): Boolean {
    repeat(seconds * 20) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (done()) return true
        Thread.sleep(50)
    }
    return false
}
