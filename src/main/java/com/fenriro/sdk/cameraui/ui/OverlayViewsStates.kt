/*
 * Holds one immutable set of flags for the camera overlay controls; most are Booleans, while
 * recordingModeState, timelineRecorderState and closeState hold an Android View visibility
 * constant.
 */
package com.fenriro.sdk.cameraui.ui

import android.view.View

/**
 * Every Boolean defaults to false and every Int field to View.GONE, except effectsRecyclerState
 * and intensitySeekBarState, which default to true; as a plain class it gets no generated equals
 * or copy.
 */
class OverlayViewsStates(
    val recordBtnState: Boolean = false,
    val speedState: Boolean = false,
    val musicState: Boolean = false,
    val microphoneState: Boolean = false,
    val pipState: Boolean = false,
    val recordingModeState: Int = View.GONE,
    val debugInfoState: Boolean = false,
    val timerState: Boolean = false,
    val cameraSwitchState: Boolean = false,
    val flashlightState: Boolean = false,
    val timelineRecorderState: Int = View.GONE,
    val beautyState: Boolean = false,
    val masksState: Boolean = false,
    val colorsState: Boolean = false,
    val deleteLastState: Boolean = false,
    val galleryState: Boolean = false,
    val nextState: Boolean = false,
    val closeState: Int = View.GONE,
    val remainingTimeState: Boolean = false,
    val effectsRecyclerState: Boolean = true,
    val intensitySeekBarState: Boolean = true
)
