package ly.img.android.pesdk.backend.model.chunk;

import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import java.util.concurrent.ConcurrentLinkedQueue;

/** A pooled float rectangle with the geometry the editor computes on crops, stages and tiles. */
public class MultiRect extends RectF implements Recyclable {
    private static final ConcurrentLinkedQueue<MultiRect> POOL = new ConcurrentLinkedQueue<>();

    private boolean permanent = false;
    @Nullable
    private Recyclable alsoRecyclable = null;

    protected MultiRect() {
        super();
    }

    // region pool

    public static MultiRect obtain() {
        MultiRect rect = POOL.poll();
        if (rect == null) {
            rect = new MultiRect();
        }
        rect.setEmpty();
        return rect;
    }

    public static MultiRect obtain(float left, float top, float right, float bottom) {
        MultiRect rect = obtain();
        rect.set(left, top, right, bottom);
        return rect;
    }

    public static MultiRect obtain(int left, int top, int right, int bottom) {
        return obtain((float) left, (float) top, (float) right, (float) bottom);
    }

    public static MultiRect obtain(RectF source) {
        MultiRect rect = obtain();
        rect.set(source);
        return rect;
    }

    public static MultiRect obtain(Rect source) {
        MultiRect rect = obtain();
        rect.set(source);
        return rect;
    }

    /** Obtains a rect and chains it to the mark, so recycling the mark recycles it. */
    public static MultiRect obtainIn(@Nullable RecyclerMark mark, float left, float top, float right, float bottom) {
        MultiRect rect = obtain(left, top, right, bottom);
        if (mark != null) {
            mark.getLast().setAlsoRecyclable(rect);
            mark.setLast(rect);
        }
        return rect;
    }

    /** A rect that stays out of the pool. */
    public static MultiRect permanent(float left, float top, float right, float bottom) {
        MultiRect rect = new MultiRect();
        rect.permanent = true;
        rect.set(left, top, right, bottom);
        return rect;
    }

    @Nullable
    @Override
    public Recyclable getAlsoRecyclable() {
        return alsoRecyclable;
    }

    @Override
    public void setAlsoRecyclable(@Nullable Recyclable recyclable) {
        this.alsoRecyclable = recyclable;
    }

    @Override
    public void recycle() {
        Recyclable next = alsoRecyclable;
        alsoRecyclable = null;
        if (!permanent) {
            POOL.add(this);
        }
        if (next != null) {
            next.recycle();
        }
    }

    // endregion

    /**
     * A rect with the aspect of width x height, as large as fits into an area of areaWidth x
     * areaHeight, centered in it.
     */
    public static MultiRect generateCenteredRect(double width, double height, double areaWidth, double areaHeight) {
        double scale = Math.min(areaWidth / width, areaHeight / height);
        double fitWidth = width * scale;
        double fitHeight = height * scale;
        double left = (areaWidth - fitWidth) / 2.0;
        double top = (areaHeight - fitHeight) / 2.0;
        return obtain((float) left, (float) top, (float) (left + fitWidth), (float) (top + fitHeight));
    }

    public static MultiRect generateCenteredRect(float width, float height, int areaWidth, int areaHeight) {
        return generateCenteredRect((double) width, (double) height, (double) areaWidth, (double) areaHeight);
    }

    public float getWidth() {
        return width();
    }

    public float getHeight() {
        return height();
    }

    /** Sets the size, keeping the pivot (x, y) in place, or the center when pivot is null. */
    public MultiRect setSize(float width, float height, @Nullable float[] pivot) {
        float pivotX = pivot != null ? pivot[0] : centerX();
        float pivotY = pivot != null ? pivot[1] : centerY();
        float relativeX = width() != 0 ? (pivotX - left) / width() : 0.5f;
        float relativeY = height() != 0 ? (pivotY - top) / height() : 0.5f;
        left = pivotX - width * relativeX;
        top = pivotY - height * relativeY;
        right = left + width;
        bottom = top + height;
        return this;
    }

    /** Swaps top and bottom, e.g. for a GL viewport whose y axis points up. */
    public MultiRect flipVertical() {
        float oldTop = top;
        top = bottom;
        bottom = oldTop;
        return this;
    }

    /** Grows the rect by the given margin on each side. */
    public MultiRect addMargin(float left, float top, float right, float bottom) {
        this.left -= left;
        this.top -= top;
        this.right += right;
        this.bottom += bottom;
        return this;
    }
}
