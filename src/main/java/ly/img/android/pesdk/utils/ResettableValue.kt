package ly.img.android.pesdk.utils

import kotlin.reflect.KProperty

/**
 * A value made on first use by [initializer]; [isInvalid] tells when it must be made again, and
 * [destroyer] frees a value that is dropped.
 */
class ResettableValue<T>(
    private val isInvalid: ((T) -> Boolean)? = null,
    private val destroyer: ((T) -> Unit)? = null,
    private val initializer: () -> T,
) {
    constructor(initializer: () -> T) : this(null, null, initializer)

    private var current: T? = null
    private var hasValue = false

    val isInitialized: Boolean
        @Synchronized get() = hasValue

    @get:Synchronized
    val value: T
        get() {
            val held = current
            @Suppress("UNCHECKED_CAST")
            if (hasValue && isInvalid?.invoke(held as T) != true) return held as T
            if (hasValue) destroyCurrent()
            return initializer().also {
                current = it
                hasValue = true
            }
        }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = value

    /** Drops the value; with destroy, frees it first. */
    @Synchronized
    fun reset(destroy: Boolean = false) {
        if (destroy && hasValue) destroyCurrent() else {
            current = null
            hasValue = false
        }
    }

    /** Frees and drops the value. */
    @Synchronized
    fun destroy() = reset(true)

    private fun destroyCurrent() {
        @Suppress("UNCHECKED_CAST")
        destroyer?.invoke(current as T)
        current = null
        hasValue = false
    }
}
