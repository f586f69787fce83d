// Stand-in for the editor SDK's OpenGL engine (a renderer that can't run here): a texture made of
// up to eight frame buffers of falling resolution (levels of detail) for blurs.
package ly.img.android.opengl.textures

import java.util.concurrent.ConcurrentLinkedQueue
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.pesdk.backend.model.chunk.MultiRect

open class GlVirtualMipMapTexture : GlTexture() {

    enum class VirtualTextureType { TEXTURE_CHOICE, TEXTURE_BLEND }

    var offset = 0
    var lodSteps = 1
    var lodCount = 1
    var virtualWidth = 0
    var virtualHeight = 0
    var samplingX = 1f
    var samplingY = 1f

    /** Per level: x resolution, y resolution, border, sampled border. */
    val lodRectValues = IntArray(8 * 4)

    val frameBuffers: Array<GlFrameBufferTexture> = Array(8) { GlFrameBufferTexture() }

    val mipMapShape = GlRect()
    val copyProgram = GlProgramShapeDraw()

    /** The level-0 buffer stands for the texture. */
    override val isExternalTexture: Boolean
        get() = false

    init {
        setPixels(0, 0, IntArray(0))
    }

    /** The size of the level-0 buffer. */
    fun syncSize() = setPixels(frameBuffers[0].width, frameBuffers[0].height, frameBuffers[0].pixels)

    /** What one level of detail covers. */
    class StepInfo private constructor() {
        var xRes = 0
        var yRes = 0
        var offsetLeft = 0
        var offsetTop = 0
        var offsetRight = 0
        var offsetBottom = 0
        var sourceSample = 1
        var relativeOffsetLeft = 0f
        var relativeOffsetTop = 0f
        var relativeOffsetRight = 0f
        var relativeOffsetBottom = 0f
        val region: MultiRect = MultiRect.permanent(0f, 0f, 0f, 0f)

        fun recycle() {
            pool.add(this)
        }

        companion object {
            private val pool = ConcurrentLinkedQueue<StepInfo>()

            @JvmStatic
            fun obtain(): StepInfo = pool.poll() ?: StepInfo()
        }
    }
}
