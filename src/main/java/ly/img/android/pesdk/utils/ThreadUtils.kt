package ly.img.android.pesdk.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicInteger
import ly.img.android.opengl.egl.GLThread

/** The editor's threads: the main thread, one worker thread for background tasks, and GL render. */
object ThreadUtils {

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** A task for the main thread; invoking it runs it there. */
    abstract class MainThreadRunnable : Runnable {
        operator fun invoke() = runOnMainThread(this)
    }

    /** A worker task; tasks run one after another in the order they were added. */
    abstract class SequencedThreadRunnable(val id: String) : Runnable {
        operator fun invoke() = getWorker().addTask(this)
    }

    /** A worker task that replaces a queued, not yet started task with the same id. */
    abstract class ReplaceThreadRunnable(val id: String) : Runnable {
        operator fun invoke() = getWorker().addTask(this)
    }

    /** The worker thread: a daemon that takes tasks from a queue. */
    class Worker internal constructor() {
        private val queue = LinkedBlockingDeque<Runnable>()
        private val thread = Thread({
            while (true) {
                val task = queue.take()
                try {
                    task.run()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }, "BRIVATIX-Worker").apply { isDaemon = true; start() }

        fun addTask(task: Runnable) {
            synchronized(queue) {
                if (task is ReplaceThreadRunnable) {
                    queue.removeIf { it is ReplaceThreadRunnable && it.id == task.id }
                }
                queue.add(task)
            }
        }
    }

    private val workerThread by lazy { Worker() }

    @JvmStatic
    fun getWorker(): Worker = workerThread

    @JvmStatic
    fun thisIsUiThread(): Boolean = Looper.getMainLooper().thread === Thread.currentThread()

    /** Runs at once on the main thread, else posts it there. */
    @JvmStatic
    fun runOnMainThread(runnable: Runnable) {
        if (thisIsUiThread()) runnable.run() else mainHandler.post(runnable)
    }

    @JvmStatic
    fun runOnMainThread(block: () -> Unit) = runOnMainThread(Runnable { block() })

    /** Lets a thread wait for a job another thread finishes with a result. */
    class ThreadSync<T> {
        private var latch = java.util.concurrent.CountDownLatch(1)
        @Volatile
        private var result: T? = null

        fun startJob() {
            latch = java.util.concurrent.CountDownLatch(1)
        }

        fun jobDone(value: T?) {
            result = value
            latch.countDown()
        }

        fun waitForJob(): T? {
            latch.await()
            return result
        }
    }

    /** Runs the block on the main thread and waits for its result. */
    @JvmStatic
    fun <T> syncWithMainThread(block: () -> T): T {
        if (thisIsUiThread()) return block()
        val task = java.util.concurrent.FutureTask(block)
        mainHandler.post(task)
        return task.get()
    }

    @JvmStatic
    fun postToMainThread(runnable: Runnable) {
        mainHandler.post(runnable)
    }

    private val glRenderUsers = AtomicInteger()

    /** The GL render thread, if one runs. */
    @JvmStatic
    val glRenderIfExists: GLThread?
        get() = GLThread.current

    /** Keeps the GL render thread alive for an export. */
    @JvmStatic
    fun acquireGlRender(): GLThread {
        glRenderUsers.incrementAndGet()
        return GLThread.obtain()
    }

    /** Lets go of the GL render thread once nobody holds it. */
    @JvmStatic
    fun saveReleaseGlRender() {
        if (glRenderUsers.decrementAndGet() <= 0) {
            glRenderUsers.set(0)
            GLThread.current?.releaseWhenIdle()
        }
    }
}
