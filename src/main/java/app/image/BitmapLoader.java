/*
 * Decodes one image from a URL into an RGB_565 bitmap through Glide, blocking inside the
 * constructor until the request ends or its 30-second timeout passes. When both requested sides
 * are nonnegative, the image is fitted to that box by center-crop or center-inside. Otherwise it
 * is decoded without a target size, and the decoded dimensions are recorded. Any failure is logged
 * and leaves bitmap null, which callers read as a failed load.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.FutureTarget;

public final class BitmapLoader {
    /**
     * Shared by all instances and filled from the display metrics the first time a loader is
     * built; -1 means not yet read.
     */
    public static int screenWidth = -1;
    public static int screenHeight = -1;
    public Bitmap bitmap;
    public final Context context;
    public FutureTarget<Bitmap> future;
    public int width;
    public int height;
    /**
     * These stay -1 unless the unsized path decodes a bitmap, so a sized 200x100 load leaves them
     * at -1 even when it succeeds.
     */
    public int bitmapWidth = -1;
    public int bitmapHeight = -1;

    public BitmapLoader(Context context, String url, int width, int height, boolean centerCrop) {
        if (screenWidth == -1 || screenHeight == -1) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }
        this.context = context;
        this.width = width;
        this.height = height;
        try {
            // Both sides must be nonnegative to use the sized path; width 300 with height -1 goes
            // to the unsized branch.
            if (width >= 0 && height >= 0) {
                if (centerCrop) {
                    this.future = Glide
                            .with(context)
                            .asBitmap()
                            .format(DecodeFormat.PREFER_RGB_565)
                            .timeout(30000)
                            .optionalCenterCrop()
                            .load(url)
                            .submit(this.width, this.height);
                } else {
                    this.future = Glide
                            .with(context)
                            .asBitmap()
                            .format(DecodeFormat.PREFER_RGB_565)
                            .timeout(30000)
                            .optionalCenterInside()
                            .load(url)
                            .submit(this.width, this.height);
                }
                // get() blocks the calling thread until Glide finishes, fails or times out.
                this.bitmap = this.future.get();
            } else {
                this.future = Glide
                        .with(context)
                        .asBitmap()
                        .format(DecodeFormat.PREFER_RGB_565)
                        .timeout(30000)
                        .optionalCenterInside()
                        .load(url)
                        .centerInside()
                        .submit();
                this.bitmap = this.future.get();
                // Replaces the requested -1 sizes with the real bitmap size, so the renderer can
                // size its surface to the decoded image.
                if (this.bitmap != null) {
                    this.width = this.bitmap.getWidth();
                    this.height = this.bitmap.getHeight();
                    this.bitmapWidth = this.bitmap.getWidth();
                    this.bitmapHeight = this.bitmap.getHeight();
                }
            }
        } catch (Exception e) {
            // Timeouts, interruptions and load errors all end up here; bitmap stays null and no
            // exception reaches the caller.
            Log.e("Flutter", "Flutter ===>>> url:" + url + " e:" + e.toString());
        }
    }
}
