package com.fenriro.android.sdk.ve.timeline.timelineui

/**
 * Why an effect can not be added or changed on a timeline editor now. The editors' view models
 * report it as their blocking error; music and voice errors extend it.
 */
abstract class TimelineAlert {
    /** Too little video is left after the position for the shortest allowed effect. */
    object NotEnoughDuration : TimelineAlert()

    /** Every line is taken at the position. */
    object NoFreeLine : TimelineAlert()

    /** The device has no room for the effect's file. */
    object NoSpace : TimelineAlert()
}
