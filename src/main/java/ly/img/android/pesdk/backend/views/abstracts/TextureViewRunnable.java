/*
 * A Runnable that holds a texture view and an action index and, when run, passes the view to one
 * of three static methods on BrivaTixUITextureView chosen by that index.
 */
package ly.img.android.pesdk.backend.views.abstracts;

/**
 * Runs one of the view's posted actions, chosen by index.
 */
public final class TextureViewRunnable implements Runnable {
    public final int index;
    public final BrivaTixUITextureView view;

    public TextureViewRunnable(BrivaTixUITextureView view, int index) {

        this.index = index;
        this.view = view;
    }

    @Override
    public final void run() {

        switch (this.index) {
            case 0:
                BrivaTixUITextureView.runPostedRender(this.view);
                break;
            case 1:
                BrivaTixUITextureView.runPostedUpdate(this.view);
                break;
            // Any index other than 0 or 1, negative values included, runs the finish action. For
            // example, index 2 or -1 both reach runPostedFinish.
            default:
                BrivaTixUITextureView.runPostedFinish(this.view);
        }

    }
}
