/*
 * Holds layer settings in an ArrayList whose iterators come from a pool of up to 1000 iterator
 * objects shared by all lists, with access guarded by locking on that pool. iterator and
 * obtainIterator take a recycled iterator from the pool when one is found and otherwise build a
 * new one. An iterator offers itself back to the pool the first time hasNext reports the end.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;

import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;

/**
 * List of all AbsLayerSettings instances
 */
final public class LayerList extends ArrayList<AbsLayerSettings> {
    private static final int REUSE_COUNT = 1000;
    /**
     * Shared by every LayerList instance; a null slot is free, and both taking and returning
     * iterators synchronize on this array.
     */
    private static final LayerList.Itr[] reusePool = new LayerList.Itr[REUSE_COUNT];


    public LayerList(LayerListSettings layerListSettings) {
        super();
    }

    @NonNull
    @Override
    public Iterator<AbsLayerSettings> iterator() {
        return obtainIterator();
    }

    /**
     * Scans the pool from slot 0, clearing each non-null slot it visits, and stops at the first
     * iterator marked recycled; that one is re-pointed at this list, otherwise a fresh iterator is
     * built.
     */
    public LayerList.Itr obtainIterator() {
        boolean isIteratorReused = false;
        LayerList.Itr iterator = null;

        synchronized (reusePool) {
            for (int i = 0; i < REUSE_COUNT; i++) {
                iterator = reusePool[i];
                if (iterator != null) {
                    reusePool[i] = null;
                    if (iterator.isRecycled) {
                        isIteratorReused = true;
                        break;
                    }
                }
            }
        }
        if (isIteratorReused) {
            iterator.init(this);
        } else {
            iterator = new Itr(this);
        }

        return iterator;
    }

    /**
     * Returns -1 for an empty list.
     */
    public int topLayerIndex() {
        return size() - 1;
    }

    public static class Itr implements Iterator<AbsLayerSettings> {
        private volatile boolean isRecycled = false;
        private LayerList layerList = null;
        private int limit = 0;
        private int cursor = 0;

        public Itr(LayerList layerList) {
            init(layerList);
        }

        @Override
        public boolean hasNext() {
            // limit is the size captured at init, so elements added after the iterator was set up
            // are not visited, and reaching the end hands the iterator back to the pool.
            if (cursor < limit) {
                return true;
            } else {
                recycle();
                return false;
            }
        }

        public void init(LayerList layerList) {
            this.layerList = layerList;
            this.limit = layerList.size();
            this.cursor = 0;
        }

        public void recycle() {
            if (!isRecycled) {
                synchronized (reusePool) {
                    isRecycled = true;
                    layerList = null;
                    for (int i = 0; i < REUSE_COUNT; i++) {
                        if (reusePool[i] == null) {
                            reusePool[i] = this;
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public AbsLayerSettings next() {
            return layerList != null ? layerList.get(cursor++) : null;
        }
    }
}
