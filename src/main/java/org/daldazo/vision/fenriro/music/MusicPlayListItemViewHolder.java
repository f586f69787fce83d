/*
 * Binds one category tile: it loads the cover with 8 dp rounded corners, shows a default icon
 * while loading and on error, and sets the title. A click anywhere on the tile passes the category
 * to the callback.
 */
package org.daldazo.vision.fenriro.music;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import kotlin.jvm.functions.Function1;

import org.daldazo.vision.fenriro.R;

import org.daldazo.vision.fenriro.databinding.CeMusicPlaylistInnerItemBinding;

import kotlin.Unit;

import org.daldazo.vision.fenriro.util.ClickHandler;
import org.daldazo.vision.fenriro.util.DisplayUtils;

public final class MusicPlayListItemViewHolder extends RecyclerView.ViewHolder {

  private final CeMusicPlaylistInnerItemBinding binding;
  private final Function1<MusicCategory, Unit> itemClick;

  public MusicPlayListItemViewHolder(CeMusicPlaylistInnerItemBinding binding,
      Function1<? super MusicCategory, Unit> itemClick) {
    super(binding.getRoot());
    this.binding = binding;
    this.itemClick = (Function1<MusicCategory, Unit>) itemClick;
  }

  public final void bind(final MusicCategory model) {
    // The listener is replaced on each bind, so a recycled holder reports the category bound last,
    // not its earlier one.
    binding.getRoot()
        .setOnClickListener(new ClickHandler() {
          @Override
          public void onClick() {
            itemClick.invoke(model);
          }
        });

    Glide.with(binding.playlistIcon).load(model.getCoverImage()).placeholder(
        R.drawable.ce_playlist_default_icon).apply(RequestOptions.bitmapTransform(
        new RoundedCorners(DisplayUtils.INSTANCE.dpToPx(binding.getRoot().getContext(), 8.0F)))).error(
        R.drawable.ce_playlist_default_icon).into(binding.playlistIcon);

    binding.titleText.setText(model.getTitle());
  }
}
