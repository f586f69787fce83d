package util

import android.os.Process
import android.os.SystemClock

/**
 * This process's share of all cores, in whole percent, since the previous call (since the
 * process started, on the first call).
 */
object CpuUsage {
    private var lastCpuMs = 0L
    private var lastWallMs = Process.getStartElapsedRealtime()

    @JvmStatic
    fun usage(): Int {
        val cpuMs = Process.getElapsedCpuTime()
        val wallMs = SystemClock.elapsedRealtime()
        val spentWallMs = (wallMs - lastWallMs) * Runtime.getRuntime().availableProcessors()
        val percent = if (spentWallMs > 0) ((cpuMs - lastCpuMs) * 100 / spentWallMs).toInt() else 0
        lastCpuMs = cpuMs
        lastWallMs = wallMs
        return percent
    }
}
