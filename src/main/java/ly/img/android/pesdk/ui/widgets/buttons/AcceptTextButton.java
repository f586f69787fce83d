/*
 * A text button that reads "save" or "accept" and forwards clicks to UiStateMenu. On attach it
 * registers with the StateHandler and caches uiStateMenu. Menu events then reach onToolChanged,
 * which sets visibility and the label, and load events reach onImageBroken. On detach it
 * unregisters and clears uiStateMenu, so later events and clicks do nothing until it is attached
 * again.
 */
package ly.img.android.pesdk.ui.widgets.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import ly.img.android.pesdk.annotations.OnEvent;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;

/**
 * Widget as Accept Button, automatically binding to the event, no action required from your side
 */
public class AcceptTextButton extends AppCompatTextView implements View.OnClickListener
{
    private UiStateMenu uiStateMenu;

    /**
     * These are string resource ids passed to setText(int), not literal text; they are declared
     * above the initializer block, so they are set before init reads saveText.
     */
    private int confirmText = R.string.pesdk_editor_accept;
    private int saveText    = R.string.pesdk_editor_save;

    {
        // Runs after the super constructor and before every constructor body, so each constructor
        // starts with the save label and the click listener.
        init();
    }

    public AcceptTextButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public AcceptTextButton(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AcceptTextButton(Context context)
    {
        super(context);
    }

    private void init()
    {
        setText(saveText);
        setOnClickListener(this);
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        try
        {
            StateHandler stateHandler = StateHandler.findInViewContext(getContext());
            stateHandler.registerSettingsEventListener(this);
            // If the lookup throws, the exception is printed and uiStateMenu stays null, which
            // leaves the button inert.
            uiStateMenu = stateHandler.getStateModel(UiStateMenu.class);
        } catch (StateHandler.StateHandlerNotFoundException exception)
        {
            exception.printStackTrace();
        }
    }

    @OnEvent(value = {"UiStateMenu.ENTER_TOOL", "UiStateMenu.LEAVE_TOOL", "UiStateMenu.LEAVE_AND_REVERT_TOOL"},
             triggerDelay = 30)
    @MainThread
    public void onToolChanged()
    {
        // A null uiStateMenu, before attach or after detach, yields no tool and no change.
        AbstractToolPanel tool = uiStateMenu != null ? uiStateMenu.getCurrentTool() : null;
        if (tool != null)
        {
            if (tool.isAttached())
            {
                // GONE here removes the button from the layout; onImageBroken's INVISIBLE keeps
                // its space.
                setVisibility(tool.isAcceptable() ? VISIBLE : GONE);

                if (uiStateMenu.getGroundToolId().equals(uiStateMenu.getCurrentPanelData().getId()))
                {
                    setText(saveText);
                } else
                {
                    setText(confirmText);
                }
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        if (uiStateMenu != null)
        {
            // If the current panel's id equals the ground tool id, the click saves; any other
            // panel gets an accept. This matches the label chosen in onToolChanged.
            if (uiStateMenu.getGroundToolId().equals(uiStateMenu.getCurrentPanelData().getId()))
            {
                uiStateMenu.notifySaveClicked();
            } else
            {
                uiStateMenu.notifyAcceptClicked();
            }
        }
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        try
        {
            StateHandler.findInViewContext(getContext()).unregisterSettingsEventListener(this);
        } catch (StateHandler.StateHandlerNotFoundException exception)
        {
            exception.printStackTrace();
        }
        // Cleared after unregistering, so a late event or click sees null and returns.
        uiStateMenu = null;
    }

    @OnEvent("LoadState.SOURCE_INFO")
    @MainThread
    public void onImageBroken(LoadState loadState)
    {
        // A source that is not broken makes the button VISIBLE, which can undo a GONE set earlier
        // by onToolChanged.
        setVisibility(loadState.isSourceBroken() ? INVISIBLE : VISIBLE);
    }
}
