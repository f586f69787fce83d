/*
 * Inflates the camera control layout into this ConstraintLayout and turns styled attributes into
 * off/on icon pairs. It then keeps each button's image, activation and visibility in step with
 * private flags. Callers push state in through setters and setCameraViewState, which applies the
 * OverlayViewsStates visibility set for the new state; on a return to Normal it also undoes what
 * the previous state started, such as panels, the timer countdown or the record-button animations.
 * User input leaves through OnActionCallback: the record button's touch listener turns presses,
 * releases and upward drags into recording, photo and zoom callbacks, and onInterceptTouchEvent
 * closes open panels on outside touches. Countdown and record-button visuals come from pluggable
 * animation providers, whose callbacks write flags such as isVideoRecording back into this view,
 * and setActionPerIntervalHandler must be called before the record button is touched.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.SystemClock
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.GravityCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.android.sdk.camera.CameraFacing
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.data.CameraRecordingAnimationProvider
import com.fenriro.sdk.cameraui.data.CameraTimerActionProvider
import com.fenriro.sdk.cameraui.data.CameraTimerAnimationProvider
import com.fenriro.sdk.cameraui.data.CameraTimerStateProvider
import com.fenriro.sdk.cameraui.data.CameraTimerUpdateProvider
import com.fenriro.sdk.cameraui.data.CameraZoomHandler
import com.fenriro.sdk.cameraui.data.TimerEntry
import com.fenriro.sdk.cameraui.databinding.LayoutBgEffectBinding
import com.fenriro.sdk.cameraui.databinding.ViewCameraConfigViewerBinding
import com.fenriro.sdk.cameraui.databinding.ViewCameraOverlayBinding
import com.fenriro.sdk.cameraui.domain.CheckableSimpleGalleryResource
import com.fenriro.sdk.cameraui.ext.setEnabledAlfa
import com.fenriro.sdk.cameraui.ui.CameraSpeed
import com.fenriro.sdk.cameraui.ui.CameraViewState
import com.fenriro.sdk.cameraui.ui.CameraViewState.ApplyingBeauty
import com.fenriro.sdk.cameraui.ui.CameraViewState.CapturingPhoto
import com.fenriro.sdk.cameraui.ui.CameraViewState.CapturingWithTimerPhoto
import com.fenriro.sdk.cameraui.ui.CameraViewState.Normal
import com.fenriro.sdk.cameraui.ui.CameraViewState.PipSettingsOpen
import com.fenriro.sdk.cameraui.ui.CameraViewState.RecordingVideo
import com.fenriro.sdk.cameraui.ui.CameraViewState.RecordingWithTimerVideo
import com.fenriro.sdk.cameraui.ui.CameraViewState.SpeedOptionsOpen
import com.fenriro.sdk.cameraui.ui.CameraViewState.TimerOpen
import com.fenriro.sdk.cameraui.ui.CameraViewState.ToggleColorEffects
import com.fenriro.sdk.cameraui.ui.CameraViewState.ToggleMasks
import com.fenriro.sdk.cameraui.ui.OverlayViewsStates
import com.fenriro.sdk.cameraui.ui.RecordMode
import com.fenriro.sdk.core.EffectConfigParser
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.ActionHandler
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.ext.getLocationRect
import com.fenriro.sdk.core.ext.intValue
import com.fenriro.sdk.core.ext.whenStateAtLeast
import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource
import com.fenriro.sdk.core.ui.AnimatorCallback
import com.fenriro.sdk.core.ui.CheckableArEffectsAdapter
import com.fenriro.sdk.core.ui.ext.animate
import com.fenriro.sdk.core.ui.ext.getIntFromOuterStyle
import com.fenriro.sdk.core.ui.ext.layoutInflater
import com.fenriro.sdk.core.ui.ext.getPermissionsForStorage
import com.fenriro.sdk.core.ui.ext.permissionsGranted
import com.fenriro.sdk.core.ui.ext.setVisibleOrGoneWithAlpha
import com.fenriro.sdk.core.ui.ext.shiftToBottomAnimator
import com.fenriro.sdk.core.ui.ext.shiftToTopAnimator
import com.fenriro.sdk.core.ui.widget.TitledImageView
import java.util.concurrent.TimeUnit

/**
 * Control view overlay with buttons for camera functions.
 */
class CameraOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
):ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * A release that comes at most this many milliseconds after the last ACTION_DOWN on the
         * record button counts as a tap in recognizePlayClick. A tap does not send a second video
         * click on release; a longer hold does.
         */
        private const val DURATION_TO_RECOGNIZE_CLICK = 800L
        /**
         * Marks that no ACTION_DOWN has been recorded yet; recognizePlayClick returns false while
         * playClickedAt holds it.
         */
        private const val NOT_TRACKED_CLICK_TIME = -1L

        /**
         * Rotation in degrees applied to the switch button's image by animateIconByFacing, so each
         * facing change turns the icon half a turn between these two angles.
         */
        private const val ROTATION_FACING_FRONT = -180f
        private const val ROTATION_FACING_BACK = 0f

        /**
         * Used by setExposureInfo as 1000 ms / 30 = 33 ms in integer arithmetic; any exposure of
         * at least that length is drawn in magenta.
         */
        private const val FRAME_PER_SECOND = 30

        /**
         * Length in milliseconds of the switch icon rotation started by animateIconByFacing.
         */
        private const val DURATION_CHANGE_FACING = 300L

        /**
         * Shown as the remaining-time text when no timeline formatter has been set.
         */
        private const val EMPTY_TEXT = ""
    }

    /**
     * Written only by allowedFlashlight from setCameraFacing, so it is true only for the back
     * camera; it gates both enableFlashlight and the flashlight button's visibility.
     */
    private var flashlightAllowed = false
    /**
     * Screen Y baseline for zoom drags: set to the record button's top on ACTION_DOWN, then moved
     * to the finger's raw Y after each zoom step, so every step measures only the distance since
     * the previous one.
     */
    private var prevY = 0f

    /**
     * Read by showEffects: the LUT intensity container appears only when this is true and the
     * submitted list counts as a LUT list.
     */
    var isLutIntensityEnabled = false

    /**
     * Last value given to setVideoRecordingProgress; onVideoRecordingFinished sets it back to 0.
     */
    private var videoRecordingProgress: Int = 0

    private var timerStateProvider: CameraTimerStateProvider? = null
    /**
     * Started, updated and finished by startTimerAnimatorListener while a countdown animation
     * runs.
     */
    private var timerUpdateProvider: CameraTimerUpdateProvider? = null
    private var timerActionProvider: CameraTimerActionProvider? = null

    /**
     * Inflated with this view as parent, so the layout's children sit directly under this
     * ConstraintLayout. Every later field that reads a nested binding depends on this initializer
     * running first.
     */
    val cameraOverlayBinding: ViewCameraOverlayBinding =
        ViewCameraOverlayBinding.inflate(LayoutInflater.from(context), this)

    /**
     * May be null; every outgoing event is then skipped, and the values it supplies (durations,
     * isNextAvailable) fall back to 0 or false.
     */
    var actionCallback: OnActionCallback? = null

    /**
     * Read on every ACTION_DOWN of the record button and on a long release while recording, so
     * touching the button before setActionPerIntervalHandler throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var actionHandler: ActionHandler

    private var isCameraFacingBack = false
    /**
     * Set by the RecordingVideo states and by the recording animation provider's start and end
     * callbacks, and cleared when returning to Normal. It decides whether releases and drags on
     * the record button act, and whether invalidateOverlayViews hides the interval button.
     */
    private var isVideoRecording = false
    /**
     * While true, onInterceptTouchEvent skips all panel handling and defers to the default
     * behavior.
     */
    private var isPhotoCapturing = false

    private var pipEnabled = false
    private var muteMicEnabled = false

    private var beautyEnabled = false
    /**
     * Read only inside invalidateFlashlight, so a change shows up the next time the facing or the
     * flashlight state is refreshed.
     */
    var supportsFlashlight = false
    private var flashlightEnabled = false
    private var maskApplied: Boolean = false
    private var colorEffectApplied: Boolean = false
    /**
     * Set by setTrackDeleteVisibility; invalidateOverlayViews uses it again so the music delete
     * button keeps following it across state changes.
     */
    private var trackApplied: Boolean = false

    /**
     * Each of these arrays is built as {off icon, on icon} in init and indexed with the matching
     * flag's intValue() by the invalidate methods.
     */
    private var maskResourcesArray: IntArray
    private var beautyResourcesArray: IntArray
    private var flashLightResourcesArray: IntArray
    private var pipResourcesArray: IntArray
    private var musicResourcesArray: IntArray
    private var switchResourcesArray: IntArray
    private var colorEffectResourcesArray: IntArray
    private var muteMicResourcesArray: IntArray

    private var removeLastPieceIconRes: Int = 0
    /**
     * Defaults to 0 rather than the fallback icon; it is passed to setImageBackgroundResource when
     * a gallery thumbnail is shown.
     */
    private var galleryBackgroundRes: Int = 0
    private var galleryEmptyRes: Int = 0
    /**
     * Corner radius in pixels for the gallery thumbnail; it is truncated to Int when loading, so
     * 12.7 becomes 12.
     */
    private var iconGalleryRadius = 0f
    /**
     * Read once from attributes in init and not reassigned in this class, so musicIconView keeps
     * returning the same button.
     */
    private var musicIconPosition: MusicIconPosition = MusicIconPosition.LEFT
    /**
     * When false, setTrackName stores the name and refreshes the icon but leaves the button's
     * description and subtitle untouched.
     */
    private var showTrackName: Boolean = false

    /**
     * Non-null means a track is chosen: invalidateMusicIcon then uses the "on" music icon and
     * activates the button. The value may hold "title - subtitle" when setTrackName merged them.
     */
    private var musicTrackName: String? = null
    var supportsAllRecordingMode = true
    var supportsMaxDurationSwitcher = true
    /**
     * Together with a non-empty duration list, decides whether the delete-last button shows in
     * invalidateStateBehaviour.
     */
    var supportsMultiRecords = false
    /**
     * Decides whether record-button touches lead to video or photo callbacks, and whether the
     * speed, microphone and interval controls may show.
     */
    private var recordMode: RecordMode = RecordMode.Video

    /**
     * Wall-clock time of the last ACTION_DOWN on the record button; recognizePlayClick measures
     * the release against it.
     */
    private var playClickedAt = NOT_TRACKED_CLICK_TIME

    /**
     * One adapter serves both the mask panel and the color effects panel; showEffects submits
     * whichever list is current.
     */
    internal val effectsAdapter = CheckableArEffectsAdapter(R.layout.item_camera_effect)

    private var imageLoader: ImageLoader? = null

    /**
     * Holds the state applied last. setCameraViewState reads it as the previous state for its
     * Normal teardown before replacing it at the very end.
     */
    private var cameraViewState: CameraViewState = CameraViewState.Normal()

    /**
     * Normal and "selected" speed icons per CameraSpeed; setRecordingSpeedIcon picks the selected
     * map while the speed picker is open.
     */
    private val speedRecordingResourcesMap = mutableMapOf<CameraSpeed, Int>()
    private val speedRecordingResourcesSelectedMap = mutableMapOf<CameraSpeed, Int>()
    private var speedOptionsShown = false
    /**
     * Background set on the first speed picker item only, applied right after the items are
     * inflated.
     */
    @DrawableRes
    private val speedFirstBackgroundRes: Int

    /**
     * Stays null until setRecordingSpeedIcon runs; showSpeedOptions reapplies it so the icon
     * switches between the normal and selected sets.
     */
    private var selectedCameraSpeed: CameraSpeed? = null
    var supportsSpeedRecording = true
    var supportsPip = false
    var supportsMuteMic = false
    var supportsSwitchFacing = true

    /**
     * Copy of the recorded chunk durations. Empty means nothing is recorded yet, which enables the
     * music controls, shows the gallery instead of Next, and lets the interval button show.
     */
    private val durationsList: MutableList<Long> = mutableListOf()

    /**
     * Formats the remaining-time label; durationFormatter is instead handed to the background
     * gallery adapter when that adapter is created.
     */
    private var timelineDurationFormatter: DurationFormatter? = null

    private var durationFormatter: DurationFormatter? = null

    var supportsExternalMusic = true

    /**
     * Public and replaceable; the default writes the formatted remaining time only while
     * supportRemainingTime is true.
     */
    var remainingTimeListener: (Long) -> Unit = { remainingTime ->
        if (supportRemainingTime) {
            onRemainingTimeUpdateBehaviour(remainingTime)
        }
    }

    private var animateCameraSwitch = true

    private var timerAnimationProvider: CameraTimerAnimationProvider? = null
    private var recordingAnimationProvider: CameraRecordingAnimationProvider? = null
    var supportsGallery = true
    /**
     * A single listener reused for every countdown. playTimerAnimation sets isForVideo before each
     * run, so the end handler either hands off to onFinishVideoCountdown (video) or moves the
     * record button to the countdown-capture photo state. Ending and cancelling both detach the
     * listener, hide the timer container and finish the update provider.
     */
    private val startTimerAnimatorListener = object : AnimatorCallback {
        var isForVideo: Boolean = true

        override fun onAnimationStart(animation: Animator) {
            timerUpdateProvider?.start()
        }

        override fun onAnimationEnd(animation: Animator) {
            // The timer animation provider is paused before the follow-up action, so its view does
            // not keep running while recording or capture begins.
            timerAnimationProvider?.pause()
            if(isForVideo) {
                actionCallback?.onFinishVideoCountdown()
            } else {
                recordingAnimationProvider?.setRecordingPhotoState(CameraRecordingAnimationProvider.PhotoState.CountdownCapture)
            }

            resetTimerAnimationState()
        }

        override fun onAnimationCancel(animation: Animator) {
            resetTimerAnimationState()
        }

        // Forwards every update reported by the timer animation to the update provider.
        override fun onAnimationUpdate(animation: Animator) {
            timerUpdateProvider?.update()
        }

        // Both start variants start the update provider, so it starts whichever variant the
        // animation invokes.
        override fun onAnimationStart(animation: Animator, reversed: Boolean) {
            timerUpdateProvider?.start()
        }

        private fun resetTimerAnimationState() {
            timerAnimationProvider?.setCallback(null)
            // INVISIBLE rather than GONE keeps the container's layout space for the next
            // countdown.
            cameraOverlayBinding.cameraOverlayTimerContainer.visibility = INVISIBLE
            timerUpdateProvider?.finish()
        }
    }

    /**
     * Scratch rectangle reused by every hit test in onInterceptTouchEvent instead of allocating
     * one per touch event.
     */
    private val utilRect = Rect()
    private val effectConfigParser = EffectConfigParser()

    /**
     * Attached to the beauty intensity seek bar only while the beauty panel is open
     * (showBeautyIntensity) and removed by hideBeautyIntensity. Each change sends the intensity
     * computed by EffectConfigParser and shows the raw progress as a percentage.
     */
    val beautySeekbarListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            val intensity = effectConfigParser.calculateIntensityValue(progress)
            actionCallback?.onBeautyIntensityChanged(intensity)
            cameraOverlayBinding.intensityValue.text = context.getString(R.string.number_percent, progress)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit

        override fun onStopTrackingTouch(seekBar: SeekBar?) = Unit
    }

    /**
     * Aliases of nested bindings; the background-effect and config-viewer methods work on whatever
     * these point to, so reassigning them redirects those methods.
     */
    var layoutBgEffectBinding: LayoutBgEffectBinding = cameraOverlayBinding.layoutBgEffect

    var viewCameraConfigViewerBinding: ViewCameraConfigViewerBinding = cameraOverlayBinding.viewCameraConfigViewer

    init {
        // Lets child views draw outside their own bounds instead of being clipped by them.
        setClipChildren(false)
        // The typed array is read for every icon and layout option below and recycled only after
        // the last read.
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.CameraOverlayView)
        // Fallback drawable used for every icon attribute that the style leaves unset.
        val icDefault = R.drawable.ic_default

        val iconMaskOn = attributes.getResourceId(R.styleable.CameraOverlayView_icon_mask_on, icDefault)
        val iconMaskOff = attributes.getResourceId(R.styleable.CameraOverlayView_icon_mask_off, icDefault)
        // Order is off, then on, matching index intValue() of maskApplied.
        maskResourcesArray = intArrayOf(iconMaskOff, iconMaskOn)
        // The description position comes from the theme's camera action button style and defaults
        // to NONE; alignIcons uses it to attach the icon containers to the side guidelines.
        val positionId = context.getIntFromOuterStyle(
            R.attr.cameraActionButtonStyle,
            R.attr.descriptionPosition,
            TitledImageView.DescriptionPosition.NONE.id
        )
        val macPosition = TitledImageView.DescriptionPosition.getFromId(positionId)
        alignIcons(macPosition)

        val iconBeautyOn = attributes.getResourceId(R.styleable.CameraOverlayView_icon_beauty_on, icDefault)
        val iconBeautyOff = attributes.getResourceId(R.styleable.CameraOverlayView_icon_beauty_off, icDefault)
        beautyResourcesArray = intArrayOf(iconBeautyOff, iconBeautyOn)

        val iconFlashlightOn = attributes.getResourceId(R.styleable.CameraOverlayView_icon_flashlight_on, icDefault)
        val iconFlashlightOff = attributes.getResourceId(R.styleable.CameraOverlayView_icon_flashlight_off, icDefault)
        flashLightResourcesArray = intArrayOf(iconFlashlightOff, iconFlashlightOn)

        val iconPipOn = attributes.getResourceId(R.styleable.CameraOverlayView_icon_pip_on, icDefault)
        val iconPipOff = attributes.getResourceId(R.styleable.CameraOverlayView_icon_pip_off, icDefault)
        pipResourcesArray = intArrayOf(iconPipOff, iconPipOn)

        val iconMusicOn = attributes.getResourceId(R.styleable.CameraOverlayView_icon_music_on, icDefault)
        val iconMusicOff = attributes.getResourceId(R.styleable.CameraOverlayView_icon_music_off, icDefault)
        musicResourcesArray = intArrayOf(iconMusicOff, iconMusicOn)

        val iconSwitchOn = attributes.getResourceId(R.styleable.CameraOverlayView_icon_camera_switch_on, icDefault)
        val iconSwitchOff = attributes.getResourceId(R.styleable.CameraOverlayView_icon_camera_switch_off, icDefault)
        switchResourcesArray = intArrayOf(iconSwitchOff, iconSwitchOn)

        val iconColorEffectOn = attributes.getResourceId(R.styleable.CameraOverlayView_icon_color_on, icDefault)
        val iconColorEffectOff = attributes.getResourceId(R.styleable.CameraOverlayView_icon_color_off, icDefault)
        colorEffectResourcesArray = intArrayOf(iconColorEffectOff, iconColorEffectOn)

        val iconMuteMicOn = attributes.getResourceId(R.styleable.CameraOverlayView_icon_mute_mic_on, icDefault)
        val iconMuteMicOff = attributes.getResourceId(R.styleable.CameraOverlayView_icon_mute_mic_off, icDefault)
        muteMicResourcesArray = intArrayOf(iconMuteMicOff, iconMuteMicOn)

        val speedHalfResId = attributes.getResourceId(R.styleable.CameraOverlayView_icon_recording_speed_x0_5, icDefault)
        val speedDefaultResId = attributes.getResourceId(R.styleable.CameraOverlayView_icon_recording_speed_x1, icDefault)
        val speedDoubleResId = attributes.getResourceId(R.styleable.CameraOverlayView_icon_recording_speed_x2, icDefault)
        val speedTripleResId = attributes.getResourceId(R.styleable.CameraOverlayView_icon_recording_speed_x3, icDefault)
        val speedSelectedHalfResId = attributes.getResourceId(R.styleable.CameraOverlayView_icon_recording_speed_x0_5_selected, icDefault)
        val speedSelectedDefaultResId = attributes.getResourceId(R.styleable.CameraOverlayView_icon_recording_speed_x1_selected, icDefault)
        val speedSelectedDoubleResId = attributes.getResourceId(R.styleable.CameraOverlayView_icon_recording_speed_x2_selected, icDefault)
        val speedSelectedTripleResId = attributes.getResourceId(R.styleable.CameraOverlayView_icon_recording_speed_x3_selected, icDefault)
        // Maps each speed to its icon; the keys must cover every speed that setRecordingSpeedIcon
        // may receive, or that call leaves the icon unchanged.
        speedRecordingResourcesMap[CameraSpeed.X05] = speedHalfResId
        speedRecordingResourcesMap[CameraSpeed.X1] = speedDefaultResId
        speedRecordingResourcesMap[CameraSpeed.X2] = speedDoubleResId
        speedRecordingResourcesMap[CameraSpeed.X3] = speedTripleResId
        speedRecordingResourcesSelectedMap[CameraSpeed.X05] = speedSelectedHalfResId
        speedRecordingResourcesSelectedMap[CameraSpeed.X1] = speedSelectedDefaultResId
        speedRecordingResourcesSelectedMap[CameraSpeed.X2] = speedSelectedDoubleResId
        speedRecordingResourcesSelectedMap[CameraSpeed.X3] = speedSelectedTripleResId

        // The timer and back icons are set straight on their views here, since nothing toggles
        // them later. The back icon is shared by the overlay close view and the config viewer
        // close view.
        val iconTimerResId = attributes.getResourceId(R.styleable.CameraOverlayView_icon_timer, icDefault)
        cameraOverlayBinding.cameraOverlayTimerBtn.setImageResource(iconTimerResId)
        val iconBackResId = attributes.getResourceId(R.styleable.CameraOverlayView_icon_back, icDefault)
        cameraOverlayBinding.cameraOverlayCloseView.setImageResource(iconBackResId)
        cameraOverlayBinding.viewCameraConfigViewer.cameraConfigViewerCloseView.setImageResource(iconBackResId)


        removeLastPieceIconRes = attributes.getResourceId(R.styleable.CameraOverlayView_icon_remove_last_piece, icDefault)
        cameraOverlayBinding.cameraOverlayDeleteLastBtn.setImageResource(removeLastPieceIconRes)

        galleryEmptyRes = attributes.getResourceId(R.styleable.CameraOverlayView_icon_empty_gallery, icDefault)

        // A missing gallery background attribute yields 0.
        galleryBackgroundRes = attributes.getResourceId(R.styleable.CameraOverlayView_icon_gallery_background, 0)
        iconGalleryRadius = attributes.getDimension(R.styleable.CameraOverlayView_icon_gallery_radius, 0f)

        // A gradient is made visible only when its attribute names a drawable; otherwise the view
        // keeps its visibility from the layout.
        attributes.getResourceId(R.styleable.CameraOverlayView_camera_gradient_top, 0).let {
            if (it != 0) {
                with(cameraOverlayBinding.cameraTopFadeGradient) {
                    setImageResource(it)
                    visibility = VISIBLE
                }
            }
        }

        attributes.getResourceId(R.styleable.CameraOverlayView_camera_gradient_bottom, 0).let {
            if (it != 0) {
                with(cameraOverlayBinding.cameraBottomFadeGradient) {
                    setImageResource(it)
                    visibility = VISIBLE
                }
            }
        }

        // An unknown position id falls back to LEFT in getPositionById.
        musicIconPosition = MusicIconPosition.getPositionById(
            attributes.getInt(
                R.styleable.CameraOverlayView_icon_music_screen_position,
                MusicIconPosition.LEFT.posId
            )
        )

        // Must run after musicIconPosition is read, because it hides whichever music button that
        // position does not use.
        switchMusicIcon()

        showTrackName = attributes.getBoolean(R.styleable.CameraOverlayView_icon_music_show_track_name, false)

        // With the attribute missing this passes 0, which removes any background from both panels.
        attributes.getResourceId(R.styleable.CameraOverlayView_camera_effects_list_background, 0).also {
            cameraOverlayBinding.cameraEffectsParentView.setBackgroundResource(it)
            cameraOverlayBinding.beautyIntensityParentView.setBackgroundResource(it)
        }

        attributes.getResourceId(R.styleable.CameraOverlayView_camera_speed_picker_background, 0).also {
            cameraOverlayBinding.cameraOverlaySpeedPickerParentView.setBackgroundResource(it)
        }

        animateCameraSwitch = attributes.getBoolean(R.styleable.CameraOverlayView_icon_camera_switch_animate, true)

        // A val assigned here, so it must be set before the speed picker items below read it.
        speedFirstBackgroundRes = attributes.getResourceId(R.styleable.CameraOverlayView_recording_speed_first_background, R.drawable.bg_rounded_speed_option)

        // No attribute may be read after this point.
        attributes.recycle()

        // The speed button starts with the normal x1 icon until setRecordingSpeedIcon chooses
        // another.
        speedRecordingResourcesMap[CameraSpeed.X1]?.let {
            cameraOverlayBinding.cameraOverlaySpeedBtn.setImageResource(it)
        }

        // Runs only after every icon array has been assigned, because each invalidate method
        // indexes one of them.
        invalidateState()

        // One TextView per CameraSpeed value, in enum order. Each view's tag holds its speed, so
        // the picker callback and setSpeed (setSelectedByTag) can map views back to speeds.
        val speedPickerElements = CameraSpeed.values().map {
            val timeView = context.layoutInflater.inflate(R.layout.item_speed_picker, cameraOverlayBinding.cameraOverlaySpeedPickerView, false) as TextView
            timeView.tag = it
            timeView.setText(it.textRes)

            timeView
        }.toMutableList().also {
            it.first().setBackgroundResource(speedFirstBackgroundRes)
        }

        cameraOverlayBinding.cameraOverlaySpeedPickerView.apply {
            setItems(speedPickerElements)
            // Picker selections are forwarded as the speed stored in the selected view's tag.
            changeCallback = object : ItemPickerView.ActionCallback {
                override fun onSelectionChanged(view: View) {
                    actionCallback?.onSpeedChanged(view.tag as CameraSpeed)
                }
            }
        }

        with(cameraOverlayBinding.cameraEffectsRv) {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = effectsAdapter
            // Without an item animator, list updates change items in place with no default change
            // animations.
            itemAnimator = null
        }

        // The LUT slider stays attached for the view's lifetime and reports progress divided by
        // max: with max 100, progress 50 sends 0.5 and progress 100 sends 1.0. The label shows the
        // raw progress.
        cameraOverlayBinding.lutIntensitySeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                actionCallback?.onLutIntensityChanged(progress.toFloat() / cameraOverlayBinding.lutIntensitySeekBar.max)
                cameraOverlayBinding.lutIntensityValue.text = progress.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}

        })

    }

    fun getCameraViewState(): CameraViewState = cameraViewState

    fun getRecordMode(): RecordMode = recordMode

    fun getVideoRecordingProgress(): Int = videoRecordingProgress

    /**
     * Must be called before any touch reaches the record button, because the touch handler reads
     * actionHandler on ACTION_DOWN.
     */
    fun setActionPerIntervalHandler(actionHandler: ActionHandler) {
        this.actionHandler = actionHandler
    }

    fun setDurationFormatter(durationFormatter: DurationFormatter) {
        this.durationFormatter = durationFormatter
    }

    fun setTimeLineDurationFormatter(durationFormatter: DurationFormatter) {
        timelineDurationFormatter = durationFormatter
    }

    fun setTimerActionProvider(timerActionProvider: CameraTimerActionProvider) {
        this.timerActionProvider = timerActionProvider
    }

    fun setTimerStateProvider(timerStateProvider: CameraTimerStateProvider) {
        this.timerStateProvider = timerStateProvider
    }

    fun setTimerUpdateProvider(timerUpdateProvider: CameraTimerUpdateProvider) {
        this.timerUpdateProvider = timerUpdateProvider
    }

    fun setCameraInfoText(info: String) {
        viewCameraConfigViewerBinding.cameraConfigViewerText.setText(info)
    }

    /**
     * Writes a fixed "Camera fps: " prefix followed by the value; the label is shown only when the
     * state's debug flag is on.
     */
    fun setCameraFps(fps: Int) {
        cameraOverlayBinding.cameraOverlayCameraFpsView.text = "Camera fps: $fps"
    }

    fun setRenderFps(fps: Int) {
        cameraOverlayBinding.cameraOverlayRenderFpsView.text = "Render fps: $fps"
    }

    fun setCheckedEffectActionCallback(callback: CheckableArEffectsAdapter.ActionCallback) {
        effectsAdapter.actionCallback = callback
    }

    fun setImageLoader(imageLoader: ImageLoader) {
        this.imageLoader = imageLoader
        effectsAdapter.imageLoader = imageLoader
    }

    /**
     * Selects the picker item whose tag equals the speed.
     */
    fun setSpeed(speed: CameraSpeed) {
        cameraOverlayBinding.cameraOverlaySpeedPickerView.setSelectedByTag(speed)
    }

    /**
     * Keeps the value for getVideoRecordingProgress and forwards it as Long to the timeline view.
     */
    fun setVideoRecordingProgress(progress: Int) {
        videoRecordingProgress = progress
        cameraOverlayBinding.cameraOverlayTimeLineRecorderView.setRecordingProgress(progress.toLong())
    }

    fun setColorEffectApplied(applied: Boolean) {
        colorEffectApplied = applied
        invalidateColorEffectBtn()
    }

    fun setMaskApplied(applied: Boolean) {
        maskApplied = applied
        invalidateMaskEffectBtn()
    }

    /**
     * While the flashlight is not allowed (front camera), the call is dropped and
     * flashlightEnabled keeps its earlier value.
     */
    fun enableFlashlight(enable: Boolean) {

        if (!flashlightAllowed) {
            return
        }

        flashlightEnabled = enable
        invalidateFlashlight()
    }

    fun enableBeautification(enable: Boolean) {
        beautyEnabled = enable
        invalidateBeautificationView()
    }

    fun enableExposure(enable: Boolean) {
        cameraOverlayBinding.cameraGesturesView.isExposureGestureEnabled = enable
    }

    fun setTimeLineMode(timeLineMode: TimeLineRecorderView.TimeLineMode) {
        cameraOverlayBinding.cameraOverlayTimeLineRecorderView.setTimeLineMode(timeLineMode)
    }

    /**
     * Replaces the stored durations, then refreshes the views that depend on whether any exist.
     * For example, [1200] dims the music controls and shows Next instead of the gallery, while []
     * does the reverse.
     */
    fun setVideoDurations(durationList: List<Long>) {
        durationsList.clear()
        durationsList.addAll(durationList)
        invalidateStateBehaviour()
        setMusicEnabled(isDurationListEmpty())
    }

    fun clearEffects() {
        effectsAdapter.clear()
    }

    fun deleteLast() {
        cameraOverlayBinding.cameraOverlayTimeLineRecorderView.deleteLast()
    }

    fun markDeletableEntry() {
        cameraOverlayBinding.cameraOverlayTimeLineRecorderView.markDeletableEntry()
    }

    fun resetDeletableEntry() {
        cameraOverlayBinding.cameraOverlayTimeLineRecorderView.resetDeletableEntry()
    }

    fun deleteVideoRecordedEntries() {
        cameraOverlayBinding.cameraOverlayTimeLineRecorderView.clear()
    }

    fun startRecordingAnimation() {
        // The timeline is started with the duration still available, or 0 when no callback is set;
        // then the record button plays its resume animation.
        cameraOverlayBinding.cameraOverlayTimeLineRecorderView.start(actionCallback?.availableDurationMs ?: 0)
        recordingAnimationProvider?.animateResumeRecording()
    }

    /**
     * When showTrackName is on and both title and subtitle are given but the music button has no
     * subtitle slot, the two are merged into the description and the subtitle is cleared. For
     * example, "Song" and "Artist" give "Song - Artist", while "Song" with an empty subtitle stays
     * "Song". A null title shows the default music label.
     */
    fun setTrackName(trackName: String?, subtitle: String?) {
        var subtitleCopy = subtitle
        musicTrackName = trackName


        if (showTrackName) {
            if (trackName != null && subtitle != null) {
                // Start gravity is applied only when both title and subtitle are given.
                musicIconView.setDescriptionGravity(Gravity.START)
                if (!musicIconView.subtitleAvailable) {
                    musicTrackName = trackName

                    if (subtitleCopy?.isNotEmpty() == true) {
                        musicTrackName = "$musicTrackName - $subtitleCopy"
                    }

                    subtitleCopy = ""
                }
            }

            musicIconView.setDescription(musicTrackName ?: context.getString(R.string.control_description_music))
            musicIconView.setSubtitle(subtitleCopy ?: "")
        }

        // Runs whether or not showTrackName is set, so the icon and enabled state follow
        // musicTrackName in every case.
        invalidateMusicIcon()
    }

    /**
     * Replaces whatever is in the record button container with the provider's view. The touch
     * listener returns false, so the view still gets its own touch handling after this class
     * reacts. The provider's callbacks keep isVideoRecording in step with its animation and ask
     * for the photo once the picture animation ends.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setRecordingAnimationProvider(animationProvider: CameraRecordingAnimationProvider) {
        recordingAnimationProvider = animationProvider
        animationProvider.provideView(context).also {
            it.setOnTouchListener { view, motionEvent ->
                handlePlayButtonTouchEvent(view, motionEvent)
                false
            }
            cameraOverlayBinding.cameraOverlayRecordButtonContainer.removeAllViews()
            cameraOverlayBinding.cameraOverlayRecordButtonContainer.addView(it)
        }

        animationProvider.setOnStartRecordingAnimationCallback { isVideoRecording = true }
        animationProvider.setOnEndRecordingAnimationCallback {
            isVideoRecording = false
            animationProvider.setRecordingVideoState(CameraRecordingAnimationProvider.VideoState.Idle)
        }
        animationProvider.setOnEndTakenPictureAnimationCallback { actionCallback?.onTakePhoto() }
    }

    /**
     * Adds the provider's view to the timer container; playTimerAnimation makes the container
     * visible and runs the countdown.
     */
    fun setTimerAnimationProvider(animationProvider: CameraTimerAnimationProvider) {
        timerAnimationProvider = animationProvider
        animationProvider.provideView(context).also {
            cameraOverlayBinding.cameraOverlayTimerContainer.addView(it)
        }
    }

    /**
     * With the mask, color or beauty panel open, touches on the switch or flashlight buttons pass
     * through, checked in screen coordinates. A touch outside the open panel's hit rect clicks the
     * close view and is consumed; returning true takes the rest of that gesture away from the
     * children. With speed options open, a touch outside the picker closes it the same way.
     */
    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        if (isPhotoCapturing) {
            return super.onInterceptTouchEvent(event)
        }
        if (event != null) {
            val state = cameraViewState
            if (state is ToggleColorEffects || state is ToggleMasks || state is ApplyingBeauty) {
                // Camera switch and flashlight stay usable while a panel is open
                cameraOverlayBinding.cameraOverlaySwitchBtn.getGlobalVisibleRect(utilRect)
                if (utilRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    return super.onInterceptTouchEvent(event)
                }
                cameraOverlayBinding.cameraOverlayFlashlightBtn.getGlobalVisibleRect(utilRect)
                if (utilRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    return super.onInterceptTouchEvent(event)
                }
                // A touch outside the open panel closes it
                val panel = if (cameraViewState is ApplyingBeauty) {
                    cameraOverlayBinding.beautyIntensityParentView
                } else {
                    cameraOverlayBinding.cameraEffectsParentView
                }
                panel.getHitRect(utilRect)
                // The hit rect is in the panel's parent coordinates, so it is compared with
                // event.x and event.y rather than the raw screen coordinates used above.
                if (!utilRect.contains(event.x.toInt(), event.y.toInt())) {
                    cameraOverlayBinding.cameraOverlayCloseView.performClick()
                    return true
                }
                return super.onInterceptTouchEvent(event)
            }
        }
        if (event != null && cameraViewState is SpeedOptionsOpen) {
            cameraOverlayBinding.cameraOverlaySpeedPickerParentView.getGlobalVisibleRect(utilRect)
            if (!utilRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                cameraOverlayBinding.cameraOverlayCloseView.performClick()
                return true
            }
        }
        return super.onInterceptTouchEvent(event)
    }

    /**
     * ACTION_DOWN stamps the press time and, once the action handler's interval has passed, sends
     * a video click in video mode; it also stores the button top as the drag baseline. ACTION_UP
     * sends a photo click in photo mode. In video mode it sends a second, interval-checked video
     * click only for a release after more than 800 ms: down at 10000 and up at 11500 stops the
     * recording, while up at 10500 does not.
     */
    private fun handlePlayButtonTouchEvent(view: View, motionEvent: MotionEvent) {
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                playClickedAt = System.currentTimeMillis()
                if (actionHandler.isLastTimeClickGreaterInterval()) {
                    actionHandler.lastTimeClicked = SystemClock.elapsedRealtime()
                    if (recordMode == RecordMode.Video) {
                        actionCallback?.onVideoRecordingClick()
                    }
                }
                // Dragging starts from the button's top edge, so the first zoom step measures from
                // there.
                prevY = view.getLocationRect().top.toFloat()
            }
            MotionEvent.ACTION_UP -> {
                if (recordMode == RecordMode.Photo) {
                    actionCallback?.onPhotoCapturingClick()
                } else if (isVideoRecording && !recognizePlayClick()) {
                    if (actionHandler.isLastTimeClickGreaterInterval()) {
                        actionHandler.lastTimeClicked = SystemClock.elapsedRealtime()
                        actionCallback?.onVideoRecordingClick()
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // Zooming needs an active recording and more than one batched history sample in
                // the move event, and the finger must be above the button's top.
                if (isVideoRecording && motionEvent.historySize > 1) {
                    val buttonVizRect = view.getLocationRect()
                    if (motionEvent.rawY.toInt() < buttonVizRect.top) {
                        // Positive when the finger moves up. For example, with the button top at
                        // 1800 and the finger at 1700, dY is 100; the next move to 1650 gives 50.
                        val dY = (prevY - motionEvent.rawY)

                        CameraZoomHandler.calculateZoom(dY) { zoom ->
                            actionCallback?.onZoomChangedCallback(zoom)
                        }

                        prevY = motionEvent.rawY
                    }
                }
            }
        }
    }

    /**
     * True only for a release within DURATION_TO_RECOGNIZE_CLICK of a recorded press; false before
     * any press.
     */
    private fun recognizePlayClick(): Boolean {
        return playClickedAt != NOT_TRACKED_CLICK_TIME && (System.currentTimeMillis() - playClickedAt) <= DURATION_TO_RECOGNIZE_CLICK
    }

    fun addRecordedDuration(duration: Long) {
        // The minimum chunk length comes from the callback, or 0 without one.
        cameraOverlayBinding.cameraOverlayTimeLineRecorderView.addDuration(
            duration,
            actionCallback?.minChunkDurationMs ?: 0
        )
    }

    /**
     * The recording stopped at the longest the timeline takes, so the running entry is drawn full.
     */
    fun onRecordingLengthLimitReached() {
        cameraOverlayBinding.cameraOverlayTimeLineRecorderView.stop(Long.MAX_VALUE)
    }

    /**
     * Resets the progress and corrects the timeline's last entry using the last new duration, or 0
     * for an empty list.
     */
    fun onVideoRecordingFinished(newDurations: List<Long>) {
        setVideoRecordingProgress(0)
        cameraOverlayBinding.cameraOverlayTimeLineRecorderView.adjustRecordedTime(newDurations.lastOrNull() ?: 0)
    }

    fun setCameraFacing(newFacing: CameraFacing) {
        // Any facing other than BACK counts as front here and disallows the flashlight.
        isCameraFacingBack = newFacing == CameraFacing.BACK
        allowedFlashlight(isCameraFacingBack)

        if (animateCameraSwitch) {
            animateIconByFacing(newFacing)
        }
        cameraOverlayBinding.cameraOverlaySwitchBtn.contentDescription =
            context.getString(if (isCameraFacingBack) R.string.camera_mode_back else R.string.camera_mode_front)
        // Chooses the switch icon by index intValue() of isCameraFacingBack, so the "on" icon is
        // the back camera.
        invalidateCameraFacingSwitcher()
    }

    internal fun setCameraGestureCallback(gestureCallback: CameraGesturesView.CameraGestureCallback) {
        cameraOverlayBinding.cameraGesturesView.cameraGestureCallback = gestureCallback
    }

    /**
     * The label reads like "Iso=100  40ms". An exposure of 40 ms is at least 33 ms and turns
     * magenta, while 20 ms stays yellow.
     */
    fun setExposureInfo(iso: Int, exposureMs: Int) {
        cameraOverlayBinding.cameraOverlayExposureInfo.text = "Iso=$iso" + "  $exposureMs" + "ms"

        @ColorInt val color = if (exposureMs >= TimeUnit.SECONDS.toMillis(1) / FRAME_PER_SECOND) {
            Color.MAGENTA
        } else {
            Color.YELLOW
        }

        cameraOverlayBinding.cameraOverlayExposureInfo.setTextColor(color)
    }

    /**
     * The list counts as a LUT list when its first effect's typeId is 1000; an empty list never
     * does. After the adapter applies the list and the lifecycle is at least CREATED, a LUT list
     * resets the slider and the list scrolls to the checked effect.
     */
    fun showEffects(newEffects: List<CheckableArEffect>, isCurrentExist: Boolean) {
        val isLutEffect = newEffects.firstOrNull()?.arEffect?.typeId == 1000

        cameraOverlayBinding.lutIntensityContainer.isVisible = isLutEffect && isLutIntensityEnabled

        effectsAdapter.submitList(newEffects) {
            whenStateAtLeast(Lifecycle.State.CREATED) {
                if (isLutEffect) {
                    enableLutProgress(isCurrentExist)
                }
                scrollToEffect(newEffects, isCurrentExist)
            }
        }
    }

    /**
     * Enabled sets progress to half of max (50 of 100) and disabled to max. Setting progress runs
     * the LUT seek bar listener whenever the value changes, so the callback also receives 0.5 or
     * 1.0.
     */
    internal fun enableLutProgress(isEnable: Boolean) {
        cameraOverlayBinding.lutIntensityValue.isEnabled = isEnable
        cameraOverlayBinding.lutIntensitySeekBar.isEnabled = isEnable

        cameraOverlayBinding.lutIntensitySeekBar.progress =
            if (isEnable) cameraOverlayBinding.lutIntensitySeekBar.max / 2 else cameraOverlayBinding.lutIntensitySeekBar.max
    }

    /**
     * Finds the index of the first checked effect, or -1 when none is checked. A checked item at
     * index 0 is scrolled to only when isCurrentExist is true.
     */
    internal fun scrollToEffect(newEffects: List<CheckableArEffect>, isCurrentExist: Boolean) {
        val position = newEffects.firstOrNull { it.checked }?.let { newEffects.indexOf(it) } ?: -1
        if (position > 0 || isCurrentExist) {
            cameraOverlayBinding.cameraEffectsRv.scrollToPosition(position)
        }
    }

    /**
     * Disallowing keeps the microphone button visible but unclickable and dims it to 30 percent
     * alpha.
     */
    fun allowMicInteraction(allow: Boolean) {
        cameraOverlayBinding.cameraOverlayMuteMicBtn.isClickable = allow
        cameraOverlayBinding.cameraOverlayMuteMicBtn.alpha = if (allow) 1f else 0.3f
    }

    fun getEffectTypeId(): Int? = effectsAdapter.getTypeId()

    /**
     * Refreshes the controls that depend on the mode and resets the record button to the idle
     * state of the new mode.
     */
    fun setRecordMode(value: RecordMode) {
        recordMode = value
        invalidateSpeedView()
        invalidateMicrophoneView()
        invalidateIntervalButton()
        invalidateRecordButton()
    }

    /**
     * Reads speedOptionsShown to choose between the normal and selected icon maps; the button is
     * activated for any speed other than DEFAULT.
     */
    fun setRecordingSpeedIcon(speed: CameraSpeed) {
        selectedCameraSpeed = speed
        val resources = if(speedOptionsShown) {
            speedRecordingResourcesSelectedMap
        } else {
            speedRecordingResourcesMap
        }

        resources[speed]?.also {
            cameraOverlayBinding.cameraOverlaySpeedBtn.setImageResource(it)
            cameraOverlayBinding.cameraOverlaySpeedBtn.isActivated = speed != CameraSpeed.DEFAULT
        }
    }

    /**
     * Unlike invalidateMicrophoneView, this does not change the button's visibility.
     */
    fun setMuteMicEnabled(enabled: Boolean) {
        muteMicEnabled = enabled
        cameraOverlayBinding.cameraOverlayMuteMicBtn.setImageResource(muteMicResourcesArray[enabled.intValue()])
        cameraOverlayBinding.cameraOverlayMuteMicBtn.isActivated = enabled
    }

    /**
     * Most states apply their OverlayViewsStates and open their panel or start their animation.
     * SpeedOptionsOpen only opens the picker and leaves visibility as it was. Normal also undoes
     * whatever the previous state started, which is why cameraViewState is replaced only at the
     * end.
     */
    fun setCameraViewState(newState: CameraViewState) {
        when (newState) {
            is ApplyingBeauty -> {
                invalidateOverlayViews(newState.states)
                showBeautyIntensity()
            }
            is ToggleMasks -> {
                invalidateOverlayViews(newState.states)
                cameraOverlayBinding.cameraEffectsLabel.setText(R.string.label_camera_effects_mask)
                showEffects()
            }
            is ToggleColorEffects -> {
                invalidateOverlayViews(newState.states)
                cameraOverlayBinding.cameraEffectsLabel.setText(R.string.label_camera_effects_luts)
                showEffects()
            }
            is PipSettingsOpen -> {
                invalidateOverlayViews(newState.states)
            }
            is SpeedOptionsOpen -> {
                showSpeedOptions(true)
            }
            is TimerOpen -> {
                invalidateOverlayViews(newState.states)
            }
            is RecordingVideo -> {
                // The start animation is requested only when the provider's start callback has not
                // already set isVideoRecording; onStartRecording is sent every time.
                if(!isVideoRecording) {
                    isVideoRecording = true
                    recordingAnimationProvider?.setRecordingVideoState(CameraRecordingAnimationProvider.VideoState.StartRecord(
                            actionCallback?.maxDurationMs ?: 0,
                            actionCallback?.availableDurationMs ?: 0
                    ))
                }
                actionCallback?.onStartRecording()
                invalidateOverlayViews(newState.states)
            }
            is RecordingWithTimerVideo -> {
                // The record button enters its recording state at once, while the countdown runs;
                // the countdown's end sends onFinishVideoCountdown.
                isVideoRecording = true
                recordingAnimationProvider?.setRecordingVideoState(CameraRecordingAnimationProvider.VideoState.StartRecord(
                        actionCallback?.maxDurationMs ?: 0,
                        actionCallback?.availableDurationMs ?: 0
                ))
                playTimerAnimation(true, newState.timerEntry)
                invalidateOverlayViews(newState.states)
            }
            is CapturingPhoto -> {
                isPhotoCapturing = true
                recordingAnimationProvider?.setRecordingPhotoState(CameraRecordingAnimationProvider.PhotoState.Capture)
                invalidateOverlayViews(newState.states)
            }
            is CapturingWithTimerPhoto -> {
                isPhotoCapturing = true
                recordingAnimationProvider?.setRecordingPhotoState(CameraRecordingAnimationProvider.PhotoState.Countdown)
                playTimerAnimation(false, newState.timerEntry)
                invalidateOverlayViews(newState.states)
            }
            is Normal -> {
                invalidateOverlayViews(newState.states)
                // Teardown happens only on the way back to Normal; moving from one non-Normal
                // state to another leaves the earlier state's panels as they were.
                when (cameraViewState) {
                    is ApplyingBeauty -> {
                        hideBeautyIntensity()
                    }
                    is ToggleMasks,
                    is ToggleColorEffects -> {
                        hideEffects()
                    }
                    is SpeedOptionsOpen -> {
                        showSpeedOptions(false)
                    }
                    is CapturingPhoto -> {
                        isPhotoCapturing = false
                        recordingAnimationProvider?.setRecordingPhotoState(CameraRecordingAnimationProvider.PhotoState.Idle)
                    }
                    is CapturingWithTimerPhoto -> {
                        // Cancelling first lets the countdown listener hide the timer container;
                        // the record button then leaves the countdown before returning to idle.
                        cancelTimerAnimation()
                        isPhotoCapturing = false
                        recordingAnimationProvider?.setRecordingPhotoState(CameraRecordingAnimationProvider.PhotoState.StopCountdown)
                        recordingAnimationProvider?.setRecordingPhotoState(CameraRecordingAnimationProvider.PhotoState.Idle)
                    }
                    is RecordingVideo -> {
                        isVideoRecording = false
                        recordingAnimationProvider?.setRecordingVideoState(CameraRecordingAnimationProvider.VideoState.StopRecord)
                    }
                    is RecordingWithTimerVideo -> {
                        cancelTimerAnimation()
                        isVideoRecording = false
                        recordingAnimationProvider?.setRecordingVideoState(CameraRecordingAnimationProvider.VideoState.StopRecord)
                        // invalidateOverlayViews above ran while isVideoRecording was still true
                        // and hid the interval button, so it is refreshed again now that recording
                        // is cleared.
                        invalidateIntervalButton()
                    }
                    else -> Unit
                }
            }
        }
        // Stored last, so the Normal branch above still sees the previous state.
        cameraViewState = newState
    }

    /**
     * An empty list shows the empty text instead of the gallery, and the loading indicator is
     * hidden either way. Once the list is applied, the first checked thumbnail is scrolled into
     * view.
     */
    fun setBackgroundMaskThumbs(thumbs: List<CheckableSimpleGalleryResource>) {
        with(layoutBgEffectBinding) {
            bgEffectGalleryListView.isVisible = thumbs.isNotEmpty()
            bgEffectEmptyTextView.isVisible = thumbs.isEmpty()
            bgEffectTrobber.visibility = View.GONE

            getBgEffectsAdapter().submitList(thumbs) {
                whenStateAtLeast(Lifecycle.State.CREATED) {
                    // Bring the checked background into view once the list is applied
                    val checkedPosition = thumbs.indexOfFirst { it.checked }
                    if (checkedPosition >= 0) {
                        bgEffectGalleryListView.scrollToPosition(checkedPosition)
                    }
                }
            }
        }
    }

    /**
     * Without storage permission, only the permission button and its hint are shown.
     */
    fun setupBackgroundMaskContainer(hasPermission: Boolean) {
        if (hasPermission) {
            setupWithContent()
        } else {
            setupWithPermissionBtn()
        }
    }

    /**
     * Attaches the background adapter, reusing the one already on the list, then asks the callback
     * for resources, which are expected back through setBackgroundMaskThumbs. The loading
     * indicator stays visible until then.
     */
    private fun setupWithContent() {
        with(layoutBgEffectBinding) {
            bgEffectGalleryPermissionBtn.visibility = View.GONE
            bgEffectHintView.text = context.getString(R.string.background_effect_list_hint)
            bgEffectOpenGalleryBtn.visibility = View.VISIBLE
            bgEffectTrobber.visibility = View.VISIBLE

            bgEffectGalleryListView.apply {
                layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                adapter = getBgEffectsAdapter()
                itemAnimator = null
            }
        }

        actionCallback?.onRequestResourcesForBackground()
    }

    /**
     * Storage permissions are checked each time the container is shown, so a permission granted in
     * the meantime switches it to the content layout.
     */
    fun toggleBackgroundSeparationUI(show: Boolean) {
        layoutBgEffectBinding.cameraOverlayEffectBgContainer.isVisible = show
        if (show) {
            setupBackgroundMaskContainer(context.permissionsGranted(getPermissionsForStorage()))
        }
    }

    private fun setupWithPermissionBtn() {
        with(layoutBgEffectBinding) {
            bgEffectGalleryPermissionBtn.visibility = View.VISIBLE
            bgEffectGalleryListView.visibility = View.GONE
            bgEffectEmptyTextView.visibility = View.GONE
            bgEffectOpenGalleryBtn.visibility = View.GONE
            bgEffectTrobber.visibility = View.GONE
            bgEffectHintView.text = context.getString(R.string.background_effect_list_permission)
        }
    }

    /**
     * isForVideo is set before the listener is registered, so the end handler branches for the
     * countdown that is now starting.
     */
    private fun playTimerAnimation(isForVideo: Boolean, timer: TimerEntry) {
        cameraOverlayBinding.cameraOverlayTimerContainer.visibility = VISIBLE
        startTimerAnimatorListener.isForVideo = isForVideo
        timerAnimationProvider?.apply {
            setCallback(startTimerAnimatorListener)
            animate(timer)
        }
    }

    /**
     * Cancelling runs the listener's cancel handler, which hides the container and finishes the
     * update provider.
     */
    private fun cancelTimerAnimation() {
        timerAnimationProvider?.cancel()
    }

    private fun invalidateMaskEffectBtn() {
        cameraOverlayBinding.cameraOverlayMasksBtn.setImageResource(maskResourcesArray[maskApplied.intValue()])
        cameraOverlayBinding.cameraOverlayMasksBtn.isActivated = maskApplied
    }

    /**
     * Visible only for the back camera when the device flag supportsFlashlight is also set.
     */
    private fun invalidateFlashlight() {
        cameraOverlayBinding.cameraOverlayFlashlightBtn.setImageResource(flashLightResourcesArray[flashlightEnabled.intValue()])
        cameraOverlayBinding.cameraOverlayFlashlightBtn.isActivated = flashlightEnabled
        cameraOverlayBinding.cameraOverlayFlashlightBtn.isVisible = flashlightAllowed && supportsFlashlight
    }

    private fun invalidateBeautificationView() {
        cameraOverlayBinding.cameraOverlayBeautyBtn.setImageResource(beautyResourcesArray[beautyEnabled.intValue()])
        cameraOverlayBinding.cameraOverlayBeautyBtn.isActivated = beautyEnabled
    }

    private fun invalidateMicrophoneView() {
        cameraOverlayBinding.cameraOverlayMuteMicBtn.setImageResource(muteMicResourcesArray[muteMicEnabled.intValue()])
        cameraOverlayBinding.cameraOverlayMuteMicBtn.isActivated = muteMicEnabled
        // Visible only when mute is supported and the mode is video.
        cameraOverlayBinding.cameraOverlayMuteMicBtn.isVisible = supportsMuteMic && recordMode == RecordMode.Video
    }

    private fun invalidatePipBtn() {
        cameraOverlayBinding.cameraOverlayPipBtn.setImageResource(pipResourcesArray[pipEnabled.intValue()])
        cameraOverlayBinding.cameraOverlayPipBtn.isActivated = pipEnabled
    }

    /**
     * Also reapplies the enabled look, so the music button stays dimmed while recorded chunks
     * exist.
     */
    private fun invalidateMusicIcon() {
        musicIconView.let {
            it.setImageResource(musicResourcesArray[(musicTrackName != null).intValue()])

            setMusicEnabled(isDurationListEmpty())
            it.isActivated = musicTrackName != null
        }
    }

    private fun invalidateCameraFacingSwitcher() {
        cameraOverlayBinding.cameraOverlaySwitchBtn.setImageResource(switchResourcesArray[isCameraFacingBack.intValue()])
    }

    private fun invalidateColorEffectBtn() {
        cameraOverlayBinding.cameraOverlayColorEffectsBtn.setImageResource(colorEffectResourcesArray[colorEffectApplied.intValue()])
        cameraOverlayBinding.cameraOverlayColorEffectsBtn.isActivated = colorEffectApplied
    }

    /**
     * Both the button and the picker are hidden whenever picture-in-picture is supported, whatever
     * the mode.
     */
    private fun invalidateSpeedView() {
        cameraOverlayBinding.cameraOverlaySpeedBtn.isVisible = supportsSpeedRecording && !supportsPip && recordMode == RecordMode.Video
        cameraOverlayBinding.cameraOverlaySpeedPickerParentView.isVisible = supportsSpeedRecording && !supportsPip && recordMode == RecordMode.Video
    }

    private fun invalidateRecordButton() {
        if(recordMode == RecordMode.Video) {
            recordingAnimationProvider?.setRecordingVideoState(CameraRecordingAnimationProvider.VideoState.Idle)
        } else {
            recordingAnimationProvider?.setRecordingPhotoState(CameraRecordingAnimationProvider.PhotoState.Idle)
        }
    }

    /**
     * With the switcher unsupported, the interval button keeps whatever visibility it already has.
     */
    private fun invalidateIntervalButton() {
        if (supportsMaxDurationSwitcher) {
            cameraOverlayBinding.timeIntervalBtn.isVisible = showTimeIntervalButton()
        }
    }

    /**
     * Requires no recorded chunks, no picture-in-picture support and video mode.
     */
    private fun showTimeIntervalButton(): Boolean {
        return isDurationListEmpty() && !supportsPip && recordMode == RecordMode.Video
    }

    /**
     * Full refresh of every toggle button; it is called only from init.
     */
    private fun invalidateState() {
        invalidateMusicIcon()
        invalidateBeautificationView()
        invalidateFlashlight()
        invalidatePipBtn()
        invalidateMaskEffectBtn()
        invalidateCameraFacingSwitcher()
        invalidateColorEffectBtn()
        invalidateMicrophoneView()
        invalidateSpeedView()
        invalidateRecordButton()
    }

    /**
     * Refreshes the controls that depend on the recorded durations; the Next button's activation
     * is read from the callback each time, false without one.
     */
    private fun invalidateStateBehaviour() {
        cameraOverlayBinding.cameraOverlayDeleteLastBtn.isVisible = !isDurationListEmpty() && supportsMultiRecords
        invalidateIntervalButton()
        showGalleryOrNextBtn(isDurationListEmpty())
        cameraOverlayBinding.cameraOverlayNextBtn.isActivated = actionCallback?.isNextAvailable ?: false
    }

    /**
     * Maps each boolean in the state to VISIBLE or GONE. recordingModeState, timelineRecorderState
     * and closeState are applied as visibility values directly. The music background and delete
     * buttons follow the top music button's visibility as it stands after musicIconView is
     * updated. The interval button is only hidden here during recording and never shown.
     */
    private fun invalidateOverlayViews(newState: OverlayViewsStates) {
        if (isVideoRecording) {
            cameraOverlayBinding.timeIntervalBtn.visibility = GONE
        }
        cameraOverlayBinding.cameraOverlayRecordButtonContainer.visibility = if(newState.recordBtnState) View.VISIBLE else View.GONE
        cameraOverlayBinding.cameraOverlaySpeedBtn.visibility = if(newState.speedState) View.VISIBLE else View.GONE
        cameraOverlayBinding.cameraOverlaySpeedPickerParentView.visibility = if(newState.speedState) View.VISIBLE else View.GONE
        musicIconView.visibility = if(newState.musicState) View.VISIBLE else View.GONE
        cameraOverlayBinding.cameraOverlayMusicTopBtnBackground.visibility =
                if(cameraOverlayBinding.cameraOverlayMusicTopBtn.visibility == VISIBLE) View.VISIBLE else View.GONE

        cameraOverlayBinding.cameraOverlayMusicDeleteBtn.isVisible =
            cameraOverlayBinding.cameraOverlayMusicTopBtn.visibility == VISIBLE && trackApplied
        cameraOverlayBinding.cameraOverlayMuteMicBtn.visibility = if(newState.microphoneState) View.VISIBLE else View.GONE
        cameraOverlayBinding.cameraOverlayPipBtn.visibility = if(newState.pipState) View.VISIBLE else View.GONE
        cameraOverlayBinding.recordModeTabLayout.visibility = newState.recordingModeState
        cameraOverlayBinding.cameraOverlayCameraFpsView.visibility = if(newState.debugInfoState) View.VISIBLE else View.GONE
        cameraOverlayBinding.cameraOverlayRenderFpsView.visibility = if(newState.debugInfoState) View.VISIBLE else View.GONE
        cameraOverlayBinding.cameraOverlayDebugBtn.visibility = if(newState.debugInfoState) View.VISIBLE else View.GONE
        cameraOverlayBinding.cameraOverlayExposureInfo.visibility = if(newState.debugInfoState) View.VISIBLE else View.GONE

        cameraOverlayBinding.cameraOverlayTimerBtn.visibility = if(newState.timerState) View.VISIBLE else View.GONE
        cameraOverlayBinding.cameraOverlaySwitchBtn.visibility = if(newState.cameraSwitchState) View.VISIBLE else View.GONE
        cameraOverlayBinding.cameraOverlayFlashlightBtn.visibility = if(newState.flashlightState) View.VISIBLE else View.GONE
        cameraOverlayBinding.cameraOverlayTimeLineRecorderView.visibility = newState.timelineRecorderState
        cameraOverlayBinding.cameraOverlayBeautyBtn.visibility = if(newState.beautyState) View.VISIBLE else View.GONE
        cameraOverlayBinding.cameraOverlayMasksBtn.visibility = if(newState.masksState) View.VISIBLE else View.GONE
        cameraOverlayBinding.cameraOverlayColorEffectsBtn.visibility = if(newState.colorsState) View.VISIBLE else View.GONE

        cameraOverlayBinding.cameraOverlayDeleteLastBtn.visibility = if(newState.deleteLastState) View.VISIBLE else View.GONE
        cameraOverlayBinding.cameraOverlayGalleryBtn.visibility = if(newState.galleryState) View.VISIBLE else View.GONE
        cameraOverlayBinding.cameraOverlayGalleryTv.visibility = if(newState.galleryState) View.VISIBLE else View.GONE
        cameraOverlayBinding.cameraOverlayNextBtn.visibility = if(newState.nextState) View.VISIBLE else View.GONE
        cameraOverlayBinding.cameraOverlayCloseView.visibility = newState.closeState

        cameraOverlayBinding.cameraEffectsListContainerView.visibility = if(newState.effectsRecyclerState) View.VISIBLE else View.GONE
        cameraOverlayBinding.intensityContainer.visibility = if(newState.intensitySeekBarState) View.VISIBLE else View.GONE
    }

    /**
     * Read by the default remainingTimeListener; until it is set to true, no remaining time is
     * written.
     */
    var supportRemainingTime = false

    /**
     * Uses the module's setEnabledAlfa on both music controls, so they change together.
     */
    private fun setMusicEnabled(enabled: Boolean) {
        musicIconView.setEnabledAlfa(enabled)
        cameraOverlayBinding.cameraOverlayMusicDeleteBtn.setEnabledAlfa(enabled)
    }

    private fun isDurationListEmpty() = durationsList.isEmpty()

    private fun onRemainingTimeUpdateBehaviour(duration: Long) {
        if (supportRemainingTime) {
            cameraOverlayBinding.cameraOverlayRemainingTime.text = timelineDurationFormatter?.format(duration) ?: EMPTY_TEXT
        }
    }

    /**
     * Gallery and Next are mutually exclusive: the gallery also needs supportsGallery, while Next
     * shows whenever chunks exist. The gallery button stops being clickable while hidden.
     */
    private fun showGalleryOrNextBtn(needToShowGallery: Boolean) {
        cameraOverlayBinding.cameraOverlayGalleryBtn.setVisibleOrGoneWithAlpha(needToShowGallery && supportsGallery)
        cameraOverlayBinding.cameraOverlayGalleryTv.setVisibleOrGoneWithAlpha(needToShowGallery && supportsGallery)
        cameraOverlayBinding.cameraOverlayGalleryBtn.isClickable = needToShowGallery && supportsGallery
        cameraOverlayBinding.cameraOverlayNextBtn.setVisibleOrGoneWithAlpha(!needToShowGallery)
    }

    /**
     * The flag is updated before the icon is reapplied, so an open picker shows the selected icon
     * set.
     */
    private fun showSpeedOptions(showOptions: Boolean) {
        showSpeedOptionsBehaviour(showOptions)
        speedOptionsShown = showOptions
        selectedCameraSpeed?.let { setRecordingSpeedIcon(it) }
    }

    /**
     * INVISIBLE keeps the picker's layout space; the speed button's description is hidden while
     * the picker is open.
     */
    private fun showSpeedOptionsBehaviour(show: Boolean) {
        if (show) {
            cameraOverlayBinding.cameraOverlaySpeedBtn.setDescriptionVisibility(false)
            cameraOverlayBinding.cameraOverlaySpeedPickerView.visibility = View.VISIBLE
        } else {
            cameraOverlayBinding.cameraOverlaySpeedPickerView.visibility = View.INVISIBLE
            cameraOverlayBinding.cameraOverlaySpeedBtn.setDescriptionVisibility(true)
        }
    }

    /**
     * Places the panel one measured height below its layout position, then runs shiftToTopAnimator
     * over 250 ms and makes the panel visible as the animation starts.
     */
    private fun showEffects() {
        cameraOverlayBinding.cameraEffectsParentView.apply {
            translationY = measuredHeight * 1f
            val animator = shiftToTopAnimator()
            animator.animate(
                duration = 250L,
                onAnimationStart = { visibility = VISIBLE }
            )
        }
    }

    /**
     * The panel becomes INVISIBLE only when the 250 ms slide ends, so it stays on screen while it
     * moves.
     */
    private fun hideEffects() {
        cameraOverlayBinding.cameraEffectsParentView.apply {
            val animator = shiftToBottomAnimator()
            animator.animate(
                duration = 250L,
                onAnimationEnd = { cameraOverlayBinding.cameraEffectsParentView.visibility = INVISIBLE }
            )
        }
    }

    /**
     * The label is filled from the current progress before the listener attaches, so it is correct
     * before the first change.
     */
    private fun showBeautyIntensity() {
        with(cameraOverlayBinding) {
            intensityValue.text = context.getString(R.string.number_percent, intensitySeekBar.progress)
            intensitySeekBar.setOnSeekBarChangeListener(beautySeekbarListener)

            beautyIntensityParentView.apply {
                translationY = measuredHeight * 1f
                val animator = shiftToTopAnimator()

                animator.animate(
                    duration = 250L,
                    onAnimationStart = { visibility = VISIBLE }
                )
            }
        }
    }

    private fun hideBeautyIntensity() {
        // The listener is removed first, so changes to the slider after closing no longer reach
        // onBeautyIntensityChanged.
        cameraOverlayBinding.intensitySeekBar.setOnSeekBarChangeListener(null)
        cameraOverlayBinding.beautyIntensityParentView.apply {
            val animator = shiftToBottomAnimator()

            animator.animate(
                duration = 250L,
                onAnimationEnd = { cameraOverlayBinding.beautyIntensityParentView.visibility = INVISIBLE }
            )
        }
    }

    /**
     * Returns the adapter already attached to the gallery list or builds a new one, which
     * setupWithContent attaches. The image loader and formatter are captured when the adapter is
     * built, so setting them later does not reach an existing adapter. A selection reports the
     * resource's data to the callback.
     */
    private fun getBgEffectsAdapter(): CheckableGalleryAdapter {
        return layoutBgEffectBinding.bgEffectGalleryListView.adapter as? CheckableGalleryAdapter
            ?: CheckableGalleryAdapter(
                imageLoader = imageLoader,
                durationFormatter = durationFormatter,
                onSelectItemCallback = { resource -> actionCallback?.onGalleryThumbSelected(resource.data) }
            )
    }

    /**
     * Clears the background so only the empty-gallery icon shows, and switches the content
     * description to the empty variant.
     */
    fun prepareEmptyGalleryIcon() {
        with(cameraOverlayBinding.cameraOverlayGalleryBtn) {
            background = null
            setImageResource(galleryEmptyRes)
            setContentDescription(R.string.titled_image_icon_cd_empty)
        }
    }

    /**
     * Without an image loader, only the background and content description change; no thumbnail is
     * loaded.
     */
    fun prepareGalleryIconWithLastResource(resource: Uri) {
        with(cameraOverlayBinding.cameraOverlayGalleryBtn) {
            setImageBackgroundResource(galleryBackgroundRes)

            imageLoader?.loadImage(
                view = getImageView(),
                uri = resource,
                cornerRadiusPx = iconGalleryRadius.toInt()
            )

            setContentDescription(R.string.titled_image_icon_cd_resource)
        }
    }

    /**
     * For a facing other than FRONT or BACK, return@apply leaves the animator with neither
     * rotation nor duration set.
     */
    private fun animateIconByFacing(facing: CameraFacing) {
        cameraOverlayBinding.cameraOverlaySwitchBtn.getImageView().animate().apply {
            when (facing) {
                CameraFacing.FRONT -> ROTATION_FACING_FRONT
                CameraFacing.BACK -> ROTATION_FACING_BACK
                else -> return@apply
            }.let { rotation(it) }
            duration = DURATION_CHANGE_FACING
        }
    }

    /**
     * Both guidelines get the same start margin. For any position other than BOTTOM, the left icon
     * container is also given start gravity. The bottom-left container's start is then tied to the
     * left guideline and the top-right container's end to the right guideline; the constraints are
     * cloned from the root and applied back to it.
     */
    private fun alignIcons(descriptionPosition: TitledImageView.DescriptionPosition) {
        val startPadding = context.resources.getDimensionPixelSize(R.dimen.camera_action_icon_start_margin)

        cameraOverlayBinding.guidelineRight.setGuidelineEnd(startPadding)

        when (descriptionPosition) {
            TitledImageView.DescriptionPosition.BOTTOM -> {
                cameraOverlayBinding.guidelineLeft.setGuidelineBegin(startPadding)
                ConstraintSet().apply {
                    clone(cameraOverlayBinding.root as ConstraintLayout)
                }
            }
            else -> {
                cameraOverlayBinding.guidelineLeft.setGuidelineBegin(startPadding)
                cameraOverlayBinding.cameraOverlayLeftBottomIconsContainer.gravity = GravityCompat.START
                ConstraintSet().apply {
                    clone(cameraOverlayBinding.root as ConstraintLayout)
                }
            }
        }.also {
            it.connect(
                cameraOverlayBinding.cameraOverlayLeftBottomIconsContainer.id,
                ConstraintSet.START,
                cameraOverlayBinding.guidelineLeft.id,
                ConstraintSet.START
            )

            it.connect(
                cameraOverlayBinding.cameraOverlayTopRightIconsContainer.id,
                ConstraintSet.END,
                cameraOverlayBinding.guidelineRight.id,
                ConstraintSet.END
            )
            it.applyTo(cameraOverlayBinding.root as ConstraintLayout)
        }
    }

    /**
     * Resolves to the top or bottom music button from musicIconPosition; all music updates go
     * through it.
     */
    val musicIconView: TitledImageView
        get() = when (musicIconPosition) {
            MusicIconPosition.TOP -> cameraOverlayBinding.cameraOverlayMusicTopBtn
            MusicIconPosition.LEFT -> cameraOverlayBinding.cameraOverlayMusicBottomBtn
        }

    /**
     * Hides the music button that the chosen position does not use.
     */
    private fun switchMusicIcon() {
        when(musicIconPosition) {
            MusicIconPosition.TOP -> cameraOverlayBinding.cameraOverlayMusicBottomBtn.visibility = View.GONE
            MusicIconPosition.LEFT -> cameraOverlayBinding.cameraOverlayMusicTopBtn.visibility = View.GONE
        }
    }

    private fun allowedFlashlight(allow: Boolean) {
        flashlightAllowed = allow
        invalidateFlashlight()
    }

    /**
     * The delete button shows only for the top music button with a track applied; with the LEFT
     * position this method keeps it hidden.
     */
    fun setTrackDeleteVisibility(isTrackApplied: Boolean) {
        trackApplied = isTrackApplied
        cameraOverlayBinding.cameraOverlayMusicDeleteBtn.isVisible =
            cameraOverlayBinding.cameraOverlayMusicTopBtn.visibility == VISIBLE && isTrackApplied
    }

    /**
     * posId matches the integer stored in the icon_music_screen_position attribute.
     */
    enum class MusicIconPosition(val posId: Int){
        LEFT(0),
        TOP(1);

        companion object {
            fun getPositionById(position: Int): MusicIconPosition = values().firstOrNull { it.posId == position } ?: LEFT
        }
    }

    /**
     * The duration and availability values are read at the moment they are needed, such as when
     * recording starts or the timeline records a chunk, so they should reflect the current
     * session.
     */
    interface OnActionCallback {
        val maxDurationMs: Long
        val minChunkDurationMs: Long
        val availableDurationMs: Long
        val isNextAvailable: Boolean

        fun onPhotoCapturingClick()
        fun onVideoRecordingClick()
        fun onZoomChangedCallback(percent: Int)
        fun onStartRecording()
        fun onGalleryThumbSelected(resource: SimpleGalleryResource)
        fun onBeautyIntensityChanged(intensity: Float)
        fun onSpeedChanged(speed: CameraSpeed)
        fun onLutIntensityChanged(intensity: Float)
        fun onRequestResourcesForBackground()
        fun onApplySelectedBackground(resource: SimpleGalleryResource)
        fun onTakePhoto()
        fun onFinishVideoCountdown()
    }
}
