/*
 * Runs video decoder workers on a fixed thread pool and keeps the current decoder's worker at a
 * raised thread priority. Each worker id is submitted once, and its entry in submitted maps the id
 * to its thread id once the thread starts. Changing the current decoder raises the new worker's
 * thread and lowers the previous one. Finishing a worker lowers its thread and forgets it.
 */
package com.fenriro.sdk.playback.internal.avplayer.video

import android.os.Process
import com.fenriro.sdk.ve.processing.VideoDecoderWorker
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

internal class AVPlayerWorkerScheduler(parallelWorkerCount: Int) {
    companion object {
        private const val THREAD_NAME = "VideoDecoderWorker_thread_"

        private const val THREAD_PRIORITY_VIDEO = -15

    }

    private val threadPool: ExecutorService =
        Executors.newFixedThreadPool(parallelWorkerCount + 1)

    /**
     * A value of -1 means submitted but not yet running, so priority changes skip that entry; the
     * task itself picks its priority when it starts.
     */
    private val submitted = ConcurrentHashMap<Int, Int>()
    private val prioritizedWorkerId = AtomicInteger(-1)

    private fun decreasePriorityFor(id: Int) {
        submitted[id]?.takeIf { it != -1 }?.let {
            Process.setThreadPriority(it, Process.THREAD_PRIORITY_DEFAULT)
        }
    }

    private fun increasePriorityFor(id: Int) {
        // Swapping first lets the previously favored worker be lowered, e.g. changing from 2 to 5
        // lowers 2 and raises 5.
        val previousId = prioritizedWorkerId.getAndSet(id)
        if (previousId != id) decreasePriorityFor(previousId)
        submitted[id]?.takeIf { it != -1 }?.let {
            Process.setThreadPriority(it, THREAD_PRIORITY_VIDEO)
        }
    }

    fun getSubmittedIds(): Set<Int> {
        return submitted.keys.toSet()
    }

    fun onCurrentDecoderChanged(videoDecoderId: Int) {
        increasePriorityFor(videoDecoderId)
    }

    fun onWorkerFinished(worker: VideoDecoderWorker) {
        if (prioritizedWorkerId.get() == worker.id) {
            prioritizedWorkerId.set(-1)
        }
        decreasePriorityFor(worker.id)
        submitted.remove(worker.id)
    }

    fun release() {
        submitted.clear()
        threadPool.shutdown()
    }

    fun scheduleIfNeeded(currentDecoderId: Int, worker: VideoDecoderWorker) {
        if (!submitted.keys.contains(worker.id)) {
            submitted[worker.id] = -1
            prioritizedWorkerId.set(currentDecoderId)
            threadPool.submit {
                Thread.currentThread().name = "$THREAD_NAME${worker.id}"
                submitted[worker.id] = Process.myTid()
                // Reads prioritizedWorkerId at start, which covers a decoder change made while the
                // thread id was still -1.
                Process.setThreadPriority(
                    if (worker.id == prioritizedWorkerId.get()) THREAD_PRIORITY_VIDEO
                    else Process.THREAD_PRIORITY_DEFAULT
                )
                worker.decode()
            }
        }
    }
}
