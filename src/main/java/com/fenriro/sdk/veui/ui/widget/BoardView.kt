/*
 * Hosts one child view per timeline object effect (text, sticker, interaction, blur) over a video
 * preview, keeps each child's position, size, scale and rotation in step with coordinates given in
 * video pixels, and reports touch edits through OnActionCallback. setEffects matches existing
 * children to effects with ==, removes stale children, creates or updates the rest and stacks them
 * by creation time; setPosition then shows only those active at the current timeline position.
 * Image children get a MultiTouchGestureDetector driving a GestureCallback, and blur views report
 * through BlurGestureCallback; both turn view geometry back into video coordinates with
 * calculateNewCoordinatesParams, the inverse of setCoordinates. screenViewport and the callback's
 * videoSize must both be present before effects are placed, and currentViewInTouch lets only one
 * image child take touches at a time.
 */
package com.fenriro.sdk.veui.ui.widget

import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Size
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.intValue
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.ui.ext.animate
import com.fenriro.sdk.core.ui.ext.animateAlpha
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ViewEditorBoardBinding
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.sameHiRes
import com.fenriro.sdk.veui.ui.widget.blur.BlurEffectView
import com.fenriro.sdk.veui.ui.widget.gestures.MultiTouchGestureDetector
import com.fenriro.sdk.veui.ui.widget.gestures.MultiTouchGestureDetector.ActionCallback
import com.fenriro.sdk.veui.ui.widget.gestures.MultiTouchGestureDetector.ActionConfig
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Board view that has colored background and gesture listener, that handles touches
 * on all [ObjectEffect] views. Click on background is also handles and [OnActionCallback.onClick]
 * is called if no object effect view was clicked.
 */
class BoardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Callback that receives user interactions with [ObjectEffect] views on board and their updated
     * [ObjectEffectCoordinatesParams].
     */
    interface OnActionCallback {
        /**
         * Video frame size
         */
        val videoSize: Size
        /**
         * Called with clicked effect, or with null if user clicked on board background
         */
        fun onClick(effect: ObjectEffect?)
        /**
         * Called on every move of effect on board with its updated coordinates.
         */
        fun onMove(effect: ObjectEffect, params: ObjectEffectCoordinatesParams)
        /**
         * Called when user starts interaction with effect on board.
         */
        fun onStartAction(effect: ObjectEffect)
        /**
         * Called after user stops interaction with effect on board, with its updated coordinates.
         */
        fun onEndAction(effect: ObjectEffect, params: ObjectEffectCoordinatesParams)
        /**
         * Request to delete [ObjectEffect]
         */
        fun onDelete(effect: ObjectEffect)
    }

    /**
     * Must be set before effects are placed or moved, because coordinate mapping reads videoSize
     * through requireActionCallback and throws when this is null.
     */
    var onActionCallback: OnActionCallback? = null

    /**
     * Inflating with this view as parent adds the delete image as a child, so every pass over
     * children has to skip it or tell it apart by its missing effect tag.
     */
    private val binding: ViewEditorBoardBinding =
        ViewEditorBoardBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Built on first use, after init has filled backgroundColors, so index 0 (inactive) and index
     * 1 (active) are already read from attributes.
     */
    private val backgroundColorAnimator: ValueAnimator by lazy(LazyThreadSafetyMode.NONE) {
        ValueAnimator().apply {
            setIntValues(backgroundColors[0], backgroundColors[1])
            setEvaluator(ArgbEvaluator())
            addUpdateListener { animator ->
                setBackgroundColor(animator.animatedValue as Int)
            }
            duration = 250
        }
    }

    /**
     * Pixel rectangle of the video inside the board; it drives clipping and every conversion
     * between video and board coordinates.
     */
    var screenViewport: GlViewport? = null
        set(value) {
            // requestLayout makes onLayout refresh the clip rectangle, and updateEffectsView
            // re-sizes and re-positions existing children for the new viewport.
            field = value
            requestLayout()
            updateEffectsView()
        }

    /**
     * Limits the drawing region of the board to the screen viewport
     */
    private val clipRect = Rect()

    /**
     * Computed once, on the first drag that reads it, from the delete image's on-screen location
     * grown by the padding dimension on every side; it is not recomputed when the board later
     * moves or resizes.
     */
    private val deleteBtnRect: Rect by lazy(LazyThreadSafetyMode.NONE) {
        val offsets = IntArray(2)
        val delButtonOffset = context.resources.getDimensionPixelSize(R.dimen.board_delete_btn_padding)
        binding.editorBoardDeleteImage.getLocationOnScreen(offsets)
        Rect(
            offsets[0] - delButtonOffset,
            offsets[1] - delButtonOffset,
            offsets[0] + binding.editorBoardDeleteImage.width + delButtonOffset,
            offsets[1] + binding.editorBoardDeleteImage.height + delButtonOffset
        )
    }

    /**
     * When false, onInterceptTouchEvent takes every event from the children and each child touch
     * listener ignores input, so only background clicks are still reported.
     */
    var isGesturesEnabled = true

    /**
     * Last set given to setEffects; updateEffectsView rebuilds or re-positions views from it when
     * the viewport changes.
     */
    private var objectEffects: Set<ObjectEffect> = emptySet()
    private var backgroundColors = intArrayOf()
    private val deleteBtnColors: IntArray
    private val deleteButtonVisible: Boolean
    private var deleteImageAnimatorSet: AnimatorSet? = null
    /**
     * Set by GestureCallback.onStart and cleared in onEnd; while set, other image children refuse
     * touches.
     */
    private var currentViewInTouch: View? = null
    /**
     * Sticker views load images only through this loader; a sticker view created while it is null
     * gets no image until a later hi-res change triggers a reload.
     */
    private var imageLoader: ImageLoader? = null

    init {
        // Fixed to left-to-right so the x offsets written by setCoordinates are not mirrored in
        // right-to-left locales.
        layoutDirection = LAYOUT_DIRECTION_LTR
        // Both color pairs default to transparent, the icon to ic_default and delete visibility to
        // true when an attribute is absent; the typed array is recycled once all values are read.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BoardView)
        val backgroundColorInactive = typedArray.getColor(R.styleable.BoardView_editor_board_background_color_inactive, Color.TRANSPARENT)
        val backgroundColorActive = typedArray.getColor(R.styleable.BoardView_editor_board_background_color_active, Color.TRANSPARENT)
        backgroundColors = intArrayOf(
            backgroundColorInactive,
            backgroundColorActive
        )
        val delButtonColorInactive = typedArray.getColor(R.styleable.BoardView_editor_board_delete_button_color_inactive, Color.TRANSPARENT)
        val delButtonColorActive = typedArray.getColor(R.styleable.BoardView_editor_board_delete_button_color_active, Color.TRANSPARENT)
        deleteBtnColors = intArrayOf(
            delButtonColorInactive,
            delButtonColorActive
        )
        val delButtonIcon = typedArray.getResourceId(R.styleable.BoardView_editor_board_icon_delete, R.drawable.ic_default)
        binding.editorBoardDeleteImage.setImageResource(delButtonIcon)
        // When false, animateDeleteButton does nothing and onMove never flags a delete action, so
        // objects can't be dropped onto the button.
        deleteButtonVisible = typedArray.getBoolean(R.styleable.BoardView_editor_board_delete_visible, true)
        typedArray.recycle()
    }

    /**
     * The clip uses the viewport's x and y, while the coordinate mapping below ignores them and
     * centres the video on the board instead.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        screenViewport?.let { viewport ->
            clipRect.also {
                it.set(
                    viewport.x,
                    viewport.y,
                    viewport.x + viewport.width,
                    viewport.y + viewport.height
                )
            }.also {
                // Children are drawn only inside the viewport; the same Rect instance is reused on
                // every layout pass.
                clipBounds = it
            }
        }
    }

    /**
     * Returning true takes the gesture away from the children, so the board's own onTouchEvent
     * handles it and a tap there is still reported as a background click.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (isGesturesEnabled) {
            super.onInterceptTouchEvent(event)
        } else {
            // eat the event
            true
        }
    }

    /**
     * Only ACTION_DOWN is checked, so the background click is reported when the finger lands,
     * before the super call handles the event.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.actionMasked == MotionEvent.ACTION_DOWN) {
            onPointerUp(event)
        }
        return super.onTouchEvent(event)
    }

    /**
     * Returning false from the listener lets the event pass to views underneath or to the board;
     * returning true keeps the gesture on this child.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun addGestureListener(
        view: View,
        actionConfig: ActionConfig = ActionConfig()
    ) {
        val multiTouchGestureDetector = MultiTouchGestureDetector(GestureCallback(view), actionConfig)
        view.setOnTouchListener { v, event ->
            if (isGesturesEnabled) {
                // A child accepts events only when no child is being dragged or when it is the one
                // being dragged, which keeps a second finger on another object from starting a
                // parallel gesture.
                val previousView = currentViewInTouch
                val result = previousView == null || previousView == v
                if (result) {
                    multiTouchGestureDetector.onTouchEvent(event)
                }
                result
            } else {
                false
            }
        }
    }

    fun setImageLoader(imageLoader: ImageLoader) {
        this.imageLoader = imageLoader
    }

    /**
     * Runs at once when the board is laid out with no layout pending; otherwise the same work
     * waits for the next layout change, when sizes and the viewport are known.
     */
    fun setEffects(objectEffects: Set<ObjectEffect>) {
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            // Stored as a copy so later changes to the caller's collection don't reach
            // updateEffectsView.
            this.objectEffects = objectEffects.toSet()
            // With no viewport nothing is placed yet; the stored set is applied later by
            // updateEffectsView when screenViewport is assigned.
            screenViewport?.let {
                // Remove from board all objects, that are not in provided list.
                removeOldEffects(children, objectEffects)
                objectEffects.forEach { effect ->
                    when (effect) {
                        is ObjectEffect.TextEffect -> setTextEffect(effect)
                        is ObjectEffect.StickerEffect -> setStickerEffect(effect)
                        is ObjectEffect.InteractionEffect -> setInteractionEffect(effect)
                        is ObjectEffect.BlurEffect -> setBlurEffect(effect)
                    }
                }
                // Children are ordered by creationTimestampMs and given z 0, 1, 2 and so on, so
                // newer effects are drawn above older ones. Untagged views such as the delete
                // image compare as null, which compareValues sorts first, and they keep their own
                // z.
                var z = 0.0f
                children.sortedWith(Comparator { view1, view2 ->
                    val firstCreationTimestamp = getEffect(view1)?.creationTimestampMs
                    val secondCreationTimestamp = getEffect(view2)?.creationTimestampMs
                    compareValues(firstCreationTimestamp, secondCreationTimestamp)
                }).forEach { view ->
                    if (getEffect(view) != null) {
                        view.z = z++
                    }
                }
            }
        } else {
            // One-shot listener that removes itself on the first layout change and then repeats
            // the immediate branch; each deferred call registers its own listener.
            val layoutChangeListener = object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    this@BoardView.objectEffects = objectEffects.toSet()
                    screenViewport?.let {
                        // Remove from board all objects, that are not in provided list.
                        removeOldEffects(children, objectEffects)
                        objectEffects.forEach { effect ->
                            when (effect) {
                                is ObjectEffect.TextEffect -> setTextEffect(effect)
                                is ObjectEffect.StickerEffect -> setStickerEffect(effect)
                                is ObjectEffect.InteractionEffect -> setInteractionEffect(effect)
                                is ObjectEffect.BlurEffect -> setBlurEffect(effect)
                            }
                        }
                        var z = 0.0f
                        children.sortedWith(Comparator { view1, view2 ->
                            val firstCreationTimestamp = getEffect(view1)?.creationTimestampMs
                            val secondCreationTimestamp = getEffect(view2)?.creationTimestampMs
                            compareValues(firstCreationTimestamp, secondCreationTimestamp)
                        }).forEach { view ->
                            if (getEffect(view) != null) {
                                view.z = z++
                            }
                        }
                    }
                }
            }
            // Registered on this board, so the deferred work runs on the board's next layout
            // change.
            addOnLayoutChangeListener(layoutChangeListener)
        }

    }

    /**
     * Uses board-relative coordinates and each child's hit rect, which covers position and scale.
     * Any child containing the point, including hidden effect views and the delete image, counts
     * as a hit and suppresses the background click.
     */
    private fun onPointerUp(event: MotionEvent) {
        // Event coordinates relative to this View.
        val x = event.x.toInt()
        val y = event.y.toInt()

        // Find the clicked object among the obj views.
        val rect = Rect()
        val clickedObject = children.firstOrNull {
            it.getHitRect(rect)
            rect.contains(x, y)
        }

        // Notify of the background click.
        if (clickedObject == null) {
            // Null tells the callback that the board background, not an object, was touched.
            onActionCallback?.onClick(null)
        }
    }

    /**
     * The sequence is copied to a list first because removing views while iterating children would
     * shift indices and skip entries. A view is kept when its stored effect is == to a member of
     * the set; the delete image is always kept.
     */
    private fun removeOldEffects(views: Sequence<View>, effects: Set<ObjectEffect>) {
        views.toList().forEach { view ->
            if (view.id != binding.editorBoardDeleteImage.id && getEffect(view) !in effects) {
                removeView(view)
            }
        }
    }

    /**
     * Updates the sticker view of the given effect:
     * - If there is no view for the effect, a sticker view is created with coordinates and requests sticker loading
     * - For an existing view the sticker is reloaded only if its hi-res state differs
     */
    private fun setStickerEffect(effect: ObjectEffect.StickerEffect) {
        // Lookup is by ==, so an effect that no longer equals the stored one is not found here and
        // gets a fresh view after removeOldEffects has dropped the old one.
        val stickerView = children.firstOrNull { view ->
            getEffect(view) == effect
        } as? ImageView
        if (stickerView != null) {
            val oldEffect = getEffect(stickerView) as ObjectEffect.StickerEffect
            if (!oldEffect.sameHiRes(effect)) {
                imageLoader?.loadSticker(
                    stickerView,
                    effect.uri,
                    effect.isHiRes,
                    effect.coordinatesParams.width.roundToInt(),
                    effect.coordinatesParams.height.roundToInt()
                )
            }
            // Position and size of an existing sticker view are left untouched; only the stored
            // effect is replaced.
            setEffect(stickerView, effect)
        } else {
            val view = createStickerEffectView(effect)
            addView(view)
        }
    }

    /**
     * New views start hidden; setPosition decides visibility from the timeline position.
     */
    private fun createStickerEffectView(effect: ObjectEffect.StickerEffect, visible: Boolean = false): ImageView {
        return ImageView(context).apply {
            id = View.generateViewId()
            setEffect(this, effect)
            layoutParams = createViewLayoutParams(effect)
            imageLoader?.loadSticker(
                this,
                effect.uri,
                effect.isHiRes,
                effect.coordinatesParams.width.roundToInt(),
                effect.coordinatesParams.height.roundToInt()
            )
            setCoordinates(this, effect.coordinatesParams)
            addGestureListener(this)
            isVisible = visible
        }
    }

    /**
     * Updates the text view of the given effect:
     * - If text is empty, the existing view is deleted.
     * - For an existing view bitmap, layout and coordinates are updated
     * - If there is no view for the effect, a text view is created with coordinates and draws text as bitmap.
     */
    private fun setTextEffect(effect: ObjectEffect.TextEffect) {
        val textView = children.firstOrNull { view ->
            getEffect(view) == effect
        } as? ImageView
        // An empty text deletes the view through deleteEffect, which also calls onDelete; with no
        // view for the effect nothing happens.
        if (effect.appearanceParams.text.isEmpty()) {
            // Only a view already on the board is deleted here; an empty text with no view is
            // simply ignored.
            textView?.also { deleteEffect(it) }
        } else if (textView != null) {
            textView.setImageBitmap(effect.bitmap)
            setEffect(textView, effect)
            textView.layoutParams = createViewLayoutParams(effect)
            setCoordinates(textView, effect.coordinatesParams)
        } else {
            val view = createTextEffectView(effect)
            addView(view)
        }
    }

    private fun createTextEffectView(effect: ObjectEffect.TextEffect, visible: Boolean = false): ImageView {
        return ImageView(context).apply {
            id = View.generateViewId()
            setEffect(this, effect)
            layoutParams = createViewLayoutParams(effect)
            setImageBitmap(effect.bitmap)
            setCoordinates(this, effect.coordinatesParams)
            addGestureListener(this)
            isVisible = visible
        }
    }

    /**
     * Creates and adds an image view for the given interaction effect if there is none yet.
     */
    private fun setInteractionEffect(effect: ObjectEffect.InteractionEffect) {
        // Existing interaction views are left as they are; only missing ones are created.
        val effectView = children.firstOrNull { view ->
            getEffect(view) == effect
        } as? ImageView

        if (effectView == null) {
            val view = createInteractionEffectView(effect)
            addView(view)
        }
    }

    private fun createInteractionEffectView(effect: ObjectEffect.InteractionEffect, visible: Boolean = false): ImageView {
        return ImageView(context).apply {
            id = View.generateViewId()
            setEffect(this, effect)
            layoutParams = createViewLayoutParams(effect)
            setImageBitmap(effect.bitmap)
            setCoordinates(this, effect.coordinatesParams)
            addGestureListener(this)
            isVisible = visible
        }
    }

    /**
     * Updates the selection state of the existing blur view of the given effect,
     * or creates and adds a new blur view if there is none.
     */
    private fun setBlurEffect(effect: ObjectEffect.BlurEffect) {
        val blurEffectView = children.firstOrNull { view ->
            getEffect(view) == effect
        }
        // A found child that is not a BlurEffectView falls through to creating a new blur view.
        if (blurEffectView != null && blurEffectView is BlurEffectView) {
            blurEffectView.isSelected = effect.selected
            setEffect(blurEffectView, effect)
        } else {
            val view = createBlurEffect(effect)
            addView(view)
        }
    }

    private fun createBlurEffect(effect: ObjectEffect.BlurEffect): BlurEffectView {
        val borderType = when (effect.type) {
            is ObjectEffect.BlurEffect.ShapeType.Circle -> BlurEffectView.BorderType.Circle
            is ObjectEffect.BlurEffect.ShapeType.Square -> BlurEffectView.BorderType.Square
        }
        // The view is styled through a themed context resolved from the blurEffectViewStyle
        // attribute, and sized from the effect's video-space size.
        return BlurEffectView(
            context = ContextThemeWrapper(context, context.getResIdFromAttr(R.attr.blurEffectViewStyle)),
            borderType = borderType,
            initialLayoutParams = createViewLayoutParams(effect)
        ).apply {
            id = View.generateViewId()
            setEffect(this, effect)
            // Scale and rotation are not applied because the blur view is sized through its layout
            // params and reports contentWidth and contentHeight instead.
            setCoordinates(this, effect.coordinatesParams, false, false)
            isVisible = false
            // Blur views take gestures through their own callback rather than addGestureListener,
            // so they never set currentViewInTouch and never show the delete button.
            actionCallback = BlurGestureCallback(this)
            isSelected = effect.selected
        }
    }

    /**
     * Converts detector events for one image child into view transforms and OnActionCallback
     * calls; one instance is created per child, so its flags describe only that child's current
     * gesture.
     */
    inner class GestureCallback(private val view: View) : ActionCallback {
        /**
         * True while the last move ended inside deleteBtnRect with no scale or rotation in
         * progress; onEnd then deletes instead of reporting coordinates.
         */
        private var isDeleteAction = false
        private var isScaleGestureInProgress = false
        private var isRotateGestureInProgress = false
        /**
         * Scale held before the object entered the delete area, restored when it leaves; null
         * while outside.
         */
        private var scaleBeforeDelete: Float? = null

        override fun onStart() {
            animateChangeBackgroundColor(true)
            currentViewInTouch = view
            getEffect(view)?.also { onActionCallback?.onStartAction(it) }
            // The delete button fades in only if no scale or rotation gesture is running.
            animateDeleteButton(isDeleteActionAllowed())
            isDeleteAction = false
            // bringToFront moves the dragged view above its siblings, and the delete image is
            // raised after it so the button stays on top.
            view.bringToFront()
            binding.editorBoardDeleteImage.bringToFront()
        }

        override fun onEnd() {
            animateChangeBackgroundColor(false)
            currentViewInTouch = null
            animateDeleteButton(false)
            // When the gesture ends on the delete area the view is removed and onDelete fires;
            // otherwise the final coordinates go to onEndAction, which is skipped when there is no
            // viewport.
            if (isDeleteAction) {
                deleteEffect(view)
            } else {
                val viewport = screenViewport ?: return
                getEffect(view)?.also {
                    onActionCallback?.onEndAction(it, calculateNewCoordinatesParams(viewport))
                }
            }
        }

        override fun onClick() {
            getEffect(view)?.also { onActionCallback?.onClick(it) }
        }

        /**
         * dx and dy are passed through the view's transformation matrix before being added to x
         * and y; x and y are checked against deleteBtnRect, which holds on-screen coordinates.
         */
        override fun onMove(dx: Float, dy: Float, x: Float, y: Float) {
            val translateVector = floatArrayOf(dx, dy)
            with(view) {
                matrix.mapVectors(translateVector)
                this.x += translateVector[0]
                this.y += translateVector[1]
                isDeleteAction = deleteButtonVisible && deleteBtnRect.contains(x.roundToInt(), y.roundToInt()) && isDeleteActionAllowed()
                // The real scale is captured only on entering the delete area. Example: at scale
                // 1.4 entering sets it to 0.5 and stores 1.4; leaving computes 1.4 first and only
                // then clears the stored value.
                if (isDeleteAction && scaleBeforeDelete == null) {
                    scaleBeforeDelete = scaleX
                }
                val newScale = if (isDeleteAction) SCALE_FACTOR_DELETE else scaleBeforeDelete ?: scaleX
                if (!isDeleteAction) {
                    scaleBeforeDelete = null
                }
                scaleX = newScale
                scaleY = newScale
            }
            with(binding.editorBoardDeleteImage) {
                // Multiplies the icon by the active color while over the delete area and by the
                // inactive color otherwise, the boolean choosing the array index.
                setColorFilter(deleteBtnColors[isDeleteAction.intValue()], PorterDuff.Mode.MULTIPLY)
            }
            // The effect's new coordinates are reported on every move, but only while a viewport
            // exists.
            val viewport = screenViewport ?: return
            getEffect(view)?.also { onActionCallback?.onMove(it, calculateNewCoordinatesParams(viewport)) }
        }

        /**
         * Text may shrink further than other effects but not grow as far. Example: a text at scale
         * 3.5 with factor 1.5 gives 5.25, clamped to 4.0; a sticker at 0.25 with factor 0.5 gives
         * 0.125, raised to 0.2.
         */
        override fun onScale(scaleFactor: Float) {
            val minScale: Float
            val maxScale: Float
            when (getEffect(view)) {
                is ObjectEffect.TextEffect -> {
                    minScale = 0.05f
                    maxScale = 4.0f
                }
                else -> {
                    minScale = 0.2f
                    maxScale = 10.0f
                }
            }
            val newScale = max(minScale, min(view.scaleX * scaleFactor, maxScale))
            view.scaleX = newScale
            view.scaleY = newScale
        }

        /**
         * Scale and rotate start and end hide or restore the delete button, because dropping onto
         * it is not allowed during those gestures.
         */
        override fun onScaleStart() {
            isScaleGestureInProgress = true
            animateDeleteButton(isDeleteActionAllowed())
        }

        override fun onScaleEnd() {
            isScaleGestureInProgress = false
            animateDeleteButton(isDeleteActionAllowed())
        }

        override fun onRotate(dAngle: Float) {
            view.rotation += dAngle
        }

        override fun onRotateStart() {
            isRotateGestureInProgress = true
            animateDeleteButton(isDeleteActionAllowed())
        }

        override fun onRotateEnd() {
            isRotateGestureInProgress = false
            animateDeleteButton(isDeleteActionAllowed())
        }

        private fun isDeleteActionAllowed() = !isScaleGestureInProgress && !isRotateGestureInProgress

        /**
         * Passes the unscaled view size together with scaleX and rotation, so width and height in
         * the result exclude the gesture scale.
         */
        private fun calculateNewCoordinatesParams(screenViewport: GlViewport): ObjectEffectCoordinatesParams {
            return with(view) {
                this@BoardView.calculateNewCoordinatesParams(screenViewport, width, height, x, y, scaleX, rotation)
            }
        }
    }

    /**
     * Converts a board-space position and size to video pixels with the factor video/viewport per
     * axis, plus an offset that maps the board's centre to the video's centre. Example: video 1920
     * wide, viewport 960, board 1000 wide gives offset 1920 - 1000*2 = -80, so x = 100 becomes
     * 100*2 - 40 = 160.
     */
    private fun calculateNewCoordinatesParams(
        screenViewport: GlViewport,
        newWidth: Int, newHeight: Int,
        x: Float, y: Float,
        scale: Float = 0.0f, rotation: Float = 0.0f
    ): ObjectEffectCoordinatesParams {
        val (videoWidth, videoHeight) = with(requireActionCallback.videoSize) { width.toFloat() to height.toFloat() }
        val (viewWidth, viewHeight) = with(screenViewport) { width.toFloat() to height.toFloat() }
        // width and height here are the board's own dimensions, not the child's.
        val widthOffset = videoWidth - width * videoWidth / viewWidth
        val heightOffset = videoHeight - height * videoHeight / viewHeight
        return ObjectEffectCoordinatesParams(
            x = x * videoWidth / viewWidth + widthOffset / 2,
            y = y * videoHeight / viewHeight + heightOffset / 2,
            width = newWidth * videoWidth / viewWidth,
            height = newHeight * videoHeight / viewHeight,
            scale = scale,
            rotation = rotation
        )
    }

    /**
     * Receives events from a BlurEffectView and forwards its geometry in video coordinates; unlike
     * GestureCallback it leaves currentViewInTouch and the delete button alone.
     */
    inner class BlurGestureCallback(private val view: BlurEffectView) : BlurEffectView.ActionCallback {

        /**
         * Each change is reported as a move so the callback sees the blur region live.
         */
        override fun onChange() {
            val viewport = screenViewport ?: return
            getEffect(view)?.also {
                onActionCallback?.onMove(it, calculateNewCoordinatesParams(viewport))
            }
        }

        override fun onClick() {
            getEffect(view)?.also { onActionCallback?.onClick(it) }
        }

        override fun onEnd() {
            animateChangeBackgroundColor(false)
            val viewport = screenViewport ?: return
            getEffect(view)?.also {
                onActionCallback?.onEndAction(it, calculateNewCoordinatesParams(viewport))
            }
        }

        override fun onStart() {
            animateChangeBackgroundColor(true)
            getEffect(view)?.also { onActionCallback?.onStartAction(it) }
        }

        /**
         * Uses the blur view's content size rather than its layout width and height when
         * converting to video pixels.
         */
        private fun calculateNewCoordinatesParams(screenViewport: GlViewport): ObjectEffectCoordinatesParams {
            return with(view) {
                this@BoardView.calculateNewCoordinatesParams(screenViewport, contentWidth, contentHeight, x, y, scaleX, rotation)
            }
        }
    }

    /**
     * Called whenever screenViewport changes: creates views for stored effects that have none and
     * re-sizes and re-positions the rest. It needs a viewport and a callback, since
     * createViewLayoutParams requires both.
     */
    private fun updateEffectsView() {
        objectEffects.forEach { effect ->
            val view = children.firstOrNull { view ->
                getEffect(view) == effect
            }

            if (view == null) {
                val newView = when (effect) {
                    is ObjectEffect.TextEffect -> createTextEffectView(effect)
                    is ObjectEffect.StickerEffect -> createStickerEffectView(effect)
                    is ObjectEffect.InteractionEffect -> createInteractionEffectView(effect)
                    is ObjectEffect.BlurEffect -> createBlurEffect(effect)
                }
                addView(newView)
            } else {
                // Image views get new layout params, while blur views resize through changeSize
                // and keep their own scale and rotation.
                when (view) {
                    is ImageView -> {
                        view.layoutParams = createViewLayoutParams(effect)
                        setCoordinates(view, effect.coordinatesParams)
                    }
                    is BlurEffectView -> {
                        view.changeSize(createViewLayoutParams(effect))
                        setCoordinates(view, effect.coordinatesParams, false, false)
                    }
                }
            }
        }
    }

    /**
     * Throws IllegalStateException when no callback is set; every coordinate conversion depends on
     * its videoSize.
     */
    private val requireActionCallback get() = onActionCallback ?: error("Callback must not be null")

    /**
     * The tag is still readable after removeView, so the effect can be reported once the view is
     * off the board; views without an effect are removed silently.
     */
    private fun deleteEffect(view: View) {
        removeView(view)
        val effect = getEffect(view) ?: return
        onActionCallback?.onDelete(effect)
    }

    /**
     * The range is inclusive at both ends: with start 1000 and duration 2000, positions 1000
     * through 3000 show the view.
     */
    fun setPosition(position: Long) {
        // Show only object views whose effect covers the given timeline position
        children
            .filter { it.id != binding.editorBoardDeleteImage.id }
            .mapNotNull { view -> getEffect(view)?.let { view to it } }
            .forEach { (view, effect) ->
                view.isVisible = position in effect.startOnTimelineMs..(effect.startOnTimelineMs + effect.effectDurationMs)
            }
    }

    /**
     * Set view as a data container filed with its corresponded object effect
     */
    private fun setEffect(view: View, value: ObjectEffect?) = view.setTag(R.id.tag_object_effect, value)

    /**
     * Retrieve from view its corresponded object effect
     */
    private fun getEffect(view: View): ObjectEffect? = view.getTag(R.id.tag_object_effect) as? ObjectEffect

    /**
     * Set view coordinates on the board according to view model coordinates
     */
    private fun setCoordinates(
        view: View,
        params: ObjectEffectCoordinatesParams,
        applyScale: Boolean = true,
        applyRotation: Boolean = true
    ) {
        // Does nothing without a viewport. This is the inverse of calculateNewCoordinatesParams:
        // the centre offset is subtracted, then video pixels are scaled to viewport pixels.
        val viewport = screenViewport ?: return
        val (videoWidth, videoHeight) = with(requireActionCallback.videoSize) { width.toFloat() to height.toFloat() }
        val (viewWidth, viewHeight) = with(viewport) { width.toFloat() to height.toFloat() }
        val widthOffset = videoWidth - width * videoWidth / viewWidth
        val heightOffset = videoHeight - height * videoHeight / viewHeight
        // Example: video 1920 wide, viewport 960, board 1000 wide gives an offset of -80, so
        // params.x = 160 becomes (160 + 40) / 1920 * 960 = 100.
        view.x = (params.x - widthOffset / 2) / videoWidth * viewWidth
        view.y = (params.y - heightOffset / 2) / videoHeight * viewHeight

        // Callers pass false for blur views so their own sizing isn't overridden.
        if (applyScale) {
            view.scaleX = params.scale
            view.scaleY = params.scale
        }

        if (applyRotation) {
            view.rotation = params.rotation
        }
    }

    /**
     * Creates [ViewGroup.LayoutParams] by scaling the effect size from video size to screen viewport size
     */
    private fun createViewLayoutParams(effect: ObjectEffect): ViewGroup.LayoutParams {
        // Requires a viewport and a callback; both axes are scaled separately. Example: width 480
        // on a 1920-wide video with a 960-wide viewport gives 240 px.
        val viewport = requireNotNull(screenViewport)
        val screenWidth = viewport.width
        val screenHeight = viewport.height
        val videoSize = requireActionCallback.videoSize
        val surfaceWidth = videoSize.width
        val surfaceHeight = videoSize.height

        return LayoutParams(
            (effect.coordinatesParams.width / surfaceWidth.toFloat() * screenWidth.toFloat()).roundToInt(),
            (effect.coordinatesParams.height / surfaceHeight.toFloat() * screenHeight.toFloat()).roundToInt()
        )
    }

    private fun animateDeleteButton(isVisible: Boolean) {
        // Skipped entirely when the delete button is turned off through attributes.
        if (!deleteButtonVisible) {
            return
        }
        // Cancelling the running set keeps a fade-out and a fade-in from competing over the same
        // alpha.
        deleteImageAnimatorSet?.cancel()
        val alpha = if (isVisible) {
            1.0f
        } else {
            0.0f
        }
        deleteImageAnimatorSet = binding.editorBoardDeleteImage.animateAlpha(alpha).animate(
            duration = 250L,
            onAnimationStart = {
                if (isVisible) {
                    // Made visible at the start so the fade-in can be seen; a fade-out hides the
                    // view only at the end, with isInvisible keeping its layout slot so the cached
                    // on-screen rect stays in place.
                    binding.editorBoardDeleteImage.isVisible = true
                }
            },
            onAnimationEnd = {
                if (!isVisible) {
                    binding.editorBoardDeleteImage.isInvisible = true
                }
            }
        )
    }

    /**
     * Starts from the current animated color, so reversing mid-fade continues from the shade on
     * screen instead of jumping; true selects the active color at index 1 and false the inactive
     * color at index 0.
     */
    private fun animateChangeBackgroundColor(isVisible: Boolean) {
        val startColorValue = backgroundColorAnimator.animatedValue as Int
        val endColorValue = backgroundColors[isVisible.intValue()]
        backgroundColorAnimator.also {
            it.cancel()
            it.setIntValues(startColorValue, endColorValue)
            it.start()
        }
    }

    companion object {
        /**
         * Scale shown while an object hovers over the delete button, no matter how large it was
         * before.
         */
        private const val SCALE_FACTOR_DELETE = 0.5f
    }
}
