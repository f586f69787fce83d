/*
 * Holds the two typed views of the ce_music_playlist_inner_item layout, an icon and a title, and
 * inflates that layout through data binding.
 */
package org.daldazo.vision.fenriro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import org.daldazo.vision.fenriro.R;

/**
 * Typed views of ce_music_playlist_inner_item.
 */
public abstract class CeMusicPlaylistInnerItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView playlistIcon;

  @NonNull
  public final TextView titleText;

  /**
   * The two views come in slot order 1 and 2 of the Impl's array; the root is not kept as a field.
   */
  protected CeMusicPlaylistInnerItemBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView playlistIcon, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.playlistIcon = playlistIcon;
    this.titleText = titleText;
  }

  @NonNull
  public static CeMusicPlaylistInnerItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // This returns the generated Impl for the layout, with its views already mapped.
    return ViewDataBinding.inflateInternal(inflater, R.layout.ce_music_playlist_inner_item, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
