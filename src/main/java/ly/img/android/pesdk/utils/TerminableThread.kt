package ly.img.android.pesdk.utils

/** A loop that runs while [isAlive]. */
interface TerminableLoop {
    val isAlive: Boolean
}

/** A thread whose loop ends once it is terminated. */
class TerminableThread(name: String, private val loop: TerminableLoop.() -> Unit) : Thread(name) {
    @Volatile
    private var terminated = false

    private val loopState = object : TerminableLoop {
        override val isAlive: Boolean
            get() = !terminated
    }

    override fun run() = loop(loopState)

    /** Ends the loop and waits until the thread has finished. */
    fun terminateSync() {
        terminated = true
        if (currentThread() !== this) join()
    }
}
