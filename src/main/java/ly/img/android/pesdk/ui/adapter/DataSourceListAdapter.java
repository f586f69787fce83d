/*
 * Backs a RecyclerView with a list of DataSourceInterface entries. Each entry's layout resource id
 * serves as its view type, and the matching view holder is built by reflection from the class the
 * entry names. The adapter remembers one selected entry, and clicks bound in onBindViewHolder go
 * through dispatchOnItemClick, which selects selectable entries and then calls the listener. When
 * the list passed to setData is an IDataSource, the adapter registers as its callback and turns
 * each list change into the matching notify call. It unregisters from the old list whenever a new
 * one is set.
 */
package ly.img.android.pesdk.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.pesdk.utils.DataSourceArrayList;
import ly.img.android.pesdk.utils.IDataSource;

/**
 * Shows a list of DataSourceInterface entries, each with its own layout and view holder; keeps one
 * entry selected and tells a listener which entry was clicked. A list that is an IDataSource keeps
 * the adapter up to date.
 */
public class DataSourceListAdapter extends RecyclerView.Adapter<DataSourceListAdapter.ViewHolder>
    implements DataSourceArrayList.Callback {

    public interface OnItemClickListener<T extends DataSourceInterface> {
        void onItemClick(T item);
    }

    /** Binds one entry to its view. */
    public abstract static class ViewHolder<T, P> extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public abstract void bindData(T data);

        public void setSelectedState(boolean selected) {
            itemView.setSelected(selected);
        }
    }

    /**
     * Never null, because setData swaps a null list for an empty one, so size and index calls need
     * no null check.
     */
    private List<? extends DataSourceInterface> data = new ArrayList<>();
    /**
     * The selected entry, compared by equals; null means none is selected.
     */
    @Nullable
    private DataSourceInterface selection = null;
    @Nullable
    private OnItemClickListener listener = null;

    public List<? extends DataSourceInterface> getData() {
        return data;
    }

    public void setData(@Nullable List<? extends DataSourceInterface> list) {
        setData(list, false);
    }

    /** @param keepSelection keep the selected entry if the new list holds it. */
    public void setData(@Nullable List<? extends DataSourceInterface> list, boolean keepSelection) {
        // Unregisters from the old list first, so that its later changes no longer reach this
        // adapter and shift rows of the new list.
        if (data instanceof IDataSource) {
            ((IDataSource) data).removeCallback(this);
        }
        data = list != null ? list : new ArrayList<>();
        if (data instanceof IDataSource) {
            ((IDataSource) data).addCallback(this);
        }
        // Without keepSelection the selection is always cleared. With it, the selection survives
        // only if the new list contains an equal entry, so a list rebuilt with the same entries
        // keeps its highlight.
        if (!keepSelection || !data.contains(selection)) {
            selection = null;
        }
        // A full refresh is needed here, since the old and new lists can differ in any way.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        this.listener = listener;
    }

    @Nullable
    public DataSourceInterface getEntityAt(int position) {
        // Out-of-range positions, such as -1 or size(), give null instead of throwing, so callers
        // may pass unchecked positions.
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public int getPosition(DataSourceInterface entity) {
        return data.indexOf(entity);
    }

    public void setSelection(@Nullable DataSourceInterface entity) {
        // An unselectable entry leaves the current selection untouched, while null always passes
        // and clears it.
        if (entity != null && !entity.isSelectable()) {
            return;
        }
        // The old row's position is read before the field changes, so both the previously selected
        // row and the newly selected row redraw. A position of -1, meaning the entry is not in the
        // list, skips that refresh.
        int old = getPosition(selection);
        selection = entity;
        if (old >= 0) notifyItemChanged(old);
        int position = getPosition(entity);
        if (position >= 0) notifyItemChanged(position);
    }

    public void setSelection(int position) {
        setSelection(getEntityAt(position));
    }

    @Nullable
    public DataSourceInterface getSelection() {
        return selection;
    }

    /** Handles the entry as if it had been clicked: selects it and tells the listener. */
    @SuppressWarnings("unchecked")
    public void dispatchOnItemClick(@Nullable DataSourceInterface entity) {
        if (entity == null) {
            return;
        }
        // A non-selectable entry still reaches the listener but does not change the selection.
        if (entity.isSelectable()) {
            setSelection(entity);
        }
        if (listener != null) {
            listener.onItemClick(entity);
        }
    }

    public void dispatchOnItemClick(int position) {
        dispatchOnItemClick(getEntityAt(position));
    }

    public void invalidateItem(DataSourceInterface entity) {
        int position = getPosition(entity);
        if (position >= 0) notifyItemChanged(position);
    }

    public void revalidateData() {
        notifyDataSetChanged();
    }

    public RecyclerView.ViewHolder unwrapViewHolder(RecyclerView.ViewHolder viewHolder) {
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Entries that share a layout share one view type and one holder pool, so they must name
        // the same holder class.
        return data.get(position).getLayout();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int layout) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // The view type carries only the layout, so the holder class is taken from the first entry
        // in the current list that has that layout.
        Class<? extends ViewHolder> holderClass = null;
        for (DataSourceInterface entity : data) {
            if (entity.getLayout() == layout) {
                holderClass = entity.getViewHolderClass();
                break;
            }
        }
        try {
            // Needs a public constructor taking one View. A missing constructor, or no entry with
            // this layout (holderClass still null), becomes an IllegalStateException.
            return holderClass.getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException | NullPointerException e) {
            throw new IllegalStateException("No view holder for layout " + layout, e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final DataSourceInterface entity = data.get(position);
        holder.bindData(entity);
        // The selection state is reapplied on every bind, because a recycled view may still carry
        // the selected flag of an earlier entry.
        holder.setSelectedState(entity.equals(selection));
        // The listener captures the entity rather than the position, and the next bind of this
        // view replaces it.
        holder.itemView.setOnClickListener(view -> dispatchOnItemClick(entity));
    }

    // The list's callbacks: keep the rows in step with the list.

    @Override
    public void listInvalid(List list) {
        notifyDataSetChanged();
    }

    @Override
    public void listItemAdded(List list, int index) {
        notifyItemInserted(index);
    }

    @Override
    public void beforeListItemRemoved(List list, int index) {
    }

    @Override
    public void listItemRemoved(List list, int index) {
        notifyItemRemoved(index);
    }

    @Override
    public void listItemChanged(List list, int index) {
        notifyItemChanged(index);
    }

    @Override
    public void listItemsAdded(List list, int startIndex, int endIndex) {
        // The callback passes an end index, so the difference is the count: start 2 and end 5
        // insert three rows, at positions 2 to 4.
        notifyItemRangeInserted(startIndex, endIndex - startIndex);
    }

    @Override
    public void beforeListItemsRemoved(List list, int startIndex, int endIndex) {
    }

    @Override
    public void listItemsRemoved(List list, int startIndex, int endIndex) {
        notifyItemRangeRemoved(startIndex, endIndex - startIndex);
    }
}
