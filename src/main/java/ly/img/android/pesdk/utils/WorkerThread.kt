package ly.img.android.pesdk.utils

/** A thread that runs a loop until it is terminated; the loop reads its [LoopState]. */
class WorkerThread(name: String, private val loop: (LoopState) -> Unit) : Thread(name) {
    val state = LoopState()

    override fun run() = loop(state)

    /** Ends the loop (it stops at its next check) and wakes it if it waits. */
    fun terminate() {
        state.isRunning = false
        state.wake()
    }
}
