package ly.img.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import ly.img.android.pesdk.backend.model.chunk.MultiRect;

/** The photo editor's access to the app (see {@link BRIVATIX}). */
public final class PESDK {

    private PESDK() {
    }

    public static Context getAppContext() {
        return BRIVATIX.getAppContext();
    }

    public static Resources getAppResource() {
        return BRIVATIX.getAppResource();
    }

    /**
     * The bitmap fitted to the size of the rect: returned as it is when the sizes match, else
     * scaled to the rect's size. The offsets move the fitted area and are not used for scaling.
     */
    public static Bitmap checkFitting(Bitmap bitmap, MultiRect rect, float offsetX, float offsetY) {
        int width = Math.max(1, Math.round(rect.width()));
        int height = Math.max(1, Math.round(rect.height()));
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
