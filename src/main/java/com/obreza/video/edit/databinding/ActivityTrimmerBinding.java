/*
 * Abstract binding for the trimmer activity layout that keeps its back frame, save text and
 * VideoTrimmer views as final fields. The constructor passes 0 as the count of observed fields to
 * ViewDataBinding, so no observable fields are tracked.
 */
package com.obreza.video.edit.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obreza.video.edit.view.VideoTrimmer;

public abstract class ActivityTrimmerBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout backLayout;

  @NonNull
  public final TextView saveText;

  @NonNull
  public final VideoTrimmer videoTrimmer;

  public ActivityTrimmerBinding(DataBindingComponent _bindingComponent, View _root,
      FrameLayout backLayout, TextView saveText, VideoTrimmer videoTrimmer) {
    super((Object) _bindingComponent, _root, 0);
    this.backLayout = backLayout;
    this.saveText = saveText;
    this.videoTrimmer = videoTrimmer;
  }
}
