// Stand-in for the base of the editor SDK's render operations (part of its OpenGL engine, a
// renderer that can't run here): operations form a chain; each asks the one before it for its
// source texture.
package ly.img.android.pesdk.backend.operator.rox

import kotlin.reflect.KProperty
import ly.img.android.PESDK
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Requested

abstract class RoxOperation : GlObject() {

    lateinit var stateHandler: StateHandler

    /** The operation whose result is this operation's source. */
    var previous: RoxOperation? = null

    var uiDensity: Float = PESDK.getAppResource().displayMetrics.density

    abstract val estimatedMemoryConsumptionFactor: Float

    var canCache = false
    var isHeadlessRendered = true

    @Volatile
    var isDirty = true
        private set
    var isIncomplete = false
        private set

    private val setupBlocks = mutableListOf<SetupInit<*>>()
    private var needSetup = true

    /** A value made when the operation is set up in the GL context. */
    class SetupInit<T>(private val initializer: () -> T) {
        private var value: Any? = null
        private var initialized = false

        operator fun provideDelegate(thisRef: RoxOperation, property: KProperty<*>): SetupInit<T> {
            thisRef.setupBlocks.add(this)
            return this
        }

        fun init() {
            value = initializer()
            initialized = true
        }

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            if (!initialized) init()
            @Suppress("UNCHECKED_CAST")
            return value as T
        }
    }

    open fun glSetup(): Boolean = true

    abstract fun doOperation(requested: Requested): GlTexture?

    open fun flagAsDirty() {
        isDirty = true
    }

    fun flagAsIncomplete() {
        isIncomplete = true
    }

    /** Renders the request: sets up on first use, then runs [doOperation]. */
    fun render(requested: Requested): GlTexture? {
        if (needSetup) {
            setupBlocks.forEach { it.init() }
            if (!glSetup()) return null
            needSetup = false
        }
        isIncomplete = false
        isDirty = false
        return doOperation(requested)
    }

    /** The result of the previous operation for the request. */
    fun requestSourceAsTexture(requested: Requested): GlTexture =
        previous?.render(requested) ?: throw IllegalStateException("${javaClass.simpleName} has no source operation")

    /** The result of the previous operation, or null while it is incomplete. */
    fun requestSourceAsTextureIfDone(requested: Requested): GlTexture? {
        val source = previous ?: return null
        val texture = source.render(requested)
        return if (source.isIncomplete) null else texture
    }

    /** A source texture given from outside (a video frame), else null. */
    fun sourceTextureAsRequestedOrNull(requested: Requested): GlTexture? = null

    override fun onRelease() {
        needSetup = true
    }
}

abstract class RoxGlOperation : RoxOperation()
