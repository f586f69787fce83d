/*
 * Wraps the views of the fragment_extended_cover_image layout in typed, final fields so callers
 * reach each one without their own lookups. A caller either inflates the layout through one of the
 * inflate overloads, which both end in bind, or passes an already inflated root straight to bind.
 * bind resolves every child by id in a fixed order and builds the binding only when all of them
 * are present; otherwise it throws, naming the first absent id. The root must be a
 * ConstraintLayout, and it serves both as getRoot and as extendedCoverImageParentView.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.core.ui.widget.RoundedConstraintLayout;
import com.fenriro.sdk.core.ui.widget.WaitDialogView;
import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.ThumbnailPickerView;

public final class FragmentExtendedCoverImageBinding implements ViewBinding {
  /**
   * Root of the inflated tree; the same object is also stored in extendedCoverImageParentView,
   * because bind takes both from the cast root view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView extendedCoverImageCancelButton;

  @NonNull
  public final TextView extendedCoverImageChooseGalleryButton;

  @NonNull
  public final View extendedCoverImageDeleteCoverBackground;

  @NonNull
  public final TextView extendedCoverImageDeleteCoverButton;

  @NonNull
  public final TextView extendedCoverImageDescriptionText;

  @NonNull
  public final TextView extendedCoverImageDoneButton;

  @NonNull
  public final ImageView extendedCoverImageExternalPhoto;

  /**
   * Not looked up by id: bind assigns the root view itself here, so this field always equals
   * getRoot().
   */
  @NonNull
  public final ConstraintLayout extendedCoverImageParentView;

  @NonNull
  public final SurfaceView extendedCoverImageSurfaceView;

  @NonNull
  public final ThumbnailPickerView extendedCoverImageThumbnailPicker;

  @NonNull
  public final TextView extendedCoverImageTitleText;

  @NonNull
  public final WaitDialogView extendedCoverImageWaitDialog;

  @NonNull
  public final RoundedConstraintLayout extendedCoverSurfaceContainer;

  @NonNull
  public final View extendedCoverThumbnailPickerDivider;

  @NonNull
  public final View extendedCoverTopActionsDivider;

  /**
   * Private so that instances come only from bind, which has checked each argument for null before
   * calling.
   */
  private FragmentExtendedCoverImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView extendedCoverImageCancelButton,
      @NonNull TextView extendedCoverImageChooseGalleryButton,
      @NonNull View extendedCoverImageDeleteCoverBackground,
      @NonNull TextView extendedCoverImageDeleteCoverButton,
      @NonNull TextView extendedCoverImageDescriptionText,
      @NonNull TextView extendedCoverImageDoneButton,
      @NonNull ImageView extendedCoverImageExternalPhoto,
      @NonNull ConstraintLayout extendedCoverImageParentView,
      @NonNull SurfaceView extendedCoverImageSurfaceView,
      @NonNull ThumbnailPickerView extendedCoverImageThumbnailPicker,
      @NonNull TextView extendedCoverImageTitleText,
      @NonNull WaitDialogView extendedCoverImageWaitDialog,
      @NonNull RoundedConstraintLayout extendedCoverSurfaceContainer,
      @NonNull View extendedCoverThumbnailPickerDivider,
      @NonNull View extendedCoverTopActionsDivider) {
    this.rootView = rootView;
    this.extendedCoverImageCancelButton = extendedCoverImageCancelButton;
    this.extendedCoverImageChooseGalleryButton = extendedCoverImageChooseGalleryButton;
    this.extendedCoverImageDeleteCoverBackground = extendedCoverImageDeleteCoverBackground;
    this.extendedCoverImageDeleteCoverButton = extendedCoverImageDeleteCoverButton;
    this.extendedCoverImageDescriptionText = extendedCoverImageDescriptionText;
    this.extendedCoverImageDoneButton = extendedCoverImageDoneButton;
    this.extendedCoverImageExternalPhoto = extendedCoverImageExternalPhoto;
    this.extendedCoverImageParentView = extendedCoverImageParentView;
    this.extendedCoverImageSurfaceView = extendedCoverImageSurfaceView;
    this.extendedCoverImageThumbnailPicker = extendedCoverImageThumbnailPicker;
    this.extendedCoverImageTitleText = extendedCoverImageTitleText;
    this.extendedCoverImageWaitDialog = extendedCoverImageWaitDialog;
    this.extendedCoverSurfaceContainer = extendedCoverSurfaceContainer;
    this.extendedCoverThumbnailPickerDivider = extendedCoverThumbnailPickerDivider;
    this.extendedCoverTopActionsDivider = extendedCoverTopActionsDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root is not attached and gets no layout params derived from
   * a parent.
   */
  @NonNull
  public static FragmentExtendedCoverImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Requires a non-null parent when attachToParent is true, because addView is then called on it.
   */
  @NonNull
  public static FragmentExtendedCoverImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the inflater still uses parent to
    // build the root's layout params but the add is done explicitly below; inflate therefore
    // returns the layout root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_extended_cover_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind then looks up the children, so a layout lacking any required id fails here with the
    // exception from bind.
    return bind(root);
  }

  /**
   * Looks up each required child with findViewById, which searches rootView and its descendants,
   * and returns a binding only when every lookup succeeds.
   */
  @NonNull
  public static FragmentExtendedCoverImageBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id is set before each lookup, so when a break leaves the block it still holds the id that
    // failed; for example, if the cancel button is found but extendedCoverImageChooseGalleryButton
    // is not, id equals R.id.extendedCoverImageChooseGalleryButton at the break.
    missingId: {
      id = R.id.extendedCoverImageCancelButton;
      TextView extendedCoverImageCancelButton = rootView.findViewById(id);
      if (extendedCoverImageCancelButton == null) {
        break missingId;
      }

      id = R.id.extendedCoverImageChooseGalleryButton;
      TextView extendedCoverImageChooseGalleryButton = rootView.findViewById(id);
      if (extendedCoverImageChooseGalleryButton == null) {
        break missingId;
      }

      id = R.id.extendedCoverImageDeleteCoverBackground;
      View extendedCoverImageDeleteCoverBackground = rootView.findViewById(id);
      if (extendedCoverImageDeleteCoverBackground == null) {
        break missingId;
      }

      id = R.id.extendedCoverImageDeleteCoverButton;
      TextView extendedCoverImageDeleteCoverButton = rootView.findViewById(id);
      if (extendedCoverImageDeleteCoverButton == null) {
        break missingId;
      }

      id = R.id.extendedCoverImageDescriptionText;
      TextView extendedCoverImageDescriptionText = rootView.findViewById(id);
      if (extendedCoverImageDescriptionText == null) {
        break missingId;
      }

      id = R.id.extendedCoverImageDoneButton;
      TextView extendedCoverImageDoneButton = rootView.findViewById(id);
      if (extendedCoverImageDoneButton == null) {
        break missingId;
      }

      id = R.id.extendedCoverImageExternalPhoto;
      ImageView extendedCoverImageExternalPhoto = rootView.findViewById(id);
      if (extendedCoverImageExternalPhoto == null) {
        break missingId;
      }

      // The parent view is the root itself; this cast throws ClassCastException if the layout root
      // is not a ConstraintLayout, before the remaining lookups run.
      ConstraintLayout extendedCoverImageParentView = (ConstraintLayout) rootView;

      id = R.id.extendedCoverImageSurfaceView;
      SurfaceView extendedCoverImageSurfaceView = rootView.findViewById(id);
      if (extendedCoverImageSurfaceView == null) {
        break missingId;
      }

      id = R.id.extendedCoverImageThumbnailPicker;
      ThumbnailPickerView extendedCoverImageThumbnailPicker = rootView.findViewById(id);
      if (extendedCoverImageThumbnailPicker == null) {
        break missingId;
      }

      id = R.id.extendedCoverImageTitleText;
      TextView extendedCoverImageTitleText = rootView.findViewById(id);
      if (extendedCoverImageTitleText == null) {
        break missingId;
      }

      id = R.id.extendedCoverImageWaitDialog;
      WaitDialogView extendedCoverImageWaitDialog = rootView.findViewById(id);
      if (extendedCoverImageWaitDialog == null) {
        break missingId;
      }

      id = R.id.extendedCoverSurfaceContainer;
      RoundedConstraintLayout extendedCoverSurfaceContainer = rootView.findViewById(id);
      if (extendedCoverSurfaceContainer == null) {
        break missingId;
      }

      id = R.id.extendedCoverThumbnailPickerDivider;
      View extendedCoverThumbnailPickerDivider = rootView.findViewById(id);
      if (extendedCoverThumbnailPickerDivider == null) {
        break missingId;
      }

      id = R.id.extendedCoverTopActionsDivider;
      View extendedCoverTopActionsDivider = rootView.findViewById(id);
      if (extendedCoverTopActionsDivider == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null; the root is cast again for the
      // rootView field, so both fields hold one object.
      return new FragmentExtendedCoverImageBinding((ConstraintLayout) rootView,
          extendedCoverImageCancelButton, extendedCoverImageChooseGalleryButton,
          extendedCoverImageDeleteCoverBackground, extendedCoverImageDeleteCoverButton,
          extendedCoverImageDescriptionText, extendedCoverImageDoneButton,
          extendedCoverImageExternalPhoto, extendedCoverImageParentView,
          extendedCoverImageSurfaceView, extendedCoverImageThumbnailPicker,
          extendedCoverImageTitleText, extendedCoverImageWaitDialog, extendedCoverSurfaceContainer,
          extendedCoverThumbnailPickerDivider, extendedCoverTopActionsDivider);
    }
    // Turns the numeric id into its full resource name for the message; getResourceName throws
    // Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as NullPointerException, matching the null result of findViewById, instead of
    // returning a partial binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
