// Stand-in for the editor SDK's render requests (part of its OpenGL engine, a renderer that can't
// run here): a pooled, changeable request.
package ly.img.android.pesdk.backend.operator.rox.models

import java.util.concurrent.ConcurrentLinkedQueue
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Recyclable
import ly.img.android.pesdk.backend.model.chunk.RecyclerMark
import ly.img.android.pesdk.backend.model.chunk.Transformation

class Request private constructor() : Requested, Recyclable {
    override val region: MultiRect = MultiRect.permanent(0f, 0f, 0f, 0f)
    override var isPreviewMode: Boolean = true
        private set
    override var sourceSample: Float = 1f
        private set
    override val transformation: Transformation = Transformation.permanent()
    private var alsoRecyclable: Recyclable? = null

    fun setRegion(rect: MultiRect): Request = apply { region.set(rect) }

    fun setIsPreviewMode(previewMode: Boolean): Request = apply { isPreviewMode = previewMode }

    fun setSourceSampling(sample: Float): Request = apply { sourceSample = sample }

    fun setSourceSampling(sample: Int): Request = setSourceSampling(sample.toFloat())

    override fun getAlsoRecyclable(): Recyclable? = alsoRecyclable

    override fun setAlsoRecyclable(recyclable: Recyclable?) {
        alsoRecyclable = recyclable
    }

    override fun recycle() {
        val next = alsoRecyclable
        alsoRecyclable = null
        pool.add(this)
        next?.recycle()
    }

    companion object {
        private val pool = ConcurrentLinkedQueue<Request>()

        @JvmStatic
        fun obtain(): Request = (pool.poll() ?: Request()).apply {
            region.setEmpty()
            isPreviewMode = true
            sourceSample = 1f
            transformation.reset()
        }

        /** A request chained to the mark, so recycling the mark recycles it. */
        @JvmStatic
        fun obtainIn(mark: RecyclerMark): Request = obtain().also {
            mark.last.setAlsoRecyclable(it)
            mark.last = it
        }

        /** A copy of the requested values, to ask the previous operation for its result. */
        @JvmStatic
        fun generateSourceRequest(requested: Requested): Request = obtain().apply {
            region.set(requested.region)
            isPreviewMode = requested.isPreviewMode
            sourceSample = requested.sourceSample
            transformation.set(requested.transformation)
        }
    }
}
