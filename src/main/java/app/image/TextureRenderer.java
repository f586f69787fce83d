/*
 * Loads one image and draws it once onto a Flutter surface texture. run executes either on the
 * network pool or on the IO thread, as chosen by CacheDownloader. It decodes through the blocking
 * BitmapLoader, then, under the object's lock, draws the bitmap over the whole surface and posts a
 * ready or failure notifier to the main thread. dispose takes the same lock, so releasing the
 * surface and texture cannot interleave with a draw. It also removes the task from both queues.
 */
package app.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

import com.bumptech.glide.Glide;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

public final class TextureRenderer implements Runnable {
    public final Context context;
    public final TextureRegistry.SurfaceTextureEntry textureEntry;
    public final String url;
    public final boolean centerCrop;
    public final MethodChannel.Result result;
    public Surface surface;
    public BitmapLoader loader;
    /**
     * Set only by dispose. run checks it under the lock before drawing, and ReadyNotifier reads it
     * again before replying.
     */
    public boolean disposed;
    public int width;
    public int height;
    public int imageWidth;
    public int imageHeight;

    public TextureRenderer(Context context, TextureRegistry.SurfaceTextureEntry textureEntry, String url, int width, int height, boolean centerCrop, MethodChannel.Result result) {
        this.context = context;
        this.textureEntry = textureEntry;
        this.url = url;
        this.width = width;
        this.height = height;
        this.centerCrop = centerCrop;
        this.result = result;
    }

    public synchronized void dispose() {
        disposed = true;
        if (surface != null) {
            surface.release();
        }
        if (textureEntry != null) {
            textureEntry.release();
        }
        // Clears only a Glide request that is still in flight.
        if (loader != null && !loader.future.isDone()) {
            Glide.with(loader.context).clear(loader.future);
        }
        // dispose does not know which queue got the task, so it removes it from both; removing
        // from a queue that does not hold it has no effect.
        DispatcherExecutors.executor.remove(this);
        DispatcherExecutors.ioHandler.removeCallbacks(this);
    }

    @Override
    public void run() {
        // Decoding happens outside the lock, so a dispose call is not held up for the whole
        // download.
        loader = new BitmapLoader(this.context, this.url, this.width, this.height, this.centerCrop);
        // In the unsized path these become the decoded bitmap's dimensions; in the sized path they
        // stay as requested.
        this.width = loader.width;
        this.height = loader.height;
        this.imageWidth = loader.bitmapWidth;
        this.imageHeight = loader.bitmapHeight;
        synchronized (this) {
            boolean success = !disposed
                    && loader != null
                    && loader.bitmap != null
                    && !loader.bitmap.isRecycled();
            if (success) {
                try {
                    SurfaceTexture texture = textureEntry.surfaceTexture();
                    // The buffer is sized to the draw box, and the null source rectangle scales
                    // the whole bitmap into that box.
                    texture.setDefaultBufferSize(width, height);
                    Rect rect = new Rect(0, 0, width, height);
                    surface = new Surface(texture);
                    Canvas canvas = surface.lockCanvas(rect);
                    canvas.drawBitmap(loader.bitmap, null, rect, null);
                    surface.unlockCanvasAndPost(canvas);
                    DispatcherExecutors.mainHandler.post(new ReadyNotifier(this));
                } catch (Exception e) {
                    Log.e("TextureImageRenderer", "width:" + width + " height:" + height, e);
                    DispatcherExecutors.mainHandler.post(new FailureNotifier(this));
                }
            } else {
                DispatcherExecutors.mainHandler.post(new FailureNotifier(this));
            }
        }
    }
}
