package ly.img.android.pesdk.utils

/**
 * A play clock in nanoseconds: it runs while started, stands while paused, and wraps around
 * within its range [start, end].
 */
class ImpulseNanosecondClock {
    private var rangeStart = 0L
    private var rangeEnd = -1L
    private var baseTime = 0L
    private var startedAt = 0L

    @Volatile
    var running = false
        private set

    /** The clock's time, kept within the range (when it has an end). */
    val time: Long
        @Synchronized get() {
            val raw = if (running) baseTime + (System.nanoTime() - startedAt) else baseTime
            val length = rangeEnd - rangeStart
            return if (length > 0 && (raw < rangeStart || raw > rangeEnd)) rangeStart + Math.floorMod(raw - rangeStart, length) else raw
        }

    @Synchronized
    fun setRange(start: Long, end: Long) {
        rangeStart = start
        rangeEnd = end
    }

    @Synchronized
    fun start() {
        if (!running) {
            startedAt = System.nanoTime()
            running = true
        }
    }

    @Synchronized
    fun start(timeInNano: Long) {
        update(timeInNano)
        start()
    }

    @Synchronized
    fun pause() {
        if (running) {
            baseTime += System.nanoTime() - startedAt
            running = false
        }
    }

    @Synchronized
    fun pause(timeInNano: Long) {
        pause()
        update(timeInNano)
    }

    /** Sets the time; a running clock runs on from there. */
    @Synchronized
    fun update(timeInNano: Long) {
        baseTime = timeInNano
        startedAt = System.nanoTime()
    }
}
