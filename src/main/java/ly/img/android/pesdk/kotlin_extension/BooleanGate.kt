package ly.img.android.pesdk.kotlin_extension

/** A gate that is open or closed; waiters pass once it is open. */
class BooleanGate(initial: Boolean) {
    private val lock = Object()

    @Volatile
    var isOpen: Boolean = initial
        private set

    fun set(open: Boolean) = synchronized(lock) {
        isOpen = open
        if (open) lock.notifyAll()
    }
}
