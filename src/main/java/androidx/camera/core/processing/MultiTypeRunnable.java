/*
 * Carries a target and two ints into a Runnable that calls the static handler the selector picks,
 * passing the ints in stored order. Each branch needs its own target type. The rear display branch
 * takes the ints before the target and has its own constructor that fixes the selector at 2.
 */
package androidx.camera.core.processing;

import androidx.camera.view.CameraController;
import androidx.window.area.WindowAreaControllerImpl;

import ly.img.android.pesdk.ui.panels.AudioGalleryToolPanel;
import ly.img.android.pesdk.ui.panels.StickerToolPanel;
import ly.img.android.pesdk.ui.panels.VideoLibraryToolPanel;

import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;

/** Runnable that passes a target and two ints to one of several callbacks chosen by the selector. */
public final class MultiTypeRunnable implements Runnable {
    public final int selector;
    public final Object target;

    public final int firstValue;

    public final int secondValue;

    /**
     * The selector is the third int parameter and the target comes last, while i and i2 become
     * firstValue and secondValue.
     */
    public MultiTypeRunnable(int i, int i2, int i3, Object obj) {
        this.selector = i3;
        this.target = obj;
        this.firstValue = i;
        this.secondValue = i2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // A target of the wrong class for the chosen branch throws ClassCastException when run
        // executes.
        switch (this.selector) {
            case 0:
                SurfaceEdge.c((SurfaceEdge) this.target, this.firstValue, this.secondValue);
                return;
            case 1:
                CameraController.c((CameraController) this.target, this.firstValue, this.secondValue);
                return;
            case 2:
                // This handler takes the two ints first and the target last, unlike every other
                // branch.
                WindowAreaControllerImpl.RearDisplayPresentationSessionConsumer.a(this.firstValue, this.secondValue,
                        (WindowAreaControllerImpl.RearDisplayPresentationSessionConsumer) this.target);
                return;
            case 3:
                AudioGalleryToolPanel.f((AudioGalleryToolPanel) this.target, this.firstValue, this.secondValue);
                return;
            case 4:
                StickerToolPanel.g((StickerToolPanel) this.target, this.firstValue, this.secondValue);
                return;
            case 5:
                VideoLibraryToolPanel.f((VideoLibraryToolPanel) this.target, this.firstValue, this.secondValue);
                return;
            case 6:
                SurfaceTextureHelper.e((SurfaceTextureHelper) this.target, this.firstValue, this.secondValue);
                return;
            // Selector 7 and any unlisted value treat the target as a SurfaceViewRenderer.
            default:
                SurfaceViewRenderer.a((SurfaceViewRenderer) this.target, this.firstValue, this.secondValue);
                return;
        }
    }

    /**
     * Gives the same result as the general constructor called with selector 2, so run always takes
     * the rear display branch.
     */
    public MultiTypeRunnable(int i, int i2, WindowAreaControllerImpl.RearDisplayPresentationSessionConsumer rearDisplayPresentationSessionConsumer) {
        this.selector = 2;
        this.firstValue = i;
        this.secondValue = i2;
        this.target = rearDisplayPresentationSessionConsumer;
    }
}
