package resources;

import android.util.SparseArray;

/** Names of the data-binding BR ids, by id: no layout declares variables, so only "_all" (0). */
public abstract class BrNames {

    public static final SparseArray<String> names = new SparseArray<>(1);

    static {
        names.put(0, "_all");
    }
}
