package org.daldazo.vision.fenriro.paging.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

/**
 * ViewHolder base type that NetworkState binders create and bind; subclasses add the views and
 * behavior.
 */
public abstract class BaseNetworkStateViewHolder extends RecyclerView.ViewHolder {
  public BaseNetworkStateViewHolder(View itemView) {
    super(itemView);
    Intrinsics.checkNotNullParameter(itemView, "itemView");
  }
}
