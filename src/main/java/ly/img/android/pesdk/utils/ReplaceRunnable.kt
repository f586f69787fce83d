package ly.img.android.pesdk.utils

/** A worker task from a block, which replaces a queued task of the same id. */
class ReplaceRunnable(id: String, private val block: () -> Unit) : ThreadUtils.ReplaceThreadRunnable(id) {
    override fun run() = block()
}
