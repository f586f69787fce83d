/*
 * Blurs the requested image region according to the focus mode in FocusSettings, or returns the
 * plain source texture when the mode is NO_FOCUS. doOperation refreshes imageRect, then
 * updateSourceAsMipMap renders the source into every level of sourceVirtualMipMapTexture with a
 * border around each level. After that, one of the four blur methods runs two passes: one per
 * level into preStepVirtualMipMapTexture with delta (DELTA, DELTA), then one from that texture
 * into frameBufferTexture with (-DELTA, DELTA). The textures, imageRect and dualPositionDummy are
 * fields reused on every call, so the steps must run in this order, and the returned
 * frameBufferTexture is overwritten by the next call.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.opengl.textures.GlVirtualMipMapTexture
import ly.img.android.opengl.textures.GlVirtualMipMapTexture.StepInfo
import ly.img.android.pesdk.annotations.OnEvent
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.FocusSettings.MODE
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.opengl.programs.GlProgramGaussianBlur
import ly.img.android.pesdk.backend.opengl.programs.GlProgramLinearBlur
import ly.img.android.pesdk.backend.opengl.programs.GlProgramMirroredBlur
import ly.img.android.pesdk.backend.opengl.programs.GlProgramRadialBlur
import ly.img.android.pesdk.backend.operator.rox.models.Request
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.kotlin_extension.butMax
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.utils.TransformedVector
import kotlin.math.ceil
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min

class RoxFocusOperation : RoxGlOperation() {
    companion object {
        /**
         * In export mode this is both the tile border, in pixels, added around every mip level and
         * the divisor used when deriving the number of level steps from sourceSize. In preview
         * mode neither use applies, because the border is 0 and only one step is used.
         */
        private const val EXPORT_BLUR_STEPS = 5
        /**
         * Used as the per-pass delta uniform: the first pass of each blur method sets (DELTA,
         * DELTA) and the final pass sets (-DELTA, DELTA), so the two passes differ only in the
         * sign of x.
         */
        private const val DELTA = 0.5f

        /**
         * The largest blur radius is the shorter image side divided by this value; e.g. a 2000 x
         * 1500 image gives 1500 / 20 = 75. updateSourceAsMipMap divides by the same value to size
         * its mip chain.
         */
        const val MAX_BLUR_RADIUS_DIVIDER = 20
    }

    /**
     * Each focus mode has its own program, created through SetupInit. A single doOperation call
     * uses only the program that matches the current mode.
     */
    private val radialBlurProgram by SetupInit { GlProgramRadialBlur() }
    private val linearBlurProgram by SetupInit { GlProgramLinearBlur() }
    private val mirroredBlurProgram by SetupInit { GlProgramMirroredBlur() }
    private val gaussianBlurProgram by SetupInit { GlProgramGaussianBlur() }

    /**
     * The source texture holds the downsampled copies of the input, one per level. The pre-step
     * texture receives the first blur pass and is rebuilt with the same level layout before each
     * use.
     */
    private val sourceVirtualMipMapTexture: GlVirtualMipMapTexture by SetupInit { GlVirtualMipMapTexture() }
    private val preStepVirtualMipMapTexture: GlVirtualMipMapTexture by SetupInit { GlVirtualMipMapTexture() }

    /**
     * Final output of every blur mode and the texture doOperation returns. It is resized at the
     * end of updateSourceAsMipMap to the source mip map's width and height, and it samples with
     * linear filtering.
     */
    private val frameBufferTexture: GlFrameBufferTexture by SetupInit {
        GlFrameBufferTexture().apply {
            setBehave(GLES20.GL_LINEAR)
        }
    }

    /**
     * Overrides the base class's memory estimate for this operation.
     */
    override val estimatedMemoryConsumptionFactor: Float = 2f

    /**
     * Each state model is fetched from stateHandler on first access and kept for the life of the
     * operation.
     */
    private val focusSettings: FocusSettings by lazy { stateHandler.getStateModel(FocusSettings::class.java) }
    private val showState: EditorShowState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
    private val transformSettings: TransformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }

    @AnyThread
    @OnEvent(
        "FocusSettings.GRADIENT_RADIUS",
        "FocusSettings.INTENSITY",
        "FocusSettings.POSITION",
        "FocusSettings.MODE"
    )
    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    /**
     * Scratch buffer shared by blurLinear and blurMirrored, laid out as start x, start y, end x,
     * end y. It is rewritten on every call, so its values are valid only until the next blur call.
     */
    private val dualPositionDummy = FloatArray(4)
    private var needSourceMapRecreation = false

    /**
     * The size of the image within the world UI
     */
    private val imageRect = MultiRect.obtain()

    /**
     * This method updates the whole low level texture mipmap to use it for the blur program steps.
     */
    private fun updateSourceAsMipMap(requested: Requested): GlVirtualMipMapTexture {

        val sourceRequest = Request.generateSourceRequest(requested)

        // Base size of the blur in source pixels at the requested sampling; e.g. a 2000 x 1500
        // imageRect with sourceSample 1 gives 1500 / 1 / 20 = 75.
        val sourceSize = min(imageRect.width, imageRect.height) / requested.sourceSample / MAX_BLUR_RADIUS_DIVIDER

        // Number of halvings the export blur needs. Continuing the example, 75 / 5 = 15, log2(15)
        // is about 3.91, and ceil gives 4. This value is used only when not in preview mode.
        val levelSteps = ceil(log2(sourceSize / EXPORT_BLUR_STEPS)).toInt()
        // Sampling is reset to 1 before the block and then overwritten from the requested region
        // further down.
        sourceVirtualMipMapTexture.samplingX = 1f
        sourceVirtualMipMapTexture.samplingY = 1f

        with(sourceVirtualMipMapTexture) {
            val width = requested.width
            val height = requested.height
            val region = requested.region
            // Preview mode renders one step with no border. Export mode uses the computed steps
            // and a border of EXPORT_BLUR_STEPS pixels, so a blur near a tile edge can read pixels
            // from beyond the tile.
            val steps = if (requested.isPreviewMode) 1 else levelSteps
            val tileBorder = if (requested.isPreviewMode) 0 else EXPORT_BLUR_STEPS

            // offset and lodSteps are stored on the texture because the blur methods copy them
            // into preStepVirtualMipMapTexture. The lodCount set next depends on the longest side
            // plus the border grown by 2^steps. E.g. export 4000 x 3000 with steps 4 and border 5
            // gives 4000 + 16 * 5 = 4080; on a device reporting maxTextureSize 4096 that is 4080 /
            // 2048, about 1.99, log2 about 0.99, ceil 1, plus 1, so 2 levels. A 1920-pixel preview
            // gives 1920 / 2048, raised to 1 by butMin, log2 0, so 1 level.
            offset = tileBorder
            lodSteps = steps
            // The lod count is limited to 8 textures
            lodCount = 8.butMax(
                ceil(log2(((max(width, height) + (1 shl steps) * tileBorder) /
                    (GlTexture.maxTextureSize / 2.0)).butMin(1.0))).toInt() + 1
            )
            virtualWidth = width
            virtualHeight = height

            // True when more halvings are wanted than there are levels, as in the 4-step, 2-level
            // example. The last level then has to carry the remaining downscaling in its border.
            val lodOverflow = steps > lodCount

            // Ratio of region pixels to output pixels, used to turn level offsets into region
            // margins; e.g. a 4000-wide region rendered 1000 wide gives samplingX 4.
            samplingX = region.width() / width
            samplingY = region.height() / height

            // Each level is rendered at 1 / 2^lod of the output size plus its border on both
            // sides.
            for (lod in 0 until lodCount) {
                val sourceSample = 1 shl lod
                // Only the last level can be the overflow level, and only when lodOverflow is set.
                // In the example, lod 1 of 2 with steps 4 gets border 5 * 2^(4 - 1) = 40 instead
                // of 5, because shl binds more loosely than the subtraction.
                val isOverflowLod = lodOverflow && lod == lodCount - 1
                val tempBorder = if (isOverflowLod) {
                    tileBorder * (1 shl steps - lod)
                } else tileBorder
                val sampledTileBorder = tempBorder * 2

                // Example for lod 1 of a 4000 x 3000 output with border 40: xRes = 2000 + 80 =
                // 2080 and yRes = 1500 + 80 = 1580. butMin(1) keeps a tiny level from reaching
                // zero size.
                val xRes = ((width / sourceSample) + sampledTileBorder).butMin(1)
                val yRes = ((height / sourceSample) + sampledTileBorder).butMin(1)

                // lodRectValues stores four entries per level (resolution x, resolution y, border,
                // doubled border), so level n starts at index n * 4.
                lodRectValues[lod * 4 + 0] = xRes
                lodRectValues[lod * 4 + 1] = yRes
                lodRectValues[lod * 4 + 2] = tempBorder
                lodRectValues[lod * 4 + 3] = sampledTileBorder

                val buffer = frameBuffers[lod]
                // A single-level texture samples with mip-map linear filtering, the overflow level
                // with mip-map nearest, and every other level with plain linear filtering.
                if (lodCount == 1) {
                    buffer.setBehave(GLES20.GL_LINEAR_MIPMAP_LINEAR)
                } else if (isOverflowLod) {
                    buffer.setBehave(GLES20.GL_LINEAR_MIPMAP_NEAREST)
                } else {
                    buffer.setBehave(GLES20.GL_LINEAR)
                }
                // The buffer is resized before recording so the copy fills a target that already
                // has this level's resolution.
                frameBuffers[lod].changeSize(xRes, yRes)
                try {
                    // stopRecord in the finally block runs even if the request or the draw throws,
                    // so the buffer never stays bound as the render target.
                    frameBuffers[lod].startRecord(true, 0)
                    val info = StepInfo.obtain().apply {
                        this.xRes = xRes
                        this.yRes = yRes
                        // Absolute offsets are the level border scaled back to source pixels; e.g.
                        // border 40 at lod 1 is 80 source pixels on each side.
                        this.offsetLeft = tempBorder * sourceSample
                        this.offsetTop = tempBorder * sourceSample
                        this.offsetRight = tempBorder * sourceSample
                        this.offsetBottom = tempBorder * sourceSample
                        this.sourceSample = sourceSample
                        // Relative offsets express the border as a fraction of the level size;
                        // e.g. 40 / 2080 is about 0.019. They are computed here to fill the
                        // StepInfo.
                        this.relativeOffsetLeft = tempBorder.toFloat() / xRes.toFloat()
                        this.relativeOffsetTop = tempBorder.toFloat() / yRes.toFloat()
                        this.relativeOffsetRight = tempBorder.toFloat() / xRes.toFloat()
                        this.relativeOffsetBottom = tempBorder.toFloat() / yRes.toFloat()
                    }
                    info.region.set(region)
                    // The source region grows by the offsets converted into region units. With
                    // samplingX 1 and offsets of 80, the region gains 80 on every side, so the
                    // copied level includes its border pixels.
                    info.region.addMargin(
                        info.offsetLeft * samplingX,
                        info.offsetTop * samplingY,
                        info.offsetRight * samplingX,
                        info.offsetBottom * samplingY)
                    // This local shadows the method parameter. sourceRequest is reused for every
                    // level, with its region and sampling replaced before each source request.
                    val requested = sourceRequest.setRegion(info.region)
                        .setSourceSampling(info.sourceSample)
                    val setupTexture = requestSourceAsTexture(requested)
                    // The fetched source is copied unchanged into the level buffer that is
                    // currently recording.
                    with(mipMapShape) {
                        val program = copyProgram
                        enable(program)
                        program.setUniformImage(setupTexture)
                        draw()
                        disable()
                    }
                    info.recycle()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    frameBuffers[lod].stopRecord()
                }
            }

            // Note: unused lod slots up to 8 repeat the values of the last lod.
            for (lod in lodCount until 8) {
                // With 2 levels, slots 2 to 7 copy lod 1's four values; with 8 levels this loop
                // does not run.
                lodRectValues[lod * 4 + 0] = lodRectValues[(lodCount - 1) * 4 + 0]
                lodRectValues[lod * 4 + 1] = lodRectValues[(lodCount - 1) * 4 + 1]
                lodRectValues[lod * 4 + 2] = lodRectValues[(lodCount - 1) * 4 + 2]
                lodRectValues[lod * 4 + 3] = lodRectValues[(lodCount - 1) * 4 + 3]
            }
        }

        // Recycled after the loop because every level reused the same request.
        sourceRequest.recycle()

        // The output matches the mip map's size so the final blit of each blur method covers the
        // whole target.
        frameBufferTexture.changeSize(
            sourceVirtualMipMapTexture.width,
            sourceVirtualMipMapTexture.height
        )

        // doOperation ignores this return value and reads the field directly.
        return sourceVirtualMipMapTexture
    }

    /**
     * Renders a direction-independent blur of regionRect. It expects updateSourceAsMipMap to have
     * filled sourceVirtualMipMapTexture first. It writes a first pass into every level of
     * preStepVirtualMipMapTexture, then blurs that texture once more into frameBufferTexture.
     */
    @WorkerThread
    fun blurGaussian(
        blurSize: Float,
        regionRect: MultiRect,
    ) {
        // The program is configured with the level count updateSourceAsMipMap just wrote, so
        // calling this before the mip map is built would use the previous call's layout.
        gaussianBlurProgram.setProgramConfig(
            virtualTextureType = GlVirtualMipMapTexture.VirtualTextureType.TEXTURE_CHOICE,
            lodCount = sourceVirtualMipMapTexture.lodCount)

        with(gaussianBlurProgram) {
            use()

            // Maps regionRect against imageRect at the mip map's size, so the shader works in
            // image coordinates.
            setChunkWorldCords(
                regionRect,
                imageRect,
                sourceVirtualMipMapTexture.width,
                sourceVirtualMipMapTexture.height
            )

            setUniformTexSize(
                sourceVirtualMipMapTexture.width,
                sourceVirtualMipMapTexture.height
            )

            // The radius, texture size and world coordinates set here stay in effect for both
            // passes, because the loop and the final pass change only offsets, delta and image.
            setUniformBlurRadius(blurSize)

            // The pre-step texture copies the source's border and step count, and its level count
            // comes from the same formula applied to the source texture's width and height, so
            // both textures share the same level layout.
            preStepVirtualMipMapTexture.offset = sourceVirtualMipMapTexture.offset
            preStepVirtualMipMapTexture.lodSteps = sourceVirtualMipMapTexture.lodSteps
            preStepVirtualMipMapTexture.lodCount = 8.butMax(
                ceil(log2(((max(sourceVirtualMipMapTexture.width, sourceVirtualMipMapTexture.height) +
                    (1 shl sourceVirtualMipMapTexture.lodSteps) * sourceVirtualMipMapTexture.offset) /
                    (GlTexture.maxTextureSize / 2.0)).butMin(1.0))).toInt() + 1
            )
            preStepVirtualMipMapTexture.virtualWidth = sourceVirtualMipMapTexture.width
            preStepVirtualMipMapTexture.virtualHeight = sourceVirtualMipMapTexture.height

            // Same overflow rule as updateSourceAsMipMap: only the last level takes the enlarged
            // border.
            val lodOverflow =
                sourceVirtualMipMapTexture.lodSteps > preStepVirtualMipMapTexture.lodCount

            // First pass: each level is drawn from the full source mip map into the matching
            // pre-step level buffer.
            for (lod in 0 until preStepVirtualMipMapTexture.lodCount) {
                val sourceSample = 1 shl lod

                val tempBorder = if (lodOverflow && lod == preStepVirtualMipMapTexture.lodCount - 1) {
                    sourceVirtualMipMapTexture.offset * (
                        1 shl sourceVirtualMipMapTexture.lodSteps - lod)
                } else sourceVirtualMipMapTexture.offset
                val sampledTileBorder = tempBorder * 2

                val xRes =
                    ((sourceVirtualMipMapTexture.width / sourceSample) + sampledTileBorder).butMin(1)
                val yRes =
                    ((sourceVirtualMipMapTexture.height / sourceSample) + sampledTileBorder).butMin(1)

                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 0] = xRes
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 1] = yRes

                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 2] = tempBorder
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 3] = sampledTileBorder

                val buffer = preStepVirtualMipMapTexture
                    .frameBuffers[lod]

                if (preStepVirtualMipMapTexture.lodCount == 1) {
                    buffer.setBehave(GLES20.GL_LINEAR_MIPMAP_LINEAR)
                } else if (lodOverflow && lod == preStepVirtualMipMapTexture.lodCount - 1) {
                    buffer.setBehave(GLES20.GL_LINEAR_MIPMAP_NEAREST)
                } else {
                    buffer.setBehave(GLES20.GL_LINEAR)
                }
                preStepVirtualMipMapTexture.frameBuffers[lod]
                    .changeSize(xRes, yRes)
                try {
                    preStepVirtualMipMapTexture.frameBuffers[lod]
                        .startRecord(true, 0)

                    val info = StepInfo.obtain().apply {
                        this.xRes = xRes
                        this.yRes = yRes
                        this.offsetLeft = tempBorder * sourceSample
                        this.offsetTop = tempBorder * sourceSample
                        this.offsetRight = tempBorder * sourceSample
                        this.offsetBottom = tempBorder * sourceSample
                        this.sourceSample = sourceSample
                        this.relativeOffsetLeft = tempBorder.toFloat() / xRes.toFloat()
                        this.relativeOffsetTop = tempBorder.toFloat() / yRes.toFloat()
                        this.relativeOffsetRight = tempBorder.toFloat() / xRes.toFloat()
                        this.relativeOffsetBottom = tempBorder.toFloat() / yRes.toFloat()
                    }

                    // The relative offsets tell the shader how much of this level's buffer is
                    // border.
                    setOffset(
                        info.relativeOffsetLeft,
                        info.relativeOffsetTop,
                        info.relativeOffsetRight,
                        info.relativeOffsetBottom
                    )
                    // The first pass uses the positive delta in both axes.
                    setUniformDelta(DELTA, DELTA)
                    setUniformImage(sourceVirtualMipMapTexture)
                    blitToViewPort()
                    info.recycle()
                } catch (e: Exception) {
                    // A failed level is printed and skipped; the final pass still runs.
                    e.printStackTrace()
                } finally {
                    preStepVirtualMipMapTexture.frameBuffers[lod]
                        .stopRecord()
                }
            }

            // Note: unused lod slots up to 8 repeat the values of the last lod.
            for (lod in preStepVirtualMipMapTexture.lodCount until 8) {
                // Fills the unused slots the same way as in updateSourceAsMipMap, so all eight
                // entries hold sizes.
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 0] =
                    preStepVirtualMipMapTexture
                        .lodRectValues[(preStepVirtualMipMapTexture.lodCount - 1) * 4 + 0]

                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 1] =
                    preStepVirtualMipMapTexture
                        .lodRectValues[(preStepVirtualMipMapTexture.lodCount - 1) * 4 + 1]

                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 2] =
                    preStepVirtualMipMapTexture
                        .lodRectValues[(preStepVirtualMipMapTexture.lodCount - 1) * 4 + 2]

                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 3] =
                    preStepVirtualMipMapTexture
                        .lodRectValues[(preStepVirtualMipMapTexture.lodCount - 1) * 4 + 3]
            }

            // Final pass into the output buffer. The output has no border, so the offsets are
            // zero.
            try {
                frameBufferTexture.startRecord(true, 0)
                setOffset(0f, 0f, 0f, 0f)
                setUniformImage(preStepVirtualMipMapTexture)
                // Same magnitude as the first pass with x negated, applied to the pre-step result.
                setUniformDelta(-DELTA, DELTA)
                blitToViewPort()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                frameBufferTexture.stopRecord()
            }
        }
    }

    /**
     * Blurs regionRect with the linear program, controlled by a start and an end point derived
     * from the focus center, the difference between the outer and inner sizes, and the rotation.
     * The two passes run as in blurGaussian.
     */
    @WorkerThread
    fun blurLinear(
        blurSize: Float,
        regionRect: MultiRect,
        scaleContext: TransformedVector,
    ) {
        val x = scaleContext.sourcePositionX
        val y = scaleContext.sourcePositionY
        val angle = scaleContext.sourceRotation
        // Despite its name, this is the band between the outer and inner sizes; e.g. sourceWidth
        // 50 and sourceHeight 150 give 100.
        val width = scaleContext.run { sourceHeight - sourceWidth }

        // Before rotation the start is the center and the end lies the band length above it; e.g.
        // center (100, 200) with band 100 gives end (100, 100).
        with(dualPositionDummy) {
            this[0] = x
            this[1] = y
            this[2] = x
            this[3] = y - width

            val transformation = Transformation.obtain()
            // The rotation pivots on the center, so the start point keeps its place and only the
            // end point turns by angle.
            transformation.setRotate(angle, x, y)

            transformation.mapPoints(this)
            transformation.recycle()
        }

        // Configured from the source level count, as in blurGaussian.
        linearBlurProgram.setProgramConfig(
            virtualTextureType = GlVirtualMipMapTexture.VirtualTextureType.TEXTURE_CHOICE,
            lodCount = sourceVirtualMipMapTexture.lodCount)

        with(linearBlurProgram) {
            use()

            setChunkWorldCords(
                regionRect,
                imageRect,
                sourceVirtualMipMapTexture.width,
                sourceVirtualMipMapTexture.height
            )

            setUniformTexSize(
                sourceVirtualMipMapTexture.width,
                sourceVirtualMipMapTexture.height
            )

            setUniformBlurRadius(blurSize)

            // Points are read from the scratch array right after mapping, before any other method
            // can overwrite it.
            setUniformStartPosition(dualPositionDummy[0], dualPositionDummy[1])
            setUniformEndPosition(dualPositionDummy[2], dualPositionDummy[3])

            // Rebuilds the pre-step level layout exactly as blurGaussian does.
            preStepVirtualMipMapTexture.offset = sourceVirtualMipMapTexture.offset
            preStepVirtualMipMapTexture.lodSteps = sourceVirtualMipMapTexture.lodSteps
            preStepVirtualMipMapTexture.lodCount = 8.butMax(
                ceil(log2(((max(sourceVirtualMipMapTexture.width, sourceVirtualMipMapTexture.height) +
                    (1 shl sourceVirtualMipMapTexture.lodSteps) * sourceVirtualMipMapTexture.offset) /
                    (GlTexture.maxTextureSize / 2.0)).butMin(1.0))).toInt() + 1
            )
            preStepVirtualMipMapTexture.virtualWidth = sourceVirtualMipMapTexture.width
            preStepVirtualMipMapTexture.virtualHeight = sourceVirtualMipMapTexture.height

            val lodOverflow =
                sourceVirtualMipMapTexture.lodSteps > preStepVirtualMipMapTexture.lodCount

            for (lod in 0 until preStepVirtualMipMapTexture.lodCount) {
                val sourceSample = 1 shl lod

                val tempBorder = if (lodOverflow && lod == preStepVirtualMipMapTexture.lodCount - 1) {
                    sourceVirtualMipMapTexture.offset * (
                        1 shl sourceVirtualMipMapTexture.lodSteps - lod)
                } else sourceVirtualMipMapTexture.offset
                val sampledTileBorder = tempBorder * 2

                val xRes =
                    ((sourceVirtualMipMapTexture.width / sourceSample) + sampledTileBorder).butMin(1)
                val yRes =
                    ((sourceVirtualMipMapTexture.height / sourceSample) + sampledTileBorder).butMin(1)

                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 0] = xRes
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 1] = yRes

                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 2] = tempBorder
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 3] = sampledTileBorder

                val buffer = preStepVirtualMipMapTexture
                    .frameBuffers[lod]

                if (preStepVirtualMipMapTexture.lodCount == 1) {
                    buffer.setBehave(GLES20.GL_LINEAR_MIPMAP_LINEAR)
                } else if (lodOverflow && lod == preStepVirtualMipMapTexture.lodCount - 1) {
                    buffer.setBehave(GLES20.GL_LINEAR_MIPMAP_NEAREST)
                } else {
                    buffer.setBehave(GLES20.GL_LINEAR)
                }
                preStepVirtualMipMapTexture.frameBuffers[lod]
                    .changeSize(xRes, yRes)
                try {
                    preStepVirtualMipMapTexture.frameBuffers[lod]
                        .startRecord(true, 0)

                    val info = StepInfo.obtain().apply {
                        this.xRes = xRes
                        this.yRes = yRes
                        this.offsetLeft = tempBorder * sourceSample
                        this.offsetTop = tempBorder * sourceSample
                        this.offsetRight = tempBorder * sourceSample
                        this.offsetBottom = tempBorder * sourceSample
                        this.sourceSample = sourceSample
                        this.relativeOffsetLeft = tempBorder.toFloat() / xRes.toFloat()
                        this.relativeOffsetTop = tempBorder.toFloat() / yRes.toFloat()
                        this.relativeOffsetRight = tempBorder.toFloat() / xRes.toFloat()
                        this.relativeOffsetBottom = tempBorder.toFloat() / yRes.toFloat()
                    }

                    setOffset(
                        info.relativeOffsetLeft,
                        info.relativeOffsetTop,
                        info.relativeOffsetRight,
                        info.relativeOffsetBottom
                    )
                    // First pass with the positive delta, as in the other modes.
                    setUniformDelta(DELTA, DELTA)
                    setUniformImage(sourceVirtualMipMapTexture)
                    blitToViewPort()
                    info.recycle()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    preStepVirtualMipMapTexture.frameBuffers[lod]
                        .stopRecord()
                }
            }

            // Note: unused lod slots up to 8 repeat the values of the last lod.
            for (lod in preStepVirtualMipMapTexture.lodCount until 8) {
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 0] =
                    preStepVirtualMipMapTexture
                        .lodRectValues[(preStepVirtualMipMapTexture.lodCount - 1) * 4 + 0]

                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 1] =
                    preStepVirtualMipMapTexture
                        .lodRectValues[(preStepVirtualMipMapTexture.lodCount - 1) * 4 + 1]

                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 2] =
                    preStepVirtualMipMapTexture
                        .lodRectValues[(preStepVirtualMipMapTexture.lodCount - 1) * 4 + 2]

                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 3] =
                    preStepVirtualMipMapTexture
                        .lodRectValues[(preStepVirtualMipMapTexture.lodCount - 1) * 4 + 3]
            }

            try {
                frameBufferTexture.startRecord(true, 0)
                setOffset(0f, 0f, 0f, 0f)
                // Final pass with x negated.
                setUniformDelta(-DELTA, DELTA)
                setUniformImage(preStepVirtualMipMapTexture)
                blitToViewPort()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                frameBufferTexture.stopRecord()
            }
        }
    }

    /**
     * Blurs regionRect with the mirrored program. It passes a line through the focus center at the
     * focus angle, the inner size, and the band between the outer and inner sizes. The two passes
     * run as in blurGaussian.
     */
    @WorkerThread
    fun blurMirrored(
        blurSize: Float,
        regionRect: MultiRect,
        scaleContext: TransformedVector,
    ) {

        val x = scaleContext.sourcePositionX
        val y = scaleContext.sourcePositionY
        val angle = scaleContext.sourceRotation
        // The inner size goes to setUniformSize and the outer-minus-inner band to
        // setUniformGradientSize.
        val gradientRadius = scaleContext.sourceWidth
        val height = scaleContext.run { sourceHeight - sourceWidth }
        // Half-length of the line handed to the shader; e.g. center (300, 400) at angle 0 gives
        // endpoints (-700, 400) and (1300, 400).
        val width = 1000f

        // Both endpoints are rotated about the center, so the line passes through the center at
        // the focus angle.
        with(dualPositionDummy) {
            this[0] = x - width
            this[1] = y
            this[2] = x + width
            this[3] = y

            val transformation = Transformation.obtain()
            transformation.setRotate(angle, x, y)

            transformation.mapPoints(this)
            transformation.recycle()
        }

        // Configured from the source level count, as in blurGaussian.
        mirroredBlurProgram.setProgramConfig(
            virtualTextureType = GlVirtualMipMapTexture.VirtualTextureType.TEXTURE_CHOICE,
            lodCount = sourceVirtualMipMapTexture.lodCount)

        with(mirroredBlurProgram) {
            use()

            setChunkWorldCords(
                regionRect,
                imageRect,
                sourceVirtualMipMapTexture.width,
                sourceVirtualMipMapTexture.height
            )

            setUniformTexSize(
                sourceVirtualMipMapTexture.width,
                sourceVirtualMipMapTexture.height
            )

            setUniformBlurRadius(blurSize)
            setUniformSize(gradientRadius)
            setUniformGradientSize(height)

            setUniformStartPosition(dualPositionDummy[0], dualPositionDummy[1])
            setUniformEndPosition(dualPositionDummy[2], dualPositionDummy[3])

            // Same pre-step layout as the other modes.
            preStepVirtualMipMapTexture.offset = sourceVirtualMipMapTexture.offset
            preStepVirtualMipMapTexture.lodSteps = sourceVirtualMipMapTexture.lodSteps
            preStepVirtualMipMapTexture.lodCount = 8.butMax(
                ceil(log2(((max(sourceVirtualMipMapTexture.width, sourceVirtualMipMapTexture.height) +
                    (1 shl sourceVirtualMipMapTexture.lodSteps) * sourceVirtualMipMapTexture.offset) /
                    (GlTexture.maxTextureSize / 2.0)).butMin(1.0))).toInt() + 1
            )
            preStepVirtualMipMapTexture.virtualWidth = sourceVirtualMipMapTexture.width
            preStepVirtualMipMapTexture.virtualHeight = sourceVirtualMipMapTexture.height

            val lodOverflow =
                sourceVirtualMipMapTexture.lodSteps > preStepVirtualMipMapTexture.lodCount

            for (lod in 0 until preStepVirtualMipMapTexture.lodCount) {
                val sourceSample = 1 shl lod

                val tempBorder = if (lodOverflow && lod == preStepVirtualMipMapTexture.lodCount - 1) {
                    sourceVirtualMipMapTexture.offset * (
                        1 shl sourceVirtualMipMapTexture.lodSteps - lod)
                } else sourceVirtualMipMapTexture.offset
                val sampledTileBorder = tempBorder * 2

                val xRes =
                    ((sourceVirtualMipMapTexture.width / sourceSample) + sampledTileBorder).butMin(1)
                val yRes =
                    ((sourceVirtualMipMapTexture.height / sourceSample) + sampledTileBorder).butMin(1)

                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 0] = xRes
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 1] = yRes

                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 2] = tempBorder
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 3] = sampledTileBorder

                val buffer = preStepVirtualMipMapTexture
                    .frameBuffers[lod]

                if (preStepVirtualMipMapTexture.lodCount == 1) {
                    buffer.setBehave(GLES20.GL_LINEAR_MIPMAP_LINEAR)
                } else if (lodOverflow && lod == preStepVirtualMipMapTexture.lodCount - 1) {
                    buffer.setBehave(GLES20.GL_LINEAR_MIPMAP_NEAREST)
                } else {
                    buffer.setBehave(GLES20.GL_LINEAR)
                }
                preStepVirtualMipMapTexture.frameBuffers[lod]
                    .changeSize(xRes, yRes)
                try {
                    preStepVirtualMipMapTexture.frameBuffers[lod]
                        .startRecord(true, 0)

                    val info = StepInfo.obtain().apply {
                        this.xRes = xRes
                        this.yRes = yRes
                        this.offsetLeft = tempBorder * sourceSample
                        this.offsetTop = tempBorder * sourceSample
                        this.offsetRight = tempBorder * sourceSample
                        this.offsetBottom = tempBorder * sourceSample
                        this.sourceSample = sourceSample
                        this.relativeOffsetLeft = tempBorder.toFloat() / xRes.toFloat()
                        this.relativeOffsetTop = tempBorder.toFloat() / yRes.toFloat()
                        this.relativeOffsetRight = tempBorder.toFloat() / xRes.toFloat()
                        this.relativeOffsetBottom = tempBorder.toFloat() / yRes.toFloat()
                    }

                    setOffset(
                        info.relativeOffsetLeft,
                        info.relativeOffsetTop,
                        info.relativeOffsetRight,
                        info.relativeOffsetBottom
                    )
                    // First pass with the positive delta.
                    setUniformDelta(DELTA, DELTA)
                    setUniformImage(sourceVirtualMipMapTexture)
                    blitToViewPort()
                    info.recycle()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    preStepVirtualMipMapTexture.frameBuffers[lod]
                        .stopRecord()
                }
            }

            // Note: unused lod slots up to 8 repeat the values of the last lod.
            for (lod in preStepVirtualMipMapTexture.lodCount until 8) {
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 0] =
                    preStepVirtualMipMapTexture
                        .lodRectValues[(preStepVirtualMipMapTexture.lodCount - 1) * 4 + 0]

                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 1] =
                    preStepVirtualMipMapTexture
                        .lodRectValues[(preStepVirtualMipMapTexture.lodCount - 1) * 4 + 1]

                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 2] =
                    preStepVirtualMipMapTexture
                        .lodRectValues[(preStepVirtualMipMapTexture.lodCount - 1) * 4 + 2]

                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 3] =
                    preStepVirtualMipMapTexture
                        .lodRectValues[(preStepVirtualMipMapTexture.lodCount - 1) * 4 + 3]
            }

            try {
                frameBufferTexture.startRecord(true, 0)
                setOffset(0f, 0f, 0f, 0f)
                // Final pass with x negated.
                setUniformDelta(-DELTA, DELTA)
                setUniformImage(preStepVirtualMipMapTexture)
                blitToViewPort()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                frameBufferTexture.stopRecord()
            }
        }
    }

    /**
     * Blurs regionRect with the radial program around the focus center, using the inner size and
     * the outer-minus-inner band. No rotation is applied. The two passes run as in blurGaussian.
     */
    @WorkerThread
    fun blurRadial(
        blurSize: Float,
        regionRect: MultiRect,
        scaleContext: TransformedVector,
    ) {
        val x = scaleContext.sourcePositionX
        val y = scaleContext.sourcePositionY
        val size = scaleContext.sourceWidth
        // E.g. inner 50 and outer 150 give a band of 100.
        val gradientRadius = scaleContext.run { sourceHeight - sourceWidth }
        radialBlurProgram.setProgramConfig(
            virtualTextureType = GlVirtualMipMapTexture.VirtualTextureType.TEXTURE_CHOICE,
            lodCount = sourceVirtualMipMapTexture.lodCount)

        with(radialBlurProgram) {
            use()

            setChunkWorldCords(
                regionRect,
                imageRect,
                sourceVirtualMipMapTexture.width,
                sourceVirtualMipMapTexture.height
            )

            setUniformTexSize(
                sourceVirtualMipMapTexture.width,
                sourceVirtualMipMapTexture.height
            )

            setUniformBlurRadius(blurSize)
            setUniformSize(size)
            setUniformGradientSize(gradientRadius)
            // Only the center is passed; the radial program receives no end point.
            setUniformStartPosition(x, y)

            // Same pre-step layout as the other modes.
            preStepVirtualMipMapTexture.offset = sourceVirtualMipMapTexture.offset
            preStepVirtualMipMapTexture.lodSteps = sourceVirtualMipMapTexture.lodSteps
            preStepVirtualMipMapTexture.lodCount = 8.butMax(
                ceil(log2(((max(sourceVirtualMipMapTexture.width, sourceVirtualMipMapTexture.height) +
                    (1 shl sourceVirtualMipMapTexture.lodSteps) * sourceVirtualMipMapTexture.offset) /
                    (GlTexture.maxTextureSize / 2.0)).butMin(1.0))).toInt() + 1
            )
            preStepVirtualMipMapTexture.virtualWidth = sourceVirtualMipMapTexture.width
            preStepVirtualMipMapTexture.virtualHeight = sourceVirtualMipMapTexture.height

            val lodOverflow =
                sourceVirtualMipMapTexture.lodSteps > preStepVirtualMipMapTexture.lodCount

            for (lod in 0 until preStepVirtualMipMapTexture.lodCount) {
                val sourceSample = 1 shl lod

                val tempBorder = if (lodOverflow && lod == preStepVirtualMipMapTexture.lodCount - 1) {
                    sourceVirtualMipMapTexture.offset * (
                        1 shl sourceVirtualMipMapTexture.lodSteps - lod)
                } else sourceVirtualMipMapTexture.offset
                val sampledTileBorder = tempBorder * 2

                val xRes =
                    ((sourceVirtualMipMapTexture.width / sourceSample) + sampledTileBorder).butMin(1)
                val yRes =
                    ((sourceVirtualMipMapTexture.height / sourceSample) + sampledTileBorder).butMin(1)

                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 0] = xRes
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 1] = yRes

                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 2] = tempBorder
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 3] = sampledTileBorder

                val buffer = preStepVirtualMipMapTexture
                    .frameBuffers[lod]

                if (preStepVirtualMipMapTexture.lodCount == 1) {
                    buffer.setBehave(GLES20.GL_LINEAR_MIPMAP_LINEAR)
                } else if (lodOverflow && lod == preStepVirtualMipMapTexture.lodCount - 1) {
                    buffer.setBehave(GLES20.GL_LINEAR_MIPMAP_NEAREST)
                } else {
                    buffer.setBehave(GLES20.GL_LINEAR)
                }
                preStepVirtualMipMapTexture.frameBuffers[lod]
                    .changeSize(xRes, yRes)
                try {
                    preStepVirtualMipMapTexture.frameBuffers[lod]
                        .startRecord(true, 0)

                    val info = StepInfo.obtain().apply {
                        this.xRes = xRes
                        this.yRes = yRes
                        this.offsetLeft = tempBorder * sourceSample
                        this.offsetTop = tempBorder * sourceSample
                        this.offsetRight = tempBorder * sourceSample
                        this.offsetBottom = tempBorder * sourceSample
                        this.sourceSample = sourceSample
                        this.relativeOffsetLeft = tempBorder.toFloat() / xRes.toFloat()
                        this.relativeOffsetTop = tempBorder.toFloat() / yRes.toFloat()
                        this.relativeOffsetRight = tempBorder.toFloat() / xRes.toFloat()
                        this.relativeOffsetBottom = tempBorder.toFloat() / yRes.toFloat()
                    }

                    setOffset(
                        info.relativeOffsetLeft,
                        info.relativeOffsetTop,
                        info.relativeOffsetRight,
                        info.relativeOffsetBottom
                    )
                    // Image and delta are both set before the blit, so the order of these two
                    // calls does not change the result.
                    setUniformImage(sourceVirtualMipMapTexture)
                    setUniformDelta(DELTA, DELTA)
                    blitToViewPort()
                    info.recycle()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    preStepVirtualMipMapTexture.frameBuffers[lod]
                        .stopRecord()
                }
            }

            // Note: unused lod slots up to 8 repeat the values of the last lod.
            for (lod in preStepVirtualMipMapTexture.lodCount until 8) {
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 0] =
                    preStepVirtualMipMapTexture
                        .lodRectValues[(preStepVirtualMipMapTexture.lodCount - 1) * 4 + 0]

                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 1] =
                    preStepVirtualMipMapTexture
                        .lodRectValues[(preStepVirtualMipMapTexture.lodCount - 1) * 4 + 1]

                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 2] =
                    preStepVirtualMipMapTexture
                        .lodRectValues[(preStepVirtualMipMapTexture.lodCount - 1) * 4 + 2]

                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 3] =
                    preStepVirtualMipMapTexture
                        .lodRectValues[(preStepVirtualMipMapTexture.lodCount - 1) * 4 + 3]
            }

            try {
                frameBufferTexture.startRecord(true, 0)
                // Final pass from the pre-step texture into the output with zero offsets.
                setOffset(0f, 0f, 0f, 0f)
                setUniformImage(preStepVirtualMipMapTexture)
                setUniformDelta(-DELTA, DELTA)
                blitToViewPort()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                frameBufferTexture.stopRecord()
            }
        }
    }

    /**
     * Draws the smear background
     *
     * @param requested The currently requested pixel grid.
     */
    override fun doOperation(
        requested: Requested,
    ): GlTexture {
        // The mode is read once, so the early return and the when below act on the same value.
        val focusMode = focusSettings.focusMode

        if (focusMode == MODE.NO_FOCUS) {
            // NO_FOCUS skips every blur step and returns the source texture directly; the request
            // can be recycled once the texture has been obtained.
            val request = Request.generateSourceRequest(requested)
            val requestTexture = requestSourceAsTexture(request)

            request.recycle()
            return requestTexture

        }

        // imageRect must be refreshed first, because updateSourceAsMipMap and every blur method
        // read it.
        imageRect.set(showState.getImageRect())
        // Fills sourceVirtualMipMapTexture and resizes frameBufferTexture. The blur methods depend
        // on both.
        updateSourceAsMipMap(requested)
        // Pooled vector that turns the relative focus values into source coordinates; it is
        // recycled after the blur.
        val focusMatrix = TransformedVector.obtain()

        // The image transformation is applied at imageRect's size and recycled straight after use.
        transformSettings.obtainImageTransformation().also {
            focusMatrix.updateTransformation(
                it,
                imageRect.width(),
                imageRect.height()
            )
            it.recycle()
        }

        with(focusMatrix) {
            // Focus position, inner radius, outer radius and angle are passed in that order. The
            // blur methods read them back through sourcePositionX/Y, sourceWidth, sourceHeight and
            // sourceRotation.
            setRelativeSource(
                focusSettings.focusX,
                focusSettings.focusY,
                focusSettings.focusInnerRadius,
                focusSettings.focusOuterRadius,
                focusSettings.focusAngle
            )
        }

        // E.g. a 2000 x 1500 image gives 75, and intensity 0.5 gives 37.5, so 38.5 is passed after
        // the +1. With intensity 0 the radius passed is 1.
        val size = min(imageRect.width(), imageRect.height()) / MAX_BLUR_RADIUS_DIVIDER
        val blurSize = focusSettings.intensity * size

        when (focusMode) {
            MODE.RADIAL -> blurRadial(blurSize + 1f, requested.region, focusMatrix)
            MODE.LINEAR -> blurLinear(blurSize + 1f, requested.region, focusMatrix)
            MODE.MIRRORED -> blurMirrored(blurSize + 1f, requested.region, focusMatrix)
            MODE.GAUSSIAN -> blurGaussian(blurSize + 1f, requested.region)
            // Cannot be reached, because NO_FOCUS already returned above.
            MODE.NO_FOCUS -> throw IllegalStateException()
        }
        // Recycled only after the blur, which reads its values.
        focusMatrix.recycle()

        // The same field is returned on every call, so its contents change when this operation
        // runs again.
        return frameBufferTexture
    }
}
