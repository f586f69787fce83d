/*
 * Drives the record/capture button: provideView builds a RecordButtonView styled by the theme's
 * recordButtonStyle attribute and caches it, and the two state setters translate each photo or
 * video state into an animation on that view. Completion of those animations reports back through
 * three stored callbacks that the host registers with the setters; each setter replaces the
 * previous callback. Pause and resume are ignored, and until provideView has run every state
 * change is dropped by the null-safe calls.
 */
package com.fenriro.sdk.ve.flow.provider

import android.content.Context
import androidx.appcompat.view.ContextThemeWrapper
import com.fenriro.sdk.cameraui.data.CameraRecordingAnimationProvider
import com.fenriro.sdk.core.ext.getResIdFromThemeAttribute
import com.fenriro.sdk.ve.flow.R
import com.fenriro.sdk.ve.flow.widget.RecordButtonView

/** The class implements a record / capture button logic */
internal class RecordButtonAnimationProvider : CameraRecordingAnimationProvider {

    private var animationView: RecordButtonView? = null

    /**
     * Callbacks default to no-ops so the completion lambdas can invoke them before the host
     * registers anything; the lambdas read these fields when the animation ends, so a callback
     * replaced mid-animation is the one that fires.
     */
    private var onEndTakenPictureAnimationCallback: () -> Unit = {}
    private var onStartRecordingAnimationCallback: () -> Unit = {}
    private var onEndRecordingAnimationCallback: (recorded: Boolean) -> Unit = {}

    private fun buildView(context: Context): RecordButtonView {
        val themeWrapper = ContextThemeWrapper(context, context.getResIdFromThemeAttribute(R.attr.recordButtonStyle))
        return RecordButtonView(themeWrapper).also { animationView = it }
    }


    override fun animatePauseRecording() {
        // Do nothing.
    }

    override fun animateResumeRecording() {
        // Do nothing.
    }

    override fun provideView(context: Context): RecordButtonView =
        animationView ?: buildView(context)

    override fun setOnEndRecordingAnimationCallback(callback: (recorded: Boolean) -> Unit) {
        onEndRecordingAnimationCallback = callback
    }

    override fun setOnEndTakenPictureAnimationCallback(callback: () -> Unit) {
        onEndTakenPictureAnimationCallback = callback
    }

    override fun setOnStartRecordingAnimationCallback(callback: () -> Unit) {
        onStartRecordingAnimationCallback = callback
    }

    /**
     * Only Capture and CountdownCapture end by notifying the picture callback; StopCountdown runs
     * the same stop animation without one, so an aborted countdown reports no photo. Photo Idle
     * passes false to setInnerViewState while video Idle passes true.
     */
    override fun setRecordingPhotoState(state: CameraRecordingAnimationProvider.PhotoState) {
        if (state == CameraRecordingAnimationProvider.PhotoState.Idle) {
            animationView?.setInnerViewState(false)
        } else if (state == CameraRecordingAnimationProvider.PhotoState.Capture) {
            // animate taking a photo
            animationView?.animateTakePhoto { onEndTakenPictureAnimationCallback.invoke() }
        } else if (state == CameraRecordingAnimationProvider.PhotoState.Countdown) {
            // start the animation of the countdown timer
            animationView?.animateStartPhotoCapturing()
        } else if (state == CameraRecordingAnimationProvider.PhotoState.CountdownCapture) {
            // take a photo in the end of countdown timer
            animationView?.animateStopPhotoCapturing { onEndTakenPictureAnimationCallback.invoke() }
        } else if (state == CameraRecordingAnimationProvider.PhotoState.StopCountdown) {
            // stop the countdown timer animation
            animationView?.animateStopPhotoCapturing()
        }
    }

    override fun setRecordingVideoState(state: CameraRecordingAnimationProvider.VideoState) {
        if (state is CameraRecordingAnimationProvider.VideoState.Idle) {
            animationView?.setInnerViewState(true)
        } else if (state is CameraRecordingAnimationProvider.VideoState.StartRecord) {
            // With no recording time left the button does not animate and the start callback is
            // never invoked.
            if (state.availableDurationMs <= 0L) {
                return
            }
            // start the video recording animation
            animationView?.animateStartVideoRecord { onStartRecordingAnimationCallback.invoke() }
        } else if (state is CameraRecordingAnimationProvider.VideoState.StopRecord) {
            // stop the video recording animation
            animationView?.animateStopVideoRecord { onEndRecordingAnimationCallback.invoke(it) }
        }
    }
}
