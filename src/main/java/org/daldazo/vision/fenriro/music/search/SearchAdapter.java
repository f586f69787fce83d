/*
 * Adapter for the search sheet's list, where each row shows a SearchItem's name and an enter icon.
 * Its selected state is set from the item's history flag. Taps are routed to an
 * OnSearchItemClickListener by position. A tap on a selected icon goes to onDeleteClick, and a tap
 * on the row goes to onItemClick. The owner passes in the list it keeps, and it tells the adapter
 * when that list changes.
 */
package org.daldazo.vision.fenriro.music.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.daldazo.vision.fenriro.R;


import org.daldazo.vision.fenriro.util.ThemeColors;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  public static class NormalHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public RelativeLayout itemLayout;
    public ImageView enterIcon;
    public View divider;

    public NormalHolder(View view) {
      super(view);

      titleView = view.findViewById(R.id.tv_search_result);
      itemLayout = view.findViewById(R.id.item_search);
      enterIcon = view.findViewById(R.id.iv_enter);
      divider = view.findViewById(R.id.line);
    }
  }

  /**
   * Holds the caller's list reference rather than a copy, so the owner's changes show up after a
   * notify call; getItemCount assumes setItems has run.
   */
  public ArrayList<SearchItem> items;
  public Context context;
  public OnSearchItemClickListener listener;

  public SearchAdapter(Context context) {
    this.context = context;
  }

  /**
   * Forwards to onDeleteClick only when the icon is selected, which onBindViewHolder sets for
   * history items only, so suggestion rows ignore icon taps.
   */
  private void onCheckClicked(int position, View view) {
    if (listener != null) {
      if (view.isSelected()) {
        listener.onDeleteClick(position);
      }
    }
  }

  /**
   * Any tap on the row layout is forwarded to onItemClick, whatever the item's history flag.
   */
  private void onDeleteClicked(int position, View view) {
    if (listener != null) {
      listener.onItemClick(position);
    }
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  public void setItems(ArrayList<SearchItem> items) {
    this.items = items;
    this.notifyDataSetChanged();
  }

  public void setListener(OnSearchItemClickListener listener) {
    this.listener = listener;
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
      @SuppressLint("RecyclerView") int position) {

    // The cast holds because onCreateViewHolder only ever returns NormalHolder.
    NormalHolder normalHolder = (NormalHolder) holder;
    normalHolder.titleView.setText(items.get(position).getName());

    // Text and divider colors are picked from two color resources through ThemeColors on every
    // bind.
    int textColor = ThemeColors.getColor(context, R.color.ce_color_000000, R.color.ce_color_ffffff);
    normalHolder.titleView.setTextColor(textColor);

    int lineColor = ThemeColors.getColor(context, R.color.ce_color_E8E9EF, R.color.ce_color_373A4E);
    normalHolder.divider.setBackgroundColor(lineColor);

    // The selected state marks history rows and is what onCheckClicked checks before reporting a
    // delete.
    normalHolder.enterIcon.setSelected(items.get(position).isHistory() ? true : false);
    // Listeners are replaced on each bind and capture the bound position, so a stale position can
    // only arise if the list changes without a rebind.
    normalHolder.enterIcon.setOnClickListener(v -> {
      onCheckClicked(position, v);
    });
    normalHolder.itemLayout.setOnClickListener(v -> {
      onDeleteClicked(position, v);
    });
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(
      @NonNull ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(context);
    // Inflates without attaching, since RecyclerView adds the item view to the parent itself.
    View normalView = inflater.inflate(R.layout.ce_item_search_result, parent, false);
    return new NormalHolder(normalView);
  }
}
