/*
 * Exposes the current-music bar's six views as typed fields: its root row, the cover and close
 * images, the name text, a play image and a Lottie animation. It also inflates the layout with the
 * default binding component. The search-result screen holds one of these as an included child, and
 * a subclass fills the fields from its slot array.
 */
package org.daldazo.vision.fenriro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.airbnb.lottie.LottieAnimationView;
import org.daldazo.vision.fenriro.R;

/**
 * Typed views of ce_layout_current_music.
 */
public abstract class CeLayoutCurrentMusicBinding extends ViewDataBinding {
  /**
   * The root row, taken from slot 0.
   */
  @NonNull
  public final LinearLayout llCurrentMusic;

  @NonNull
  public final ImageView ivMusicCover;

  @NonNull
  public final TextView tvMusicName;

  @NonNull
  public final ImageView playImage;

  /**
   * A view from the Lottie library, taken from slot 4.
   */
  @NonNull
  public final LottieAnimationView lottieLikeanim;

  @NonNull
  public final ImageView ivClose;

  /**
   * Stores each view in its field. The argument order must match the order in which the subclass
   * reads slots 0 to 5.
   */
  protected CeLayoutCurrentMusicBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout llCurrentMusic, ImageView ivMusicCover, TextView tvMusicName, ImageView playImage, LottieAnimationView lottieLikeanim, ImageView ivClose) {
    super(_bindingComponent, _root, _localFieldCount);
    this.llCurrentMusic = llCurrentMusic;
    this.ivMusicCover = ivMusicCover;
    this.tvMusicName = tvMusicName;
    this.playImage = playImage;
    this.lottieLikeanim = lottieLikeanim;
    this.ivClose = ivClose;
  }

  @NonNull
  public static CeLayoutCurrentMusicBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Inflates ce_layout_current_music and returns the binding the library builds for that layout.
    return ViewDataBinding.inflateInternal(inflater, R.layout.ce_layout_current_music, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
