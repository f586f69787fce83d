/*
 * Turns a number into one of twenty-five static dispatch methods on six widget event accessors, so
 * a call object needs to hold only an int. call passes the event set, the target object and the
 * revert flag to the chosen method unchanged.
 */
package ly.img.android.pesdk.ui.viewholder;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.ui.widgets.$AudioPlayWindowSliderView_EventAccessor;
import ly.img.android.pesdk.ui.widgets.$BrivaTixTitleBar_EventAccessor;
import ly.img.android.pesdk.ui.widgets.$EditorRootView_EventAccessor;
import ly.img.android.pesdk.ui.widgets.$ProgressView_EventAccessor;
import ly.img.android.pesdk.ui.widgets.$ToolContainer_EventAccessor;
import ly.img.android.pesdk.ui.widgets.$TrimSlider_EventAccessor;

/** Forwards an event call of an editor widget to the widget's event accessor method chosen by the index. */
public final class IndexedCall implements EventAccessorInterface.Call {
    /**
     * Valid values are 1 to 25: 1 to 4 go to AudioPlayWindowSliderView, 5 to 9 to EditorRootView,
     * 10 to 13 to BrivaTixTitleBar, 14 to 19 to ProgressView, 20 and 21 to ToolContainer, and 22
     * to 25 to TrimSlider.
     */
    public final int index;

    /**
     * The index is not checked here; a bad value fails only when call runs.
     */
    public IndexedCall(int index) {
        this.index = index;
    }

    @Override
    public void call(EventSetInterface eventSet, Object object, boolean revert) {
        // Each number is fixed to one method, so renumbering or inserting a case changes which
        // method every existing index reaches; new calls belong at the end. For example, index 15
        // dispatches dispatchExportProgress on the ProgressView accessor.
        switch (index) {
            case 1: $AudioPlayWindowSliderView_EventAccessor.dispatchUpdateSource(eventSet, object, revert); break;
            case 2: $AudioPlayWindowSliderView_EventAccessor.dispatchUpdateView(eventSet, object, revert); break;
            case 3: $AudioPlayWindowSliderView_EventAccessor.dispatchUpdateViewOnTime(eventSet, object, revert); break;
            case 4: $AudioPlayWindowSliderView_EventAccessor.dispatchViewAndSourceUpdate(eventSet, object, revert); break;
            case 5: $EditorRootView_EventAccessor.dispatchExportStateA(eventSet, object, revert); break;
            case 6: $EditorRootView_EventAccessor.dispatchExportStateB(eventSet, object, revert); break;
            case 7: $EditorRootView_EventAccessor.dispatchLoadingStateA(eventSet, object, revert); break;
            case 8: $EditorRootView_EventAccessor.dispatchLoadingStateB(eventSet, object, revert); break;
            case 9: $EditorRootView_EventAccessor.dispatchMainThreadStateChanges(eventSet, object, revert); break;
            case 10: $BrivaTixTitleBar_EventAccessor.dispatchMenuEnter(eventSet, object, revert); break;
            case 11: $BrivaTixTitleBar_EventAccessor.dispatchMenuLeaveA(eventSet, object, revert); break;
            case 12: $BrivaTixTitleBar_EventAccessor.dispatchMenuLeaveB(eventSet, object, revert); break;
            case 13: $BrivaTixTitleBar_EventAccessor.dispatchMenuStateChanges(eventSet, object, revert); break;
            case 14: $ProgressView_EventAccessor.dispatchExportStateA(eventSet, object, revert); break;
            case 15: $ProgressView_EventAccessor.dispatchExportProgress(eventSet, object, revert); break;
            case 16: $ProgressView_EventAccessor.dispatchExportStateB(eventSet, object, revert); break;
            case 17: $ProgressView_EventAccessor.dispatchExportStateC(eventSet, object, revert); break;
            case 18: $ProgressView_EventAccessor.dispatchExportStateD(eventSet, object, revert); break;
            case 19: $ProgressView_EventAccessor.dispatchMainThreadStateChanges(eventSet, object, revert); break;
            case 20: $ToolContainer_EventAccessor.dispatchToolStackChanged(eventSet, object, revert); break;
            case 21: $ToolContainer_EventAccessor.dispatchToolStackMainThread(eventSet, object, revert); break;
            case 22: $TrimSlider_EventAccessor.dispatchUpdateVideoListA(eventSet, object, revert); break;
            case 23: $TrimSlider_EventAccessor.dispatchUpdateVideoListB(eventSet, object, revert); break;
            case 24: $TrimSlider_EventAccessor.dispatchUpdateCurrentTime(eventSet, object, revert); break;
            case 25: $TrimSlider_EventAccessor.dispatchTrimMainThreadChanges(eventSet, object, revert); break;
            // Index 0, a negative number, or 26 and above lands here and throws with the index in
            // the message.
            default: throw new IllegalArgumentException("No widget event call " + index);
        }
    }
}
