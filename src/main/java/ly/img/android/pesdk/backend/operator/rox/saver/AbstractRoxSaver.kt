package ly.img.android.pesdk.backend.operator.rox.saver

import android.os.SystemClock
import kotlin.reflect.KProperty
import ly.img.android.opengl.egl.GLThread
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RecyclerMark
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerBindable
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.backend.operator.rox.models.Request

/**
 * Base class for savers that export the edited image chunk by chunk within a GL context.
 */
@Suppress("EXPERIMENTAL_API_USAGE")
abstract class AbstractRoxSaver(saveOperation: RoxSaveOperation) : StateHandlerBindable {

    /**
     * Flag indicates if the current Thread is low on priority.
     */
    var lowPriority = false

    private var saveOperation: RoxSaveOperation = saveOperation

    /**
     * The [StateHandler] this saver is currently bound to.
     */
    override var stateHandler: StateHandler = saveOperation.stateHandler

    private var iterationStep: Int = 0
        private set

    private val setupBlocks = mutableListOf<AbstractRoxSaver.SetupInit<*>>()

    /**
     * Each instance adds itself to setupBlocks when it is constructed. On the first doAChunkOfWork
     * call every block is initialized. After that, only blocks with glContextBound set are
     * initialized again when the GL context is set up anew.
     */
    inner class SetupInit<T>(var glContextBound: Boolean = false, internal var initializer: () -> T) {
        private var _value: Any? = AbstractRoxSaver.UNINITIALIZED_VALUE

        init {
            setupBlocks.add(this)
        }

        @Suppress("UNCHECKED_CAST")
        val value: T
            get() = _value as T

        fun init() {
            _value = initializer.invoke()
        }

        override fun toString(): String {
            return value.toString()
        }

        /**
         * Returns the initialized value.
         */
        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            return value
        }
    }

    /**
     * If the saving process has started.
     *
     */
    var isStarted: Boolean = false
        private set
    /**
     * If the saving process has finished.
     *
     */
    @Volatile
    var isFinished: Boolean = false
        private set

    private var glContextInitialized = false

    private var previewTexture: GlTexture? = null

    /**
     * Called when the GL context is available for this saver.
     *
     */
    open fun onGlContextCreated() = Unit

    open fun onGlContextDestroyed() {
        glContextInitialized = false
    }

    /**
     * Called once when the export starts.
     */
    abstract fun startExport()

    /**
     * Called after each chunk of work.
     */
    abstract fun interruptChunkBench()

    /**
     * Called before each chunk of work.
     */
    abstract fun startChunkBench()

    /**
     * Each time a chunk is processed
     */
    abstract fun processChunk(step: Int): ProcessResult

    /**
     * Called once the export process returned ProcessResult.DONE, open resources can be released here.
     */
    abstract fun finishingExport()

    fun doAChunkOfWork(): GlTexture? {
        // The setup blocks run before onGlContextCreated and startExport, so both of those can
        // already read the delegated values.
        if (!isStarted) {
            // On Start saving initialize some things
            lowPriority = (Thread.currentThread() as? GLThread)?.lowPriority ?: false
            iterationStep = 0
            isStarted = true
            glContextInitialized = true
            for (setup in setupBlocks) {
                setup.init()
            }
            onGlContextCreated()
            startExport()
        } else if (!glContextInitialized) {
            glContextInitialized = true
            for (setup in setupBlocks) {
                if (setup.glContextBound) {
                    setup.init()
                }
            }
            onGlContextCreated()
        }

        // Start the performance observation for this chunk
        startChunkBench()

        // Each call works for about 100 ms, so the GL thread is not blocked. The loop is do-while,
        // so at least one processChunk runs per call even if the time is already up. Example:
        // starting at uptime 5000, chunks start until uptime passes 5100.
        val endOfWorkLimit = SystemClock.uptimeMillis() + 100
        do {
            val processResult = processChunk(iterationStep)
            when (processResult) {
                // INIT_PHASE leaves iterationStep unchanged, so the same step is retried on the
                // next pass. Only PROCESSING advances the step.
                ProcessResult.DONE -> isFinished = true
                ProcessResult.INIT_PHASE -> isFinished = false
                ProcessResult.PROCESSING -> iterationStep++
            }
            // Force loop breaker to avoid Thread hogging
        } while (!isFinished && endOfWorkLimit >= SystemClock.uptimeMillis())

        // Stop the performance observation for this chunk
        interruptChunkBench()

        // finishingExport runs in the same call that saw DONE, after interruptChunkBench.
        if (isFinished) {
            finishingExport()
        }

        // The preview texture is returned at most once and then cleared. A call that does not
        // update it returns null.
        val lPreviewTexture = previewTexture
        previewTexture = null

        return lPreviewTexture
    }

    fun updatePreviewTexture(previewTexture: GlTexture) {
        this.previewTexture = previewTexture
    }

    enum class ProcessResult {
        /**
         * Some initialization process is needed maybe OpenGL resources have to be retrieved
         */
        INIT_PHASE,
        /**
         * This exporter is currently in a process of saving. This can called often and
         * take a little time till its finish.
         */
        PROCESSING,
        /**
         * This run of export is done.
         */
        DONE
    }

    object UNINITIALIZED_VALUE

    companion object {

        /**
         * Target frame rate of the preview while saving.
         */
        private const val TARGET_PREVIEW_FPS = 10
    }

    /**
     * Request an image-Tile from the parent operation.
     * @param area The location in image coordinates
     * @see RoxSaveOperation.requestSourceAsTextureIfDone
     */
    fun requestTile(area: MultiRect, xySamplingScale: Float = 1f): GlTexture? {
        // The Request lives in tileReleaser and is recycled right after the texture is obtained,
        // so it must not be kept past this call.
        val tileReleaser = RecyclerMark.obtain()

        var tileResult: Request
        Request.obtainIn(tileReleaser).apply {
            tileResult = this
            setRegion(area)
            setIsPreviewMode(false)
            setSourceSampling(xySamplingScale)
        }
        val obtainedTexture = saveOperation.requestSourceAsTextureIfDone(tileResult)
        tileReleaser.recycle()

        return obtainedTexture
    }
}
