package ly.img.android.pesdk.utils

/** Holds at most one value, made by the generator when first acquired. */
class SingletonReference<T : Any>(private val generator: () -> T) {
    private var value: T? = null

    @Synchronized
    fun acquireAndGenerate(): T = value ?: generator().also { value = it }

    /** Hands the value, if there is one, to the destroyer and drops it. */
    @Synchronized
    fun destroy(destroyer: (T) -> Unit) {
        value?.let(destroyer)
        value = null
    }
}
