package ly.img.android.pesdk.utils

/** The state a worker loop reads: whether to go on, and whether to wait (on [lock]) for work. */
class LoopState {
    val lock = Object()

    @Volatile
    var isRunning = true
        internal set

    @Volatile
    var shouldWait = false

    /** Wakes the loop if it waits. */
    fun wake() = synchronized(lock) { lock.notifyAll() }
}
