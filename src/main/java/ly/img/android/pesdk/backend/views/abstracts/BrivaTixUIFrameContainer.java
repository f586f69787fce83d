/*
 * Abstract FrameLayout base that finds the editor's StateHandler through its context during
 * construction, caches it, reads the screen density and takes the EditorShowState model from the
 * handler. While the view is attached to a window it is registered as a settings event listener on
 * that handler. Subclasses hook in through onAttachedToUI and onDetachedFromUI, which are empty
 * here. On attach the hook runs before registration, and on detach unregistration comes before the
 * hook, so no events arrive while either hook runs.
 */
package ly.img.android.pesdk.backend.views.abstracts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerContext;

public abstract class BrivaTixUIFrameContainer extends FrameLayout implements StateHandlerContext {
    /**
     * Density of screen
     */
    protected float uiDensity = 1;
    protected EditorShowState showState;
    private StateHandler stateHandler;

    public BrivaTixUIFrameContainer(@NonNull Context context) {
        this(context, null);
    }

    public BrivaTixUIFrameContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrivaTixUIFrameContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // If the lookup fails, getStateHandler only prints the stack trace and returns null, and
        // the next statement that reads the model then throws NullPointerException.
        stateHandler = getStateHandler();
        uiDensity = getResources().getDisplayMetrics().density;
        showState = stateHandler.getStateModel(EditorShowState.class);
    }

    @CallSuper
    public void onAttachedToUI(StateHandler stateHandler) {

    }

    @CallSuper
    public void onDetachedFromUI(StateHandler stateHandler) {

    }


    @Override
    public @NonNull StateHandler getStateHandler() {
        // Resolves the handler only once. Later calls return the cached one, or retry the lookup
        // if an earlier attempt left it null.
        if (stateHandler == null) {
            // In a layout preview (edit mode) no editor context exists, so a fresh StateHandler is
            // built from the context instead of being searched for.
            if (isInEditMode()) {
                stateHandler = new StateHandler(getContext());
            } else {
                try {
                    stateHandler = StateHandler.findInViewContext(getContext());
                } catch (StateHandler.StateHandlerNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return stateHandler;
    }

    @CallSuper
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        onAttachedToUI(stateHandler);
        stateHandler.registerSettingsEventListener(this);
    }

    @CallSuper
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stateHandler.unregisterSettingsEventListener(this);
        onDetachedFromUI(stateHandler);
    }
}
