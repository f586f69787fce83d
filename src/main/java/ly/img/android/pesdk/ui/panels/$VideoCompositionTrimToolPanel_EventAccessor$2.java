/*
 * A main-thread runnable that keeps only a VideoCompositionTrimToolPanel and calls its
 * updateTimeViews when run, with no event set or state.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

class $VideoCompositionTrimToolPanel_EventAccessor$2 extends ThreadUtils.MainThreadRunnable {

	final VideoCompositionTrimToolPanel val$object;

	public $VideoCompositionTrimToolPanel_EventAccessor$2(VideoCompositionTrimToolPanel object) {
		super();
		val$object = object;
	}

	@Override
	public void run() {
		val$object.updateTimeViews();
	}
}
