/*
 * An ArrayList that reports adds, single removals, replacements and clears to registered callbacks
 * such as a list adapter. Callbacks run after super has applied the change, and removals also call
 * them before. Single-item changes report an index, and bulk ones report a range with an inclusive
 * start and an exclusive end. set(Collection) reports only listInvalid. Callbacks live in a
 * copy-on-write list, so a callback may add or remove callbacks while a notification loops over
 * them. Only the items are parcelled, never the callbacks.
 */
package ly.img.android.pesdk.utils;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An ArrayList that tells its callbacks (e.g. a list adapter) which items were added, removed or changed. */
public class DataSourceArrayList<T> extends ArrayList<T> implements IDataSource, Parcelable {

    public interface Callback {
        void listInvalid(List list);

        void listItemAdded(List list, int index);

        void beforeListItemRemoved(List list, int index);

        void listItemRemoved(List list, int index);

        void listItemChanged(List list, int index);

        void listItemsAdded(List list, int startIndex, int endIndex);

        void beforeListItemsRemoved(List list, int startIndex, int endIndex);

        void listItemsRemoved(List list, int startIndex, int endIndex);
    }

    private final CopyOnWriteArrayList<Callback> callbacks = new CopyOnWriteArrayList<>();

    public DataSourceArrayList() {
        super();
    }

    public DataSourceArrayList(@NonNull Collection<? extends T> items) {
        super(items);
    }

    @SuppressWarnings("unchecked")
    protected DataSourceArrayList(Parcel in) {
        super();
        // No callback can exist yet, so filling from the parcel fires nothing.
        in.readList(this, DataSourceArrayList.class.getClassLoader());
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeList(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DataSourceArrayList> CREATOR = new Creator<DataSourceArrayList>() {
        @Override
        public DataSourceArrayList createFromParcel(Parcel source) {
            return new DataSourceArrayList(source);
        }

        @Override
        public DataSourceArrayList[] newArray(int size) {
            return new DataSourceArrayList[size];
        }
    };

    @Override
    public void addCallback(Callback callback) {
        // A callback already present is not added twice, so it hears each change once.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    @Override
    public boolean add(T item) {
        boolean added = super.add(item);
        // The appended item is last, so after the add its index is size() - 1.
        for (Callback callback : callbacks) callback.listItemAdded(this, size() - 1);
        return added;
    }

    @Override
    public void add(int index, T item) {
        super.add(index, item);
        for (Callback callback : callbacks) callback.listItemAdded(this, index);
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends T> items) {
        // Example: a list of 3 items plus 2 new ones reports listItemsAdded(list, 3, 5). An empty
        // collection changes nothing and reports nothing.
        int start = size();
        boolean added = super.addAll(items);
        if (added) {
            for (Callback callback : callbacks) callback.listItemsAdded(this, start, size());
        }
        return added;
    }

    @Override
    public T set(int index, T item) {
        T old = super.set(index, item);
        for (Callback callback : callbacks) callback.listItemChanged(this, index);
        return old;
    }

    /** Replaces the whole content with the items. */
    public void set(@NonNull Collection<? extends T> items) {
        // Calls go to super so the overridden clear and addAll fire no range events. Callbacks get
        // one listInvalid instead, even when the list stays empty.
        super.clear();
        super.addAll(items);
        for (Callback callback : callbacks) callback.listInvalid(this);
    }

    @Override
    public T remove(int index) {
        // Before-callbacks run while the item is still in the list, so they can still read it at
        // that index.
        for (Callback callback : callbacks) callback.beforeListItemRemoved(this, index);
        T removed = super.remove(index);
        for (Callback callback : callbacks) callback.listItemRemoved(this, index);
        return removed;
    }

    @Override
    public boolean remove(Object item) {
        int index = indexOf(item);
        if (index < 0) {
            return false;
        }
        // Goes through remove(int) so the same before and after callbacks fire. Only the first
        // equal item is removed, and a missing item returns false with no callback.
        remove(index);
        return true;
    }

    @Override
    public void clear() {
        // The size is read first because the range 0 to size must still be reported after
        // super.clear() empties the list. Clearing an empty list fires nothing.
        int size = size();
        if (size > 0) {
            for (Callback callback : callbacks) callback.beforeListItemsRemoved(this, 0, size);
        }
        super.clear();
        if (size > 0) {
            for (Callback callback : callbacks) callback.listItemsRemoved(this, 0, size);
        }
    }
}
