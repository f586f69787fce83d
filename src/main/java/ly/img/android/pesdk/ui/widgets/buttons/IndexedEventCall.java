/*
 * Forwards one event call to one static accessor method, chosen by an integer index fixed at
 * construction. The event set, the target object and the revert flag pass through unchanged. Each
 * instance stands for exactly one method, and call maps the index through a switch.
 */
package ly.img.android.pesdk.ui.widgets.buttons;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.$SpriteDurationToolPanel_EventAccessor;

/** Forwards an event call of the sprite duration panel to its event accessor method chosen by the index. */
public final class IndexedEventCall implements EventAccessorInterface.Call {
    /**
     * Only 14 through 27 are mapped. Any other index is accepted here but fails on the first call.
     */
    public final int index;

    public IndexedEventCall(int index) {
        this.index = index;
    }

    @Override
    public void call(EventSetInterface eventSet, Object object, boolean revert) {
        // Each case ends in break, so one call runs exactly one accessor method.
        switch (index) {
            case 14: $SpriteDurationToolPanel_EventAccessor.scheduleSettingsUpdate(eventSet, object, revert); break;
            case 15: $SpriteDurationToolPanel_EventAccessor.scheduleSettingsCheck(eventSet, object, revert); break;
            case 16: $SpriteDurationToolPanel_EventAccessor.updatePlayState(eventSet, object, revert); break;
            case 17: $SpriteDurationToolPanel_EventAccessor.refreshPlayState(eventSet, object, revert); break;
            case 18: $SpriteDurationToolPanel_EventAccessor.updateMenu(eventSet, object, revert); break;
            case 19: $SpriteDurationToolPanel_EventAccessor.updateHistoryMenu(eventSet, object, revert); break;
            case 20: $SpriteDurationToolPanel_EventAccessor.refreshMenu(eventSet, object, revert); break;
            case 21: $SpriteDurationToolPanel_EventAccessor.applyMenu(eventSet, object, revert); break;
            case 22: $SpriteDurationToolPanel_EventAccessor.syncMenu(eventSet, object, revert); break;
            case 23: $SpriteDurationToolPanel_EventAccessor.handleStateChanges(eventSet, object, revert); break;
            case 24: $SpriteDurationToolPanel_EventAccessor.schedulePanelSettings(eventSet, object, revert); break;
            case 25: $SpriteDurationToolPanel_EventAccessor.scheduleSettingsSync(eventSet, object, revert); break;
            case 26: $SpriteDurationToolPanel_EventAccessor.scheduleSettingsApply(eventSet, object, revert); break;
            case 27: $SpriteDurationToolPanel_EventAccessor.scheduleSettingsReset(eventSet, object, revert); break;
            // An unmapped index throws with the index in its message, so the failure shows at the
            // call instead of no method running.
            default: throw new IllegalArgumentException("No event call " + index);
        }
    }
}
