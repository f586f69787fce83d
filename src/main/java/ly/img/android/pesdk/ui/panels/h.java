/*
 * Adapts the activity-result callback to three receiver types, keeping the receiver as a plain
 * Object so one class serves sticker, video library and video composer targets.
 */
package ly.img.android.pesdk.ui.panels;

import android.content.Intent;

import ly.img.android.pesdk.ui.activity.BrivaTixActivity;
import ly.img.android.pesdk.ui.widgets.VideoComposerView;

/**
 * Forwards an activity result to the target's handler, chosen by the selector.
 */
public final class h implements BrivaTixActivity.OnActivityResult {

    public final int a;
    public final Object b;

    public h(Object target, int selector) {
        this.a = selector;
        this.b = target;
    }

    @Override
    public final void onActivityResult(int resultCode, Intent data) {
        // The selector must match the receiver's type: each case casts b, so a mismatched pair
        // fails with ClassCastException only when a result arrives.
        switch (a) {
            case 0:
                StickerToolPanel.h((StickerToolPanel) b, resultCode, data);
                return;
            case 1:
                VideoLibraryToolPanel.d((VideoLibraryToolPanel) b, resultCode, data);
                return;
            default:
                VideoComposerView.c((VideoComposerView) b, resultCode, data);
                return;
        }
    }
}
