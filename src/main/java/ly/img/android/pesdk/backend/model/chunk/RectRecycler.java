/*
 * Static pool of android Rects, shared across threads through a concurrent queue.
 */
package ly.img.android.pesdk.backend.model.chunk;

import android.graphics.Rect;

import java.util.concurrent.ConcurrentLinkedQueue;

/** A pool of integer rects. */
public final class RectRecycler {
    private static final ConcurrentLinkedQueue<Rect> POOL = new ConcurrentLinkedQueue<>();

    private RectRecycler() {
    }

    public static Rect obtain(int left, int top, int right, int bottom) {
        Rect rect = POOL.poll();
        if (rect == null) {
            rect = new Rect();
        }
        // All four sides are set, so no value from an earlier use carries over.
        rect.set(left, top, right, bottom);
        return rect;
    }

    public static void recycle(Rect rect) {
        // The caller must stop using the rect after this, because obtain may hand it out again.
        POOL.add(rect);
    }
}
