/*
 * Holds the typed views of the ce_music_list_item layout: a root LinearLayout, an image, three
 * texts, a progress bar, a play image, a Lottie animation, a use text and a favorite icon. inflate
 * builds the layout through data binding, and the generated Impl fills these fields from its
 * slots.
 */
package org.daldazo.vision.fenriro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.airbnb.lottie.LottieAnimationView;
import org.daldazo.vision.fenriro.R;

/**
 * Typed views of ce_music_list_item.
 */
public abstract class CeMusicListItemBinding extends ViewDataBinding {
  /**
   * This is the layout's root view itself, slot 0 in the Impl, not a child that has an id.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final ImageView imgSound;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final ProgressBar progressView;

  @NonNull
  public final ImageView playImage;

  /**
   * This is an animation view from the Lottie library, and it is driven in code because no binding
   * expression sets it.
   */
  @NonNull
  public final LottieAnimationView lottieLikeanim;

  @NonNull
  public final TextView useMusic;

  @NonNull
  public final ImageView favoriteIcon;

  /**
   * The view arguments must come in the same order as the Impl's slots 0 to 9, because the Impl
   * passes them positionally.
   */
  protected CeMusicListItemBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout rootLayout, ImageView imgSound, TextView titleText, TextView contentText, TextView timeText, ProgressBar progressView, ImageView playImage, LottieAnimationView lottieLikeanim, TextView useMusic, ImageView favoriteIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.imgSound = imgSound;
    this.titleText = titleText;
    this.contentText = contentText;
    this.timeText = timeText;
    this.progressView = progressView;
    this.playImage = playImage;
    this.lottieLikeanim = lottieLikeanim;
    this.useMusic = useMusic;
    this.favoriteIcon = favoriteIcon;
  }

  @NonNull
  public static CeMusicListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // inflateInternal inflates the layout and returns the binding that data binding maps to this
    // resource, which is CeMusicListItemBindingImpl. With attachToRoot false, root only supplies
    // the layout params.
    return ViewDataBinding.inflateInternal(inflater, R.layout.ce_music_list_item, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
