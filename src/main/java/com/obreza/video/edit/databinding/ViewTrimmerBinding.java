/*
 * Abstract binding for the view_trimmer layout that exposes its eight views as final fields set
 * once in the constructor. These are the VideoView, the play icon, the seek bar, the range bar,
 * the timeline and the text and layout containers. inflate builds it through
 * ViewDataBinding.inflateInternal with the default component from DataBindingUtil, so callers get
 * a bound instance without picking the binding class themselves.
 */
package com.obreza.video.edit.databinding;

import app.trimmer.LayoutResources;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obreza.video.edit.view.RangeSeekBarView;
import com.obreza.video.edit.view.TimeLineView;

public abstract class ViewTrimmerBinding extends ViewDataBinding {
  public static final int DEFAULT_FLAGS;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final ImageView iconVideoPlay;

  @NonNull
  public final RelativeLayout layout;

  @NonNull
  public final TextView textTimeSelection;

  @NonNull
  public final RelativeLayout timeFrame;

  @NonNull
  public final RangeSeekBarView timeLineBar;

  @NonNull
  public final TimeLineView timeLineView;

  @NonNull
  public final VideoView videoLoader;

  static {
    // Because DEFAULT_FLAGS is assigned in a static block, it is not a compile-time constant, and
    // other classes read it at run time.
    DEFAULT_FLAGS = 0;
  }

  /** Inflates view_trimmer into root and binds it. */
  @NonNull
  public static ViewTrimmerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // root may be null; as with LayoutInflater.inflate, attachToRoot has effect only when a root
    // is given.
    return ViewDataBinding.inflateInternal(inflater, LayoutResources.view_trimmer, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  public ViewTrimmerBinding(DataBindingComponent _bindingComponent, View _root,
      SeekBar seekBar, ImageView iconVideoPlay, RelativeLayout layout, TextView textTimeSelection,
      RelativeLayout timeFrame, RangeSeekBarView timeLineBar, TimeLineView timeLineView,
      VideoView videoLoader) {
    // Passes 0 observed fields, which matches an onFieldChange that handles none.
    super((Object) _bindingComponent, _root, 0);
    this.seekBar = seekBar;
    this.iconVideoPlay = iconVideoPlay;
    this.layout = layout;
    this.textTimeSelection = textTimeSelection;
    this.timeFrame = timeFrame;
    this.timeLineBar = timeLineBar;
    this.timeLineView = timeLineView;
    this.videoLoader = videoLoader;
  }
}
