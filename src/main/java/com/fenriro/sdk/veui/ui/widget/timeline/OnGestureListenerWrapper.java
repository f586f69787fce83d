/*
 * Gives every GestureDetector.OnGestureListener callback an empty body, so subclasses override
 * only the gestures they handle; each boolean callback reports the event as not consumed.
 */
package com.fenriro.sdk.veui.ui.widget.timeline;

import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

/**
 * {@link GestureDetector.OnGestureListener} default implementations
 */
public abstract class OnGestureListenerWrapper implements GestureDetector.OnGestureListener {
    /**
     * Returning false tells GestureDetector the down event was not handled; a subclass that needs
     * the later scroll or fling events usually returns true here.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onFling(@Nullable MotionEvent e1, @Nullable MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }
}
