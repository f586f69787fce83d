/*
 * Wraps a panel and a fixed selector in a Runnable, letting one class stand in for four of that
 * panel's static actions.
 */
package ly.img.android.pesdk.ui.panels;

/**
 * Runs one of the audio gallery panel's actions, chosen by the selector.
 */
public final class e implements Runnable {

    public final int a;
    public final AudioGalleryToolPanel c;

    public e(AudioGalleryToolPanel panel, int selector) {
        this.a = selector;
        this.c = panel;
    }

    @Override
    public final void run() {
        switch (a) {
            case 0:
                AudioGalleryToolPanel.i(c);
                return;
            case 1:
                AudioGalleryToolPanel.e(c);
                return;
            case 2:
                AudioGalleryToolPanel.h(c);
                return;
            // Any selector other than 0, 1 or 2 runs g, so no value is left without an action.
            default:
                AudioGalleryToolPanel.g(c);
                return;
        }
    }
}
