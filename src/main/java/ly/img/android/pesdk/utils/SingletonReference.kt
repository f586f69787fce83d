package ly.img.android.pesdk.utils

/** Holds at most one value, made by the generator when first acquired. */
class SingletonReference<T : Any>(private val generator: () -> T) {
    private var current: T? = null

    /** The value, made on first use. */
    val value: T
        get() = acquireAndGenerate()

    @Synchronized
    fun acquireAndGenerate(): T = current ?: generator().also { current = it }

    /** Hands the value, if there is one, to the destroyer and drops it. */
    @Synchronized
    fun destroy(destroyer: (T) -> Unit) {
        current?.let(destroyer)
        current = null
    }
}
