/*
 * Creates threads that, when started, set their own priority to the given value clamped between
 * urgent-audio and lowest, then run the task.
 */
package com.fenriro.sdk.playback.internal.utils

import android.os.Process
import java.util.concurrent.ThreadFactory

class PrioritizedThreadFactory(private val priority: Int) : ThreadFactory {

    override fun newThread(r: Runnable?): Thread {
        return Thread {
            // Clamp to the range accepted by Process.setThreadPriority
            Process.setThreadPriority(
                Process.myTid(),
                priority.coerceIn(Process.THREAD_PRIORITY_URGENT_AUDIO, Process.THREAD_PRIORITY_LOWEST)
            )
            r?.run()
        }
    }

}
