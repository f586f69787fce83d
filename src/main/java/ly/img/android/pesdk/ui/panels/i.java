package ly.img.android.pesdk.ui.panels;

/**
 * Runs one of the sticker panel's actions, chosen by the selector.
 */
public final class i implements Runnable {

    public final int a;
    public final StickerToolPanel c;

    public i(StickerToolPanel panel, int selector) {
        this.a = selector;
        this.c = panel;
    }

    @Override
    public final void run() {
        // Only selector 0 runs d, and any other value, including a negative one, runs f.
        switch (a) {
            case 0:
                StickerToolPanel.d(c);
                return;
            default:
                StickerToolPanel.f(c);
                return;
        }
    }
}
