/*
 * Abstract View base for editor UI that looks up and caches the StateHandler at construction,
 * records the screen density and tracks whether it is attached to a window. Attaching sets
 * isAttached, runs the onAttachedToUI hook and then registers the view for settings events.
 * Detaching clears the flag and unregisters before onDetachedFromUI, so events stop before
 * teardown. Redraws are requested through the shared show state, not by invalidating this view.
 */
package ly.img.android.pesdk.backend.views.abstracts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.AnyThread;
import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerContext;

public abstract class BrivaTixUIView extends View implements StateHandlerContext {
    /**
     * This flag is true only between onAttachedToWindow and onDetachedFromWindow. It changes
     * before the hooks run, so onAttachedToUI already sees true and onDetachedFromUI sees false.
     */
    public boolean isAttached = false;
    /**
     * Density of screen
     */
    public float uiDensity;
    protected EditorShowState showState;
    private StateHandler stateHandler = null;

    public BrivaTixUIView(@NonNull Context context) {
        this(context, null);
    }

    public BrivaTixUIView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrivaTixUIView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BrivaTixUIView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        stateHandler = getStateHandler();
        uiDensity = getResources().getDisplayMetrics().density;
    }

    @Override
    @AnyThread
    public final @NonNull StateHandler getStateHandler() {
        if (stateHandler == null) {
            try {
                // In a layout preview no editor context exists, so a new StateHandler is created
                // there instead of being searched for in the view's context.
                if (isInEditMode()) {
                    stateHandler = new StateHandler(getContext());
                } else {
                    stateHandler = StateHandler.findInViewContext(getContext());
                }
            } catch (StateHandler.StateHandlerNotFoundException e) {
                e.printStackTrace();
            }
        }

        return stateHandler;
    }

    @CallSuper
    public void onAttachedToUI(StateHandler stateHandler) {

    }


    @CallSuper
    public void onDetachedFromUI(StateHandler stateHandler) {

    }

    @CallSuper
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
        onAttachedToUI(stateHandler);
        stateHandler.registerSettingsEventListener(this);
    }

    @CallSuper
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttached = false;
        stateHandler.unregisterSettingsEventListener(this);
        onDetachedFromUI(stateHandler);
    }

    @AnyThread
    public void postInvalidateUi() {
        // Asks the show state to trigger a UI overlay redraw rather than invalidating this View.
        // This is why the method is annotated for any thread.
        BrivaTixUIView.this.showState.triggerUiOverlayRedraw();
    }

    @CallSuper
    public void onDrawUI(Canvas canvas) {

    }

}
