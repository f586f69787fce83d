/*
 * Binds the timeline editor layout: a TimelineEffectsView, an AppCompatSeekBar and a
 * ThumbnailsView. inflate attaches the layout to the given parent and binds against that parent,
 * so getRoot returns the caller's ViewGroup. bind resolves the three children in order and throws
 * a NullPointerException naming the first id it cannot find.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.ThumbnailsView;
import com.fenriro.sdk.veui.ui.widget.TimelineEffectsView;

import java.util.Objects;

public final class ViewTimelineEditorBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TimelineEffectsView timelineEffectsView;

  @NonNull
  public final AppCompatSeekBar timelineSeekBar;

  @NonNull
  public final ThumbnailsView timelineThumbNailsView;

  private ViewTimelineEditorBinding(@NonNull View rootView,
      @NonNull TimelineEffectsView timelineEffectsView, @NonNull AppCompatSeekBar timelineSeekBar,
      @NonNull ThumbnailsView timelineThumbNailsView) {
    this.rootView = rootView;
    this.timelineEffectsView = timelineEffectsView;
    this.timelineSeekBar = timelineSeekBar;
    this.timelineThumbNailsView = timelineThumbNailsView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTimelineEditorBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected here, because inflate attaches into it and then uses it as the
    // root.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.view_timeline_editor, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewTimelineEditorBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by name.
    int id;
    // Breaking out of this block skips the constructor call; id still holds the failed lookup,
    // which the code below reports.
    missingId: {
      id = R.id.timelineEffectsView;
      TimelineEffectsView timelineEffectsView = rootView.findViewById(id);
      if (timelineEffectsView == null) {
        break missingId;
      }

      id = R.id.timelineSeekBar;
      AppCompatSeekBar timelineSeekBar = rootView.findViewById(id);
      if (timelineSeekBar == null) {
        break missingId;
      }

      id = R.id.timelineThumbNailsView;
      ThumbnailsView timelineThumbNailsView = rootView.findViewById(id);
      if (timelineThumbNailsView == null) {
        break missingId;
      }

      return new ViewTimelineEditorBinding(rootView, timelineEffectsView, timelineSeekBar,
          timelineThumbNailsView);
    }
    // Reached only after a break. A view of a different class under the same id fails earlier,
    // with a ClassCastException at the typed assignment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
