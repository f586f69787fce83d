package app.executor

/** The trimmer's background work: which serial task, if any, the current thread runs. */
object BackgroundExecutor {
    /** A task without a serial clears it before it runs. */
    @JvmField
    val currentSerial = ThreadLocal<String?>()
}
