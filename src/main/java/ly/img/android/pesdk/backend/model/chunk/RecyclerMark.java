package ly.img.android.pesdk.backend.model.chunk;

import androidx.annotation.Nullable;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The head of a chain of pooled objects: chain each new object to {@link #getLast()} and make it
 * the last; recycling the mark recycles the whole chain.
 */
public final class RecyclerMark implements Recyclable {
    private static final ConcurrentLinkedQueue<RecyclerMark> POOL = new ConcurrentLinkedQueue<>();

    @Nullable
    private Recyclable alsoRecyclable = null;
    private Recyclable last = this;

    private RecyclerMark() {
    }

    public static RecyclerMark obtain() {
        RecyclerMark mark = POOL.poll();
        return mark != null ? mark : new RecyclerMark();
    }

    public Recyclable getLast() {
        return last;
    }

    public void setLast(Recyclable last) {
        this.last = last;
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
        last = this;
        POOL.add(this);
        if (next != null) {
            next.recycle();
        }
    }
}
