/*
 * Lists the camera screen's UI modes as a sealed hierarchy, so a `when` over them can be
 * exhaustive. Every mode except SpeedOptionsOpen carries an OverlayViewsStates, which defaults to
 * a fresh instance when none is passed. The two timer modes also carry the chosen TimerEntry.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.data.TimerEntry

sealed class CameraViewState {
    /**
     * These are plain classes with no equals override, so two Normal states compare by identity
     * even when their overlay states match.
     */
    class Normal(val states: OverlayViewsStates = OverlayViewsStates()) : CameraViewState()
    class ToggleMasks(val states: OverlayViewsStates = OverlayViewsStates()) : CameraViewState()
    class ToggleColorEffects(val states: OverlayViewsStates = OverlayViewsStates()) : CameraViewState()
    /**
     * As an object, this mode is one shared instance and holds no overlay states.
     */
    object SpeedOptionsOpen : CameraViewState()
    class TimerOpen(val states: OverlayViewsStates = OverlayViewsStates()) : CameraViewState()
    class PipSettingsOpen(val states: OverlayViewsStates = OverlayViewsStates()) : CameraViewState()
    class RecordingVideo(val states: OverlayViewsStates = OverlayViewsStates()) : CameraViewState()
    class RecordingWithTimerVideo(val timerEntry: TimerEntry, val states: OverlayViewsStates = OverlayViewsStates()) : CameraViewState()
    class CapturingPhoto(val states: OverlayViewsStates = OverlayViewsStates()) : CameraViewState()
    class CapturingWithTimerPhoto(val timerEntry: TimerEntry, val states: OverlayViewsStates = OverlayViewsStates()) : CameraViewState()
    class ApplyingBeauty(val states: OverlayViewsStates = OverlayViewsStates()) : CameraViewState()
}
