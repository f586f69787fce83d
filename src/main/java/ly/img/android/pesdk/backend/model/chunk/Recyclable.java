package ly.img.android.pesdk.backend.model.chunk;

import androidx.annotation.Nullable;

/** An object from a pool that goes back when recycled, taking the object chained to it along. */
public interface Recyclable {
    @Nullable
    Recyclable getAlsoRecyclable();

    void setAlsoRecyclable(@Nullable Recyclable recyclable);

    void recycle();
}
