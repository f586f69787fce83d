/*
 * Holds typed references to the views of the autocut screen layout. These include a SurfaceView
 * video preview inside a FrameLayout, a RecyclerView of themes, play, done, cancel and back
 * controls, an image preview, error and warning texts, and ConstraintLayout Group and Barrier
 * helpers. inflate inflates the layout and passes its root to bind, and bind can also wrap a view
 * tree that already exists. bind checks the IDs one at a time in field order and builds the
 * instance only when every view is present. If any view is missing, bind throws a
 * NullPointerException that names the first missing ID. The resulting object exposes the views as
 * public final fields, and getRoot returns the root ConstraintLayout.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class FragmentAutocutBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot, as the ViewBinding interface requires; it is the
   * same view bind received.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Group and Barrier fields hold ConstraintLayout helpers rather than drawn content. They are
   * still required by bind, so removing one from the layout makes bind throw.
   */
  @NonNull
  public final Group autoCutErrorGroup;

  @NonNull
  public final AppCompatImageView autocutBackView;

  @NonNull
  public final AppCompatImageButton autocutCancelButton;

  @NonNull
  public final AppCompatImageButton autocutDoneButton;

  @NonNull
  public final Button autocutErrorButton;

  @NonNull
  public final TextView autocutErrorDescription;

  @NonNull
  public final TextView autocutErrorTitle;

  /**
   * Typed as plain View, so the layout may use any view class under this ID without a cast failure
   * in bind; buttonsBackground works the same way.
   */
  @NonNull
  public final View autocutLoadingBackground;

  @NonNull
  public final Group autocutLoadingGroup;

  @NonNull
  public final AppCompatImageButton autocutPlayButton;

  /**
   * Every field type must match the class the layout uses for that ID, or a subclass of it,
   * because bind assigns each lookup result to a local of this type.
   */
  @NonNull
  public final FrameLayout autocutSurfaceParentView;

  @NonNull
  public final RecyclerView autocutThemesRecyclerView;

  @NonNull
  public final TextView autocutThemesTitle;

  @NonNull
  public final SurfaceView autocutVideoPreview;

  @NonNull
  public final Barrier autocutVideoPreviewBarrier;

  @NonNull
  public final TextView autocutWarningSubtitle;

  @NonNull
  public final Barrier bottomBarrier;

  @NonNull
  public final View buttonsBackground;

  /**
   * This type comes from the Material Components library, so that library must be on the classpath
   * for the layout and this class.
   */
  @NonNull
  public final ShapeableImageView imagePreview;

  @NonNull
  public final Group presentingGroup;

  @NonNull
  public final TextView processingTextView;

  /**
   * Private, so instances come only from bind after every lookup has succeeded; parameters follow
   * the field order.
   */
  private FragmentAutocutBinding(@NonNull ConstraintLayout rootView,
      @NonNull Group autoCutErrorGroup, @NonNull AppCompatImageView autocutBackView,
      @NonNull AppCompatImageButton autocutCancelButton,
      @NonNull AppCompatImageButton autocutDoneButton, @NonNull Button autocutErrorButton,
      @NonNull TextView autocutErrorDescription, @NonNull TextView autocutErrorTitle,
      @NonNull View autocutLoadingBackground, @NonNull Group autocutLoadingGroup,
      @NonNull AppCompatImageButton autocutPlayButton,
      @NonNull FrameLayout autocutSurfaceParentView,
      @NonNull RecyclerView autocutThemesRecyclerView, @NonNull TextView autocutThemesTitle,
      @NonNull SurfaceView autocutVideoPreview, @NonNull Barrier autocutVideoPreviewBarrier,
      @NonNull TextView autocutWarningSubtitle, @NonNull Barrier bottomBarrier,
      @NonNull View buttonsBackground, @NonNull ShapeableImageView imagePreview,
      @NonNull Group presentingGroup, @NonNull TextView processingTextView) {
    this.rootView = rootView;
    this.autoCutErrorGroup = autoCutErrorGroup;
    this.autocutBackView = autocutBackView;
    this.autocutCancelButton = autocutCancelButton;
    this.autocutDoneButton = autocutDoneButton;
    this.autocutErrorButton = autocutErrorButton;
    this.autocutErrorDescription = autocutErrorDescription;
    this.autocutErrorTitle = autocutErrorTitle;
    this.autocutLoadingBackground = autocutLoadingBackground;
    this.autocutLoadingGroup = autocutLoadingGroup;
    this.autocutPlayButton = autocutPlayButton;
    this.autocutSurfaceParentView = autocutSurfaceParentView;
    this.autocutThemesRecyclerView = autocutThemesRecyclerView;
    this.autocutThemesTitle = autocutThemesTitle;
    this.autocutVideoPreview = autocutVideoPreview;
    this.autocutVideoPreviewBarrier = autocutVideoPreviewBarrier;
    this.autocutWarningSubtitle = autocutWarningSubtitle;
    this.bottomBarrier = bottomBarrier;
    this.buttonsBackground = buttonsBackground;
    this.imagePreview = imagePreview;
    this.presentingGroup = presentingGroup;
    this.processingTextView = processingTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAutocutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is neither attached nor given layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAutocutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater: the parent is used only to build layout
    // params, and addView below does any attaching. A true flag therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_autocut, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAutocutBinding bind(@NonNull View rootView) {
    // Before each lookup, id is set to the ID about to be searched, so that after a break it names
    // the view that was not found.
    int id;
    // The labeled block lets any failed lookup jump straight to the throw with one break. For
    // example, if autocutPlayButton and imagePreview are both absent, the break fires at
    // autocutPlayButton, which is checked first, and only that ID is reported.
    missingId: {
      id = R.id.autoCutErrorGroup;
      Group autoCutErrorGroup = rootView.findViewById(id);
      if (autoCutErrorGroup == null) {
        break missingId;
      }

      id = R.id.autocutBackView;
      AppCompatImageView autocutBackView = rootView.findViewById(id);
      if (autocutBackView == null) {
        break missingId;
      }

      id = R.id.autocutCancelButton;
      AppCompatImageButton autocutCancelButton = rootView.findViewById(id);
      if (autocutCancelButton == null) {
        break missingId;
      }

      id = R.id.autocutDoneButton;
      AppCompatImageButton autocutDoneButton = rootView.findViewById(id);
      if (autocutDoneButton == null) {
        break missingId;
      }

      id = R.id.autocutErrorButton;
      Button autocutErrorButton = rootView.findViewById(id);
      if (autocutErrorButton == null) {
        break missingId;
      }

      id = R.id.autocutErrorDescription;
      TextView autocutErrorDescription = rootView.findViewById(id);
      if (autocutErrorDescription == null) {
        break missingId;
      }

      id = R.id.autocutErrorTitle;
      TextView autocutErrorTitle = rootView.findViewById(id);
      if (autocutErrorTitle == null) {
        break missingId;
      }

      id = R.id.autocutLoadingBackground;
      View autocutLoadingBackground = rootView.findViewById(id);
      if (autocutLoadingBackground == null) {
        break missingId;
      }

      id = R.id.autocutLoadingGroup;
      Group autocutLoadingGroup = rootView.findViewById(id);
      if (autocutLoadingGroup == null) {
        break missingId;
      }

      id = R.id.autocutPlayButton;
      AppCompatImageButton autocutPlayButton = rootView.findViewById(id);
      if (autocutPlayButton == null) {
        break missingId;
      }

      id = R.id.autocutSurfaceParentView;
      // findViewById is generic, so the cast happens on this assignment; a layout that uses
      // another class for this ID would throw ClassCastException here and not reach the missing-ID
      // path.
      FrameLayout autocutSurfaceParentView = rootView.findViewById(id);
      if (autocutSurfaceParentView == null) {
        break missingId;
      }

      id = R.id.autocutThemesRecyclerView;
      RecyclerView autocutThemesRecyclerView = rootView.findViewById(id);
      if (autocutThemesRecyclerView == null) {
        break missingId;
      }

      id = R.id.autocutThemesTitle;
      TextView autocutThemesTitle = rootView.findViewById(id);
      if (autocutThemesTitle == null) {
        break missingId;
      }

      id = R.id.autocutVideoPreview;
      SurfaceView autocutVideoPreview = rootView.findViewById(id);
      if (autocutVideoPreview == null) {
        break missingId;
      }

      id = R.id.autocutVideoPreviewBarrier;
      Barrier autocutVideoPreviewBarrier = rootView.findViewById(id);
      if (autocutVideoPreviewBarrier == null) {
        break missingId;
      }

      id = R.id.autocutWarningSubtitle;
      TextView autocutWarningSubtitle = rootView.findViewById(id);
      if (autocutWarningSubtitle == null) {
        break missingId;
      }

      id = R.id.bottomBarrier;
      Barrier bottomBarrier = rootView.findViewById(id);
      if (bottomBarrier == null) {
        break missingId;
      }

      id = R.id.buttonsBackground;
      View buttonsBackground = rootView.findViewById(id);
      if (buttonsBackground == null) {
        break missingId;
      }

      id = R.id.imagePreview;
      ShapeableImageView imagePreview = rootView.findViewById(id);
      if (imagePreview == null) {
        break missingId;
      }

      id = R.id.presentingGroup;
      Group presentingGroup = rootView.findViewById(id);
      if (presentingGroup == null) {
        break missingId;
      }

      id = R.id.processingTextView;
      TextView processingTextView = rootView.findViewById(id);
      if (processingTextView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout here, which assumes the layout's top view is one; any
      // other root type throws ClassCastException.
      return new FragmentAutocutBinding((ConstraintLayout) rootView, autoCutErrorGroup,
          autocutBackView, autocutCancelButton, autocutDoneButton, autocutErrorButton,
          autocutErrorDescription, autocutErrorTitle, autocutLoadingBackground,
          autocutLoadingGroup, autocutPlayButton, autocutSurfaceParentView,
          autocutThemesRecyclerView, autocutThemesTitle, autocutVideoPreview,
          autocutVideoPreviewBarrier, autocutWarningSubtitle, bottomBarrier, buttonsBackground,
          imagePreview, presentingGroup, processingTextView);
    }
    // Reached only through a break, and id then holds the failed lookup's ID, which
    // getResourceName expands to its package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
