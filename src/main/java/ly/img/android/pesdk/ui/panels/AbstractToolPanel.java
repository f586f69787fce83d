package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import ly.img.android.Feature;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.activity.BrivaTixActivity;
import ly.img.android.pesdk.ui.activity.BrivaTixContext;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

/**
 * A tool of the editor: the view it inflates into the tool container, its animations, the
 * settings its local undo history covers and the licence feature it needs. The menu state opens
 * and closes it; while it is attached it gets the events its event accessor names.
 */
public abstract class AbstractToolPanel {

    @NonNull
    private final StateHandler stateHandler;
    private View toolView;
    private boolean attached = false;
    @Nullable
    private HistoryState.HistoryManager historyManager;

    public AbstractToolPanel(@NonNull StateHandler stateHandler) {
        this.stateHandler = stateHandler;
    }

    @NonNull
    public StateHandler getStateHandler() {
        return stateHandler;
    }

    /** The panel's view, there once it has been attached. */
    public View getToolView() {
        return toolView;
    }

    public boolean isAttached() {
        return attached;
    }

    @LayoutRes
    public abstract int getLayoutResource();

    @NonNull
    public abstract Animator createShowAnimator(@NonNull View view);

    @NonNull
    public abstract Animator createExitAnimator(@NonNull View view);

    /** The settings the panel's local history covers; null or empty for no local history. */
    @Nullable
    public Class<? extends Settings>[] getHistorySettings() {
        return null;
    }

    public int getHistoryLevel() {
        return 1;
    }

    /**
     * The licence feature without which the panel is not opened (nor listed in the menu), or null;
     * by default the one the menu state knows for the panel's tool.
     */
    @Nullable
    public Feature feature() {
        return UiStateMenu.featureOf(this);
    }

    public boolean isCancelable() {
        return true;
    }

    public boolean isAcceptable() {
        return true;
    }

    /** False while the panel must not be left (the menu state then calls onDetachPrevented). */
    public boolean canDetach() {
        return true;
    }

    public void onDetachPrevented(@Nullable Boolean prevented) {
    }

    /** After inflating, before the view is added. */
    public void preAttach(@Nullable Context context, @NonNull View view) {
    }

    public void onAttached(@NonNull Context context, @NonNull View view) {
    }

    /** The panel is shown again with a changed selection. */
    public void refresh() {
    }

    /** The panel is being left: its history is accepted or reverted and it gets no more events. */
    public void onDetach() {
    }

    /** The panel's view is gone. */
    public void onDetached() {
    }

    /** Starts the exit animation; the view goes once it has run. Returns its duration. */
    public int onBeforeDetach(@NonNull final View view, boolean direct) {
        Animator animator = createExitAnimator(view);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                onDetached();
            }
        });
        animator.start();
        return (int) animator.getDuration();
    }

    public void saveLocalState() {
        if (historyManager != null) historyManager.saveState();
    }

    public void undoLocalState() {
        if (historyManager != null) historyManager.undoState();
    }

    public void redoLocalState() {
        if (historyManager != null) historyManager.redoState();
    }

    @Nullable
    public BrivaTixActivity getActivity() {
        if (attached && toolView.getContext() instanceof BrivaTixContext) {
            return ((BrivaTixContext) toolView.getContext()).getActivity();
        }
        return null;
    }

    @Nullable
    public FragmentManager getSupportFragmentManager() {
        BrivaTixActivity activity = getActivity();
        return activity != null ? activity.getSupportFragmentManager() : null;
    }

    /** Inflates the panel into the container and shows it. */
    @MainThread
    @SuppressWarnings("unchecked")
    public View attach(@NonNull ViewGroup container) {
        Context context = container.getContext();
        final View view = BrivaTixActivity.getInflater(context).inflate(getLayoutResource(), container, false);
        toolView = view;
        Class<? extends Settings>[] historySettings = getHistorySettings();
        if (historySettings != null && historySettings.length > 0) {
            historyManager = stateHandler.getStateModel(HistoryState.class)
                .createHistoryManager(getHistoryLevel(), historySettings).startLevelHistory();
        }
        preAttach(context, view);
        container.addView(view);
        attached = true;
        onAttached(context, view);
        stateHandler.registerSettingsEventListener(this);
        view.post(() -> {
            if (attached) createShowAnimator(view).start();
        });
        return view;
    }

    /** Leaves the panel, keeping or reverting the changes of its local history. */
    @MainThread
    public void leave(boolean revert) {
        if (historyManager != null) {
            if (revert) historyManager.discardLevelHistory();
            else historyManager.acceptLevelHistory();
        }
        historyManager = null;
        onDetach();
        stateHandler.unregisterSettingsEventListener(this);
        if (attached) {
            attached = false;
            onBeforeDetach(toolView, true);
        }
    }
}
