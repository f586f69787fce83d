/*
 * Checks whether a URL can be served from Glide's disk cache without touching the network, then
 * routes its renderer by the answer. Cache hits go to the front of the single IO thread's queue,
 * and misses go to the network thread pool. It runs on the computation thread, posted there by the
 * create call.
 */
package app.image;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public final class CacheDownloader implements Runnable {
    public final int width;
    public final int height;
    public final String url;
    public final TextureRenderer renderer;

    public CacheDownloader(int width, int height, String url, TextureRenderer renderer) {
        this.width = width;
        this.height = height;
        this.url = url;
        this.renderer = renderer;
    }

    @Override
    public void run() {
        File file = null;
        try {
            if (width >= 0 && height >= 0) {
                // onlyRetrieveFromCache makes a miss fail instead of downloading, so get() throws,
                // and the catch below leaves file null.
                file = Glide.with(ImagePlugin.appContext).downloadOnly().load(url).apply(new RequestOptions().onlyRetrieveFromCache(true)).submit(width, height).get();
            } else {
                file = Glide.with(ImagePlugin.appContext).downloadOnly().load(url).apply(new RequestOptions().onlyRetrieveFromCache(true)).submit().get();
            }
        } catch (Exception ignored) {
            // not in the cache; the renderer then runs on the network pool
        }
        if (file == null) {
            DispatcherExecutors.executor.execute(renderer);
        } else {
            // postAtFrontOfQueue lets a cache hit run before renders already waiting on the IO
            // thread.
            DispatcherExecutors.ioHandler.postAtFrontOfQueue(renderer);
        }
    }
}
