/*
 * An image button that shows a save or confirm icon and forwards clicks to UiStateMenu.
 * onAttachedToWindow registers it with the StateHandler and caches UiStateMenu. Menu events then
 * reach onToolChanged, which sets visibility and the icon, and load events reach onImageBroken.
 * onDetachedFromWindow unregisters the button and clears settings, which turns onToolChanged and
 * onClick into no-ops until the next attach.
 */
package ly.img.android.pesdk.ui.widgets.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.MainThread;

import ly.img.android.pesdk.annotations.OnEvent;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;

/**
 * Widget as Accept Button, automatically binding to the event, no action required from your side
 */
public class AcceptButton extends ImageSourceView implements View.OnClickListener
{
    /**
     * Both icons are declared before the initializer block, so they already exist when init runs.
     */
    private final ImageSource confirmIcon = ImageSource.create(R.drawable.brivatix_icon_confirm);
    private final ImageSource saveIcon    = ImageSource.create(R.drawable.brivatix_icon_save_compat);
    /**
     * Null before attach, after detach, or when no StateHandler is found; every use checks for
     * null first.
     */
    private UiStateMenu settings;

    {
      // The instance initializer runs after the super constructor and before each constructor
      // body, so all three constructors get the save icon and click listener.
      init();
    }

    public AcceptButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public AcceptButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AcceptButton(Context context)
    {
        super(context);
    }

    private void init()
    {
        setImageSource(saveIcon);
        setOnClickListener(this);
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        try
        {
            // If no StateHandler is found, the exception is printed and settings stays null, so
            // the button never reacts to events or clicks.
            StateHandler stateHandler = StateHandler.findInViewContext(getContext());
            stateHandler.registerSettingsEventListener(this);
            settings = stateHandler.getStateModel(UiStateMenu.class);
        } catch (StateHandler.StateHandlerNotFoundException exception)
        {
            exception.printStackTrace();
        }
    }

    @OnEvent(value = { "UiStateMenu.ENTER_TOOL", "UiStateMenu.LEAVE_TOOL", "UiStateMenu.LEAVE_AND_REVERT_TOOL" },
             triggerDelay = 30)
    @MainThread
    public void onToolChanged()
    {
        // With settings null, tool is null and nothing changes.
        AbstractToolPanel tool = settings != null ? settings.getCurrentTool() : null;
        if (tool != null)
        {
            if (tool.isAttached())
            {
                // GONE takes the button out of the layout, while onImageBroken uses INVISIBLE,
                // which keeps its space; whichever handler runs last sets the visibility.
                setVisibility(tool.isAcceptable() ? VISIBLE : GONE);

                // When the current panel's id equals the ground tool id, the button saves; in any
                // other panel it confirms that tool.
                if (settings.getGroundToolId().equals(settings.getCurrentPanelData().getId()))
                {
                    setImageSource(saveIcon);
                } else
                {
                    setImageSource(confirmIcon);
                }
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Uses the same id comparison as onToolChanged, so the action matches the icon shown.
        if (settings != null)
        {
            if (settings.getGroundToolId().equals(settings.getCurrentPanelData().getId()))
            {
                settings.notifySaveClicked();
            } else
            {
                settings.notifyAcceptClicked();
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
        // Cleared after unregistering, so a late event or click finds null and does nothing.
        settings = null;
    }

    @OnEvent("LoadState.SOURCE_INFO")
    @MainThread
    public void onImageBroken(LoadState loadState)
    {
        // When isSourceBroken is false, this sets VISIBLE even if onToolChanged had hidden the
        // button earlier.
        setVisibility(loadState.isSourceBroken() ? INVISIBLE : VISIBLE);
    }
}
