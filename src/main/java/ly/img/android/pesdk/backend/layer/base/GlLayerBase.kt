package ly.img.android.pesdk.backend.layer.base

import android.content.res.Resources

import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread

import kotlin.reflect.KProperty

import ly.img.android.PESDK
import ly.img.android.pesdk.annotations.OnEvent
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TransformedMotionEvent

/**
 * Base class for all GlLayer elements in the Editor
 *
 * For Layer setup you have to use the [glSetup] method,
 * which the subclasses call before they draw the layer.
 */
abstract class GlLayerBase(
        stateHandler: StateHandler
) : LayerBase(stateHandler) {

    /**
     * Evaluated once, on first access. Without a preview display, the layer renders without a
     * screen.
     */
    val isHeadlessRenderer: Boolean by lazy {
        null == showState.currentPreviewDisplay
    }

    /**
     * Sentinel stored in SetupInit until init() has run.
     */
    @Suppress("ObjectPropertyName")
    object UNINITIALIZED_VALUE


    /**
     * Written from any thread in render() and cleared on the main thread, so it is volatile.
     */
    @Volatile
    private var renderIdle = true
    @Volatile
    private var hasBusyRedrawRequest: Boolean = false

    /**
     * Runs on the main thread after a render request. If more requests came in meanwhile, they are
     * merged into a single follow-up render.
     */
    private val postIdle = object : ThreadUtils.MainThreadRunnable() {
        override fun run() {
            val redraw = synchronized(this@GlLayerBase) {
                renderIdle = true
                hasBusyRedrawRequest.also { hasBusyRedrawRequest = false }
            }
            if (redraw) render()
        }
    }

    /**
     * You have to implement this method.
     * Here you can make all needed Opengl setup steps
     * to let the drawing run fast
     *
     * @return true, if the setup is done
     */
    @WorkerThread
    abstract fun glSetup(): Boolean

    override fun onMotionEvent(event: TransformedMotionEvent) {}

    override fun doRespondOnClick(event: TransformedMotionEvent): Boolean = false

    override val isSelectable: Boolean
        get() = true

    @OnEvent("EditorShowState.TRANSFORMATION")
    @MainThread
    open fun onWorldTransformationChanged(showState: EditorShowState) {
        val newTrans = showState.obtainWorldTransformation()
        imageToScreenUITransformation.set(newTrans)
        // set() copies the values, so the obtained transformation can be returned to the pool.
        newTrans.recycle()
    }

    /**
     * A value that is initialized by its initializer on the first draw
     * and again after every rebind of the Opengl context.
     * Every instance registers itself in [setupBlocks].
     *
     * @see setupBlocks
     *
     * @see glSetup
     */
    inner class SetupInit<T : Any>(internal var initializer: () -> T) {

        private var _value: Any? = UNINITIALIZED_VALUE

        /**
         * A block created after the first draw's init pass is not initialized until the next
         * rebind or release.
         */
        init {
            setupBlocks.add(this)
        }

        fun init() {
            _value = initializer()
        }

        /**
         * Before init() runs, this holds the sentinel, and the unchecked cast does not catch it.
         */
        val value: T
            @Suppress("UNCHECKED_CAST")
            get() = _value as T

        override fun toString(): String {
            return value.toString()
        }

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            return value
        }

    }

    val resources: Resources get() = PESDK.getAppResource()

    var imageToScreenUITransformation: Transformation = showState.obtainWorldTransformation()
    val setupBlocks: MutableList<SetupInit<*>> = ArrayList()

    /**
     * Throttles redraws: while one is pending, further calls only set hasBusyRedrawRequest. For
     * example, three calls in a row give one render now and one more after postIdle runs.
     */
    @AnyThread
    open fun render() {
        // Only the flags are guarded, so no event is dispatched while the lock is held.
        val start = synchronized(this) {
            renderIdle.also { if (it) renderIdle = false else hasBusyRedrawRequest = true }
        }
        if (start) {
            if (getWillDrawUi()) {
                postInvalidateUi()
            }
            showState.callPreviewDirty()
            
            ThreadUtils.postToMainThread(postIdle)
        }
    }
}
