/*
 * Binds one track row and keeps it in sync with three LiveData sources: download state, the
 * player's playing state for this bean, and the selection store's state for the bean's id. Row,
 * use-button and favorite clicks are forwarded to the callbacks with the bound bean. bind stores
 * the bean and each observer so that unbind can look the same sources up again and detach them.
 * Call unbind before the holder is bound to another bean, or the earlier observers stay attached
 * under the lifecycle owner and keep writing into this row.
 */
package org.daldazo.vision.fenriro.music;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import org.daldazo.vision.fenriro.R;

import org.daldazo.vision.fenriro.databinding.CeMusicListItemBinding;


import kotlin.Unit;

import org.daldazo.vision.fenriro.util.ClickHandler;
import org.daldazo.vision.fenriro.util.DisplayUtils;
import org.daldazo.vision.fenriro.util.DurationFormatter;

public final class MusicItemViewHolder extends RecyclerView.ViewHolder {

  private final CeMusicListItemBinding binding;
  private final LifecycleOwner lifecycleOwner;
  private final Function1<MusicBean, Unit> itemClick;
  private final Function1<MusicBean, Unit> applyClick;
  private final Function2<MusicBean, Boolean, Unit> favoriteClick;

  /**
   * Kept only so that unbind can find the LiveData sources by the same bean, or by its id, that
   * bind observed.
   */
  private MusicBean bean;

  /**
   * The three observer fields hold the exact instances passed to observe, because removeObserver
   * needs those instances; unbind sets each back to null.
   */
  private Observer<LoadState> playStateObserver;

  private Observer<Boolean> playingObserver;

  private Observer<Boolean> favoriteObserver;

  public MusicItemViewHolder(CeMusicListItemBinding binding, LifecycleOwner owner,
      Function1<? super MusicBean, Unit> itemClick, Function1<? super MusicBean, Unit> applyClick,
      Function2<? super MusicBean, ? super Boolean, Unit> favoriteClick) {
    super(binding.getRoot());
    this.binding = binding;
    this.lifecycleOwner = owner;
    this.itemClick = (Function1<MusicBean, Unit>) itemClick;
    this.applyClick = (Function1<MusicBean, Unit>) applyClick;
    this.favoriteClick = (Function2<MusicBean, Boolean, Unit>) favoriteClick;
  }

  public final void bind(final MusicBean model) {
    this.bean = model;

    binding.rootLayout.setOnClickListener(new ClickHandler() {
      @Override
      public void onClick() {
        itemClick.invoke(model);
      }
    });

    binding.useMusic.setOnClickListener(new ClickHandler() {
      @Override
      public void onClick() {
        applyClick.invoke(model);
      }
    });

    binding.favoriteIcon.setOnClickListener(new ClickHandler() {
      @Override
      public void onClick() {
        // Passes the inverse of the icon's current selected flag, so the callback gets the
        // requested new favorite value. The icon changes only when the selection store's observer
        // below reports it.
        favoriteClick.invoke(model, !binding.favoriteIcon.isSelected());
      }
    });

    // The corner radius is 4 dp converted to pixels for this context. The default cover shows
    // while the image loads and also when loading fails.
    Glide.with(binding.imgSound).load(model.getCoverUrl()).placeholder(
        R.drawable.ce_music_default_cover).apply(RequestOptions.bitmapTransform(
        new RoundedCorners(DisplayUtils.INSTANCE.dpToPx(binding.getRoot().getContext(), 4.0F)))).error(
        R.drawable.ce_music_default_cover).into(binding.imgSound);

    binding.titleText.setText(model.getTitle());
    binding.contentText.setText(model.getAuthor());
    binding.timeText.setText(DurationFormatter.format(model.getDuration()));

    this.playStateObserver = (state) -> {
      binding.progressView.setVisibility(
          Intrinsics.areEqual(state, LoadState.Loading.INSTANCE) ? View.VISIBLE : View.GONE);
      // The play icon is hidden while loading or while the player reports this bean as playing. A
      // null playing value counts as not playing because of Boolean.TRUE.equals.
      boolean shouldHidePlayImage = Intrinsics.areEqual(state, LoadState.Loading.INSTANCE)
          || Boolean.TRUE.equals(MusicPlayer.INSTANCE.playingState(model).getValue());
      binding.playImage.setVisibility(shouldHidePlayImage ? View.GONE : View.VISIBLE);
    };
    MusicDownloader.INSTANCE.stateOf(model)
        .observe(this.lifecycleOwner, this.playStateObserver);

    this.playingObserver = (it) -> {
      // Depends on the progress view's visibility, which the download-state observer sets. If not
      // playing and the spinner is gone, the icon is visible; if not playing but the spinner is
      // visible, it stays gone.
      binding.playImage.setVisibility(
          !it && binding.progressView.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);

      binding.lottieLikeanim.setVisibility(it ? View.VISIBLE : View.GONE);

      binding.useMusic.setVisibility(it ? View.VISIBLE : View.GONE);

      // The animation runs only while playing and is paused, not reset, otherwise.
      if (it) {
        binding.lottieLikeanim.playAnimation();
      } else {
        binding.lottieLikeanim.pauseAnimation();
      }
    };

    MusicPlayer.INSTANCE.playingState(model)
        .observe(this.lifecycleOwner, this.playingObserver);

    this.favoriteObserver = (it) -> {
      binding.favoriteIcon.setSelected(it);
    };

    // Favorite state is keyed by the bean's id rather than by the bean, and unbind uses the same
    // key.
    SelectionStore.INSTANCE.selectedState(model.getId())
        .observe(this.lifecycleOwner, this.favoriteObserver);
  }

  public final void unbind() {
    // If bind never ran, bean is null and nothing is removed. Because the observer fields are
    // nulled, a second unbind removes nothing.
    MusicBean bean = this.bean;
    if (bean != null) {
      if (this.playStateObserver != null) {
        MusicDownloader.INSTANCE.stateOf(bean)
            .removeObserver(this.playStateObserver);
      }

      this.playStateObserver = null;

      if (this.playingObserver != null) {
        MusicPlayer.INSTANCE.playingState(bean)
            .removeObserver(this.playingObserver);
      }
      this.playingObserver = null;

      if (this.favoriteObserver != null) {
        SelectionStore.INSTANCE.selectedState(bean.getId())
            .removeObserver(this.favoriteObserver);
      }

      this.favoriteObserver = null;
    }
  }
}
