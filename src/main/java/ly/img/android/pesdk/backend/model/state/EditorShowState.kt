package ly.img.android.pesdk.backend.model.state

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Rect

import androidx.annotation.MainThread
import androidx.annotation.Size
import androidx.annotation.WorkerThread

import java.lang.ref.WeakReference

import kotlin.math.min

import ly.img.android.R
import ly.img.android.pesdk.annotations.BrivatixEvents
import ly.img.android.pesdk.annotations.OnEvent
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.manager.BrivatixState
import ly.img.android.pesdk.backend.operator.rox.RoxOperation
import ly.img.android.pesdk.backend.views.GlGround
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.utils.ResourceUtils
import ly.img.android.pesdk.utils.ThreadUtils

class EditorShowState internal constructor() : BrivatixState() {

    override fun describeContents() = 0

    @BrivatixEvents
    object Event {
        private const val CLASS = "EditorShowState"
        const val PREVIEW_DIRTY = "$CLASS.PREVIEW_DIRTY"
        const val TRANSFORMATION = "$CLASS.TRANSFORMATION"
        const val CHANGE_SIZE = "$CLASS.CHANGE_SIZE"
        const val CANVAS_MODE = "$CLASS.CANVAS_MODE"

        const val EDIT_MODE = "$CLASS.EDIT_MODE"

        const val OPERATION_TRANSPARENCY = "$CLASS.TRANSPARENCY_STATE"

        /**
         * Will be dispatched when the editor is ready, see [callReady].
         */
        const val IS_READY = "$CLASS.IS_READY"

        /**
         * Will be dispatched once, when the preview was rendered for the first time.
         */
        const val PREVIEW_IS_READY = "$CLASS.PREVIEW_IS_READY"

        /**
         * Will be called each time the preview was rendered
         */
        const val PREVIEW_RENDERED = "$CLASS.PREVIEW_RENDERED"

        /**
         * Will be triggered if image rect changes
         */
        const val IMAGE_RECT = "$CLASS.IMAGE_RECT"

        /**
         * Will be called when the activity is put into foreground
         * @see .isForeground
         */
        const val RESUME = "$CLASS.RESUME"

        /**
         * Will be called when the activity is put into background
         * @see .isForeground
         */
        const val PAUSE = "$CLASS.PAUSE"

        /**
         * Will be called when the activity finish
         */
        const val SHUTDOWN = "$CLASS.SHUTDOWN"

        const val UI_OVERLAY_INVALID = "$CLASS.UI_OVERLAY_INVALID"


        /**
         * Will be called when a layer on the editors stage is dragged from the initial touch point.
         */
        const val LAYER_TOUCH_START = "$CLASS.LAYER_TOUCH_START"

        /**
         * Gets called when touch gesture is detected to navigate away from the layer.
         */
        const val LAYER_TOUCH_END = "$CLASS.LAYER_TOUCH_END"

        /**
         * Gets called when a gesture specifically triggers a double tap.
         */
        const val LAYER_DOUBLE_TAPPED = "$CLASS.LAYER_DOUBLE_TAPPED"

        /**
         * Gets called when a gesture specifically triggers a double tap on a layer
         * to deselect/cancel the display of it.
         */
        const val CANCELED_LAYER_EVENT = "$CLASS.CANCELED_LAYER_EVENT"

        const val STAGE_OVERLAP = "$CLASS.STAGE_OVERLAP"
    }

    private val transformSettings: TransformSettings by lazy { getStateModel(TransformSettings::class.java) }

    private val loadState: LoadState by lazy { getStateModel(LoadState::class.java) }

    private var canvasTransformation: Transformation? = null
    private var transformationAnimation: ValueAnimator? = null
    var canvasMode = DEFAULT_CANVAS_MODE
        private set

    private var isPausedForPermissionRequest = false

    /**
     * To check if the activity is in foreground
     */
    private var isForeground = false
    /**
     * To check if the preview is ready for display
     */
    var isReady = false
        private set
    /**
     * To check if the preview is more or less ready for display
     */
    private var isPreviewReady = false

    /**
     * True while display updates are blocked, see [blockDisplayUpdates].
     */
    var displayUpdatesBlocked = false
        private set

    var isFinishingNow = false
        private set

    /**
     * Scale position pair of an Animation
     *
     * @see .setTransformation
     */
    inner class TransformationAnimatorListener : Animator.AnimatorListener {
        /**
         * Reset whenever a run starts, and set whenever that run is cancelled.
         */
        var isCanceled = false
        var scale = 0f

        @Size(2)
        var sourcePos = floatArrayOf(0f, 0f)

        @Size(2)
        var destinationPos = floatArrayOf(0f, 0f)

        override fun onAnimationCancel(animation: Animator) {
            isCanceled = true
        }

        override fun onAnimationEnd(animation: Animator) {
            // Only an uncancelled run applies the target exactly at the end. This is also the only
            // point where an animation updates the public scale.
            if (!isCanceled) setTransformation(scale, sourcePos, destinationPos)
        }

        override fun onAnimationStart(animation: Animator) {
            isCanceled = false
        }

        override fun onAnimationRepeat(animation: Animator) {

        }
    }

    /**
     * The real Rect of the stage. This param can be used be notify about a Change:
     * @see Event.CHANGE_SIZE
     */
    val realStageRect = Rect()
    /**
     * Every read refills and returns this same Rect, so holders see it change with later reads.
     */
    private val visibleStage: Rect = Rect()
        get() = getVisibleStage(field)


    private var imageRect = Rect(0, 0, 1, 1)

    val imageRectF: MultiRect = MultiRect.permanent(0f, 0f, 1f, 1f)

    private var imageHasTransparency = false

    /**
     * Scale that fits the current crop into the visible stage
     */
    var scale = 1f
        private set

    /**
     * Held weakly so this state does not keep the display alive. currentPreviewDisplay may
     * therefore return null.
     */
    private var currentPreviewDisplayRef: WeakReference<GlGround?> = WeakReference(null)
    val currentPreviewDisplay get() = currentPreviewDisplayRef.get()

    /**
     * Value > 0 if the bottom of the stage is overlapped
     */
    var stageBottomCut = -1
        private set

    private val onImageCenterPos = floatArrayOf(0f, 0f)
    private val onScreenCenterPos = floatArrayOf(0f, 0f)

    private val animationListener = TransformationAnimatorListener()

    private var operationAddsTransparency = false

    fun outputWithTransparency(): Boolean = imageHasTransparency || operationAddsTransparency

    fun imageHasTransparencySupport() = imageHasTransparency

    val rotation: Float
        get() = transformSettings.rotation
    val stageWidth: Int
        get() = realStageRect.width()
    val stageHeight: Int
        get() = realStageRect.height()
    val roxOperationClasses
        get() = ResourceUtils.recursiveClassArrayLoad<RoxOperation>(
            R.array.brivatix_operator_stack,
            RoxOperation::class.java
        )


    /**
     * Used for each animation frame: it moves the canvas but leaves scale untouched.
     */
    private fun setCanvasTransformation(canvasTransformation: Transformation) {
        this.canvasTransformation = canvasTransformation
        dispatchEvent(Event.TRANSFORMATION)
    }

    @MainThread
    fun setTransformation(scale: Float, sourcePos: FloatArray?, destinationPos: FloatArray?) {
        // Stops a running animation so its next frame cannot overwrite this transformation. If no
        // canvas transformation exists yet, only scale changes and the event is still dispatched.
        transformationAnimation?.cancel()
        this.scale = scale
        canvasTransformation?.setTo(scale, 0f, false, sourcePos, destinationPos)

        dispatchEvent(Event.TRANSFORMATION)
    }

    @MainThread
    fun animateTransformation(
        renderDelay: Int,
        duration: Int,
        scale: Float,
        @Size(2) sourcePos: FloatArray,
        @Size(2) destinationPos: FloatArray,
    ) {
        // Cancelling fires onAnimationCancel, so the previous run's onAnimationEnd does not apply
        // its old target after this call.
        transformationAnimation?.cancel()

        val fromTransform = Transformation.obtain(canvasTransformation)
        val toTransform = Transformation.obtain()
        toTransform.setTo(scale, 0f, false, sourcePos, destinationPos)
        // The animator is built only once and reused, so the update and end listeners are attached
        // only once. Later calls just swap the start and end values.
        if (transformationAnimation == null) {
            val valueAnimator = ValueAnimator.ofObject(Transformation.EVALUATOR, fromTransform, toTransform)
            valueAnimator.addUpdateListener { animation ->
                setCanvasTransformation(animation.animatedValue as Transformation)
            }
            valueAnimator.addListener(animationListener)
            transformationAnimation = valueAnimator
        } else {
            transformationAnimation?.setObjectValues(fromTransform, toTransform)
        }

        // Reset after the cancel above, which set the flag, so the end of the new run still
        // applies its final values.
        animationListener.isCanceled = false
        animationListener.scale = scale
        // The values are copied because callers pass shared arrays such as onImageCenterPos, which
        // later fits overwrite before this animation ends. Each array must hold exactly two
        // elements, or copyInto throws.
        sourcePos.copyInto(animationListener.sourcePos)
        destinationPos.copyInto(animationListener.destinationPos)

        transformationAnimation?.run {
            startDelay = renderDelay.toLong()
            setDuration(duration.toLong())
            start()
        }
    }

    fun callPreviewDirty() {
        dispatchEvent(Event.PREVIEW_DIRTY)
    }

    fun callReady() {
        isReady = true
        dispatchEvent(Event.IS_READY)
    }

    fun isPreviewReady(): Boolean = isReady && isPreviewReady

    fun setPreviewSize(x: Int, y: Int, width: Int, height: Int): EditorShowState {
        realStageRect.set(x, y, x + width, y + height)

        dispatchEvent(Event.CHANGE_SIZE)
        return this
    }

    /**
     * Gets triggered each time the preview was rendered
     *
     * Note: Will be called on worker thread
     */
    @WorkerThread
    fun glPreviewRendered() {
        // PREVIEW_IS_READY is sent only for the first render, while PREVIEW_RENDERED is sent for
        // every render.
        if (!isPreviewReady) {
            isPreviewReady = true
            dispatchEvent(Event.PREVIEW_IS_READY)
        }
        dispatchEvent(Event.PREVIEW_RENDERED)
    }

    fun setStageBottomCut(stageBottomCut: Int) {
        this.stageBottomCut = stageBottomCut
        dispatchEvent(Event.STAGE_OVERLAP)
    }

    fun setCurrentPreviewDisplay(ground: GlGround?) {
        currentPreviewDisplayRef = WeakReference(ground)
    }

    /**
     * Only a change from blocked to unblocked requests a redraw. Repeated calls with false do
     * nothing.
     */
    fun blockDisplayUpdates(value: Boolean) {
        if (value)
            displayUpdatesBlocked = true
        else if (displayUpdatesBlocked) {
            displayUpdatesBlocked = false
            callPreviewDirty()
        }
    }

    /**
     * Sets whether an operation adds transparency to the output.
     *
     * @param operationAddsTransparency to set the status to true if on Operation gives alpha part to the output
     */
    fun transparencyChanged(operationAddsTransparency: Boolean) {
        // The event is sent only when the value actually changes.
        if (this.operationAddsTransparency != operationAddsTransparency) {
            this.operationAddsTransparency = operationAddsTransparency
            dispatchEvent(Event.OPERATION_TRANSPARENCY)
        }
    }

    fun operationAddsTransparency() = operationAddsTransparency

    /**
     * @return true if this is the curren activity in foreground.
     * @see .setForeground
     */
    fun isForeground() = isForeground

    /**
     * set if this is the curren activity in foreground.
     *
     * @param isForeground [.isForeground]
     */
    fun setForeground(isForeground: Boolean) {
        this.isForeground = isForeground
    }

    fun isPausedForPermissionRequest() = isPausedForPermissionRequest

    fun setPausedForPermissionRequest(pausedForPermissionRequest: Boolean) {
        isPausedForPermissionRequest = pausedForPermissionRequest
    }

    fun notifyOnShutdown() {
        dispatchEvent(Event.SHUTDOWN)
    }

    fun notifyOnResume() {
        // Listeners of RESUME still see isForeground as false, because it is set after
        // dispatching.
        dispatchEvent(Event.RESUME)
        isForeground = true

        // Reset foreground and permission
        isPausedForPermissionRequest = false
    }

    fun notifyOnPause() {
        // Listeners of PAUSE still see isForeground as true.
        dispatchEvent(Event.PAUSE)
        isForeground = false
    }

    /**
     * Will be invoked when a layer on the preview is dragged from initial touch point.
     *
     * @see notifyLayerTouchEnd
     */
    fun notifyLayerTouchStart() {
        dispatchEvent(Event.LAYER_TOUCH_START)
    }

    /**
     * Will be invoked when the layer is being released from focused, due to deselection.
     */
    fun notifyLayerTouchEnd() {
        dispatchEvent(Event.LAYER_TOUCH_END)
    }

    /**
     * Will be invoked on double tap of any layer.
     */
    fun notifyLayerDoubleTapped() {
        dispatchEvent(Event.LAYER_DOUBLE_TAPPED)
    }

    /**
     * Will be invoked on double tap, specifically to deselect/cancel the display of any layer.
     */
    fun notifyCanceledLayerEvent() {
        dispatchEvent(Event.CANCELED_LAYER_EVENT)
    }

    /**
     * Fits image into Stage
     *
     * @param animated uses animation to fit image to stage.
     */
    @MainThread
    fun fitImageToStage(animated: Boolean) {
        // The pooled crop rect is returned to the pool once the fit has read it.
        val cropRect = transformSettings.getCropRect(MultiRect.obtain())
        fitImageToStage(
            cropRect,
            layerDownScaleFactor,
            animated
        )
        cropRect.recycle()
    }

    /**
     * Fits image into Stage
     *
     * @param cropRect the current crop
     * @param animated uses animation to fit image to stage.
     */
    @MainThread
    fun fitImageToStage(cropRect: MultiRect, animated: Boolean) {
        fitImageToStage(cropRect, layerDownScaleFactor, animated)
    }

    /**
     * Fits image into Stage
     *
     * @param cropRect        the current crop
     * @param layerDownScale if the biggest Layer is only as a downScaled input defined and the
     * stage will be larger as the scaleDown input texture.
     * @param animated        uses animation to fit image to stage.
     */
    @MainThread
    fun fitImageToStage(cropRect: MultiRect, layerDownScale: Float, animated: Boolean) {
        val visibleStage = this.visibleStage

        val fitScaleX = visibleStage.width() / (cropRect.width() * layerDownScale)
        val fitScaleY = visibleStage.height() / (cropRect.height() * layerDownScale)
        // Example: a 1000x800 visible stage and a 2000x1000 crop at layerDownScale 1 give
        // fitScaleX 0.5 and fitScaleY 0.8, so fitScale is 0.5. The lower bound of 1E-4 keeps the
        // scale above zero when the visible stage is empty.
        val fitScale = min(fitScaleX, fitScaleY) butMin 1E-4f

        onImageCenterPos[0] = cropRect.centerX()
        onImageCenterPos[1] = cropRect.centerY()

        onScreenCenterPos[0] = visibleStage.centerX().toFloat()
        onScreenCenterPos[1] = visibleStage.centerY().toFloat()

        if (animated) {
            animateTransformation(200, 500, fitScale, onImageCenterPos, onScreenCenterPos)
        } else {
            setTransformation(fitScale, onImageCenterPos, onScreenCenterPos)
        }
    }

    @OnEvent("TransformSettings.STATE_REVERTED", triggerDelay = 30)
    fun invalidateCrop() {
        // Posted to the main thread because the fit must run there; the event arrives with a 30 ms
        // trigger delay.
        ThreadUtils.runOnMainThread(object : ThreadUtils.MainThreadRunnable() {
            override fun run() {
                val cropRect = obtainCropRegion()
                fitImageToStage(cropRect, false)
                cropRect.recycle()
            }
        })
    }

    fun triggerUiOverlayRedraw() {
        // This string has the same value as Event.UI_OVERLAY_INVALID.
        dispatchEvent("EditorShowState.UI_OVERLAY_INVALID")
    }

    /**
     * Returns a new instance of [Transformation] that represents
     * the origin state of the editor after the image was fitted to the given stage.
     */
    fun obtainCanvasTransformation(): Transformation {
        // The field must be set before the fit below, because the fit writes into it and is
        // skipped while it is null. Callers get a copy, never the field itself.
        if (canvasTransformation == null) {
            canvasTransformation = Transformation.permanent()
            onImageRotationChanged(transformSettings)
        }
        return Transformation.obtain(canvasTransformation)
    }

    /**
     * Obtain world transformation that translates world coordinates to the coordinate space of the image itself
     */
    fun obtainWorldTransformation(): Transformation {
        // Same lazy set-up as obtainCanvasTransformation, so either entry point gives an already
        // fitted canvas.
        if (canvasTransformation == null) {
            val transformation = Transformation.permanent()
            transformation.reset()
            canvasTransformation = transformation
            onImageRotationChanged(transformSettings)
        }

        // The image transformation is applied first and the canvas transformation after it.
        return transformSettings.obtainImageTransformation().apply {
            postConcat(canvasTransformation)
        }
    }

    /**
     * Returns the region of valid pixels of the image. If you use this region for cropping then
     * you can be sure that the backups will be full of pixels. The resulting region depends on
     * exact dimensions of the source image and the currently applied transform
     */
    fun obtainVisibleImageRegion(): MultiRect {
        val transformation = obtainWorldTransformation()
        // The pooled transformation is recycled even if computing the fit rect throws.
        try {
            return getStateModel(TransformSettings::class.java).getFitRect(MultiRect.obtain(), transformation)
        } finally {
            transformation.recycle()
        }
    }

    /**
     * Both arguments must be non-null, or this throws a NullPointerException.
     */
    fun getVisibleImageRegion(transformation: Transformation?, result: MultiRect?): MultiRect =
        getStateModel(TransformSettings::class.java).getFitRect(result!!, transformation!!)

    /**
     * Returns the region of the current crop in image coordinate space.
     */
    fun obtainCropRegion(): MultiRect =
        getStateModel(TransformSettings::class.java).getCropRect(MultiRect.obtain())

    @Deprecated("")
    fun getCropRegion(result: MultiRect?): MultiRect =
        getStateModel(TransformSettings::class.java).getCropRect(result!!)

    /**
     * Returns the stage rect in the current screen coordinate space.
     * Note: The stage rect is different as the scece that gets selected from stage rect but not rendered into
     * because of some ui overlays.
     */
    fun obtainVisibleStage() =
        getVisibleStage(MultiRect.obtain())

    /**
     * The bottom is clipped only for a positive cut, which is in the same space as realStageRect.
     * The result is shifted to the origin. Example: a stage (0,100,1080,1900) with a cut of 1500
     * becomes (0,0,1080,1400).
     */
    fun getVisibleStage(rect: MultiRect) =
        rect.apply {
            set(realStageRect)
            if (stageBottomCut > 0)
                bottom = min(realStageRect.bottom, stageBottomCut).toFloat()
            offsetTo(0f, 0f)
        }

    fun getVisibleStage(rect: Rect) =
        rect.apply {
            set(realStageRect)
            if (stageBottomCut > 0)
                bottom = min(realStageRect.bottom, stageBottomCut)
            offsetTo(0, 0)
        }

    fun finishNow() {
        isFinishingNow = true
    }

    /**
     * This callback gets triggered if the rotation in [TransformSettings] has changed.
     */
    @OnEvent("TransformSettings.ROTATION", "TransformSettings.HORIZONTAL_FLIP")
    @MainThread
    fun onImageRotationChanged(settings: TransformSettings?) {
        val cropRect = settings!!.obtainCropRect()
        fitImageToStage(cropRect, layerDownScaleFactor, false)
        cropRect.recycle()
    }

    @OnEvent(Event.CHANGE_SIZE, "LoadState.SOURCE_INFO")
    @WorkerThread
    fun invalidateImageRect(loadState: LoadState) {
        // Nothing is updated until the source size is known and the stage has a positive width and
        // height.
        if (!loadState.sourceSize.isZero && realStageRect.width() > 0 && realStageRect.height() > 0) {
            // Only a PNG source counts as having transparency.
            imageHasTransparency = loadState.imageSource?.imageFormat == ImageFileFormat.PNG

            imageRect = Rect(0, 0, loadState.sourceSize.width, loadState.sourceSize.height)
            imageRectF.set(getImageRect())

            dispatchEvent(Event.IMAGE_RECT)
            // Called on the worker thread, so the image is fitted to the stage on the main thread.
            ThreadUtils.runOnMainThread(object : ThreadUtils.MainThreadRunnable() {
                override fun run() {
                    val cropRect = obtainCropRegion()
                    fitImageToStage(cropRect, false)
                    cropRect.recycle()
                }
            })
        }
    }

    fun getImageRect(): Rect {
        // A width of at most 1 means the initial placeholder is still set. It is replaced only off
        // the UI thread; on the UI thread the placeholder is returned as it is.
        if (imageRect.width() <= 1 && !ThreadUtils.thisIsUiThread())
            imageRect = Rect(0, 0, loadState.sourceSize.width, loadState.sourceSize.height)

        return imageRect
    }

    val layerDownScaleFactor: Float
        get() {
            // Falls back to 1 when no layer is selected.
            var layerDownScale = 1f
            val layerListSettings = getStateModel(LayerListSettings::class.java)
            val currentLayerSettings = layerListSettings.selected
            if (currentLayerSettings != null) {
                layerDownScale = currentLayerSettings.scaleDownFactor
            }

            return layerDownScale
        }

    fun setCanvasMode(@CanvasMode vararg canvasMode: Int) {
        // All flags are combined with OR. An empty argument list sets mode 0.
        setCanvasMode(canvasMode.fold(0) { mode, flag -> mode or flag })
    }

    fun setCanvasMode(canvasMode: Int) {
        this.canvasMode = canvasMode
        dispatchEvent(Event.CANVAS_MODE)
    }

    /**
     * True only if every bit of the given mode is set. A mode of 0 is always reported as present.
     */
    fun hasCanvasMode(@CanvasMode canvasMode: Int): Boolean =
        this.canvasMode and canvasMode == canvasMode

    companion object {
        /**
         * Read when each instance is constructed, so a change only affects states created
         * afterwards.
         */
        @JvmField
        var DEFAULT_CANVAS_MODE = 15
    }
}
