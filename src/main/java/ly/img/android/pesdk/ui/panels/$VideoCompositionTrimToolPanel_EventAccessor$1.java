/*
 * A main-thread runnable that stores a VideoCompositionTrimToolPanel and an event set; when it
 * runs, it fetches HistoryState from the event set at that moment and passes it to the panel's
 * onMenuChanged.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

class $VideoCompositionTrimToolPanel_EventAccessor$1 extends ThreadUtils.MainThreadRunnable {

	final VideoCompositionTrimToolPanel val$object;

	final EventSetInterface val$caller;

	public $VideoCompositionTrimToolPanel_EventAccessor$1(VideoCompositionTrimToolPanel object, EventSetInterface caller) {
		super();
		val$object = object;
		val$caller = caller;
	}

	@Override
	public void run() {
		val$object.onMenuChanged(val$caller.getStateModel(HistoryState.class));
	}
}
