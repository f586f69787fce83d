/*
 * Wraps the fragment_music_library_main layout. inflate creates the tree from that layout and
 * hands the root to bind, which resolves seven children by id and stores them in final public
 * fields next to the private root. If any id is absent, bind throws instead of returning, so
 * callers never see a partly filled instance.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.fenriro.sdk.audiobrowser.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

public final class FragmentMusicLibraryMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final CollapsingToolbarLayout collapsingLayout;

  @NonNull
  public final ProgressBar musicLibraryProgress;

  @NonNull
  public final TabLayout musicLibraryTabs;

  @NonNull
  public final ViewPager2 musicLibraryViewPager;

  /**
   * This is not the binding root. It is a CoordinatorLayout reached by id, while getRoot returns
   * the ConstraintLayout passed to the constructor.
   */
  @NonNull
  public final CoordinatorLayout rootLayout;

  @NonNull
  public final AppCompatTextView searchButton;

  private FragmentMusicLibraryMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull CollapsingToolbarLayout collapsingLayout,
      @NonNull ProgressBar musicLibraryProgress, @NonNull TabLayout musicLibraryTabs,
      @NonNull ViewPager2 musicLibraryViewPager, @NonNull CoordinatorLayout rootLayout,
      @NonNull AppCompatTextView searchButton) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.collapsingLayout = collapsingLayout;
    this.musicLibraryProgress = musicLibraryProgress;
    this.musicLibraryTabs = musicLibraryTabs;
    this.musicLibraryViewPager = musicLibraryViewPager;
    this.rootLayout = rootLayout;
    this.searchButton = searchButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMusicLibraryMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the root is created detached and without
    // layout params derived from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMusicLibraryMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag stops the inflater from attaching. Attaching happens in the next step only
    // when requested, and then parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_music_library_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMusicLibraryMainBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names that view.
    int id;
    missingId: {
      id = R.id.appBarLayout;
      // findViewById returns its result cast to the declared variable type. A view that has this
      // id but a different class therefore throws ClassCastException rather than taking the
      // missing-view path.
      AppBarLayout appBarLayout = rootView.findViewById(id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.collapsingLayout;
      CollapsingToolbarLayout collapsingLayout = rootView.findViewById(id);
      if (collapsingLayout == null) {
        break missingId;
      }

      id = R.id.musicLibraryProgress;
      ProgressBar musicLibraryProgress = rootView.findViewById(id);
      if (musicLibraryProgress == null) {
        break missingId;
      }

      id = R.id.musicLibraryTabs;
      TabLayout musicLibraryTabs = rootView.findViewById(id);
      if (musicLibraryTabs == null) {
        break missingId;
      }

      id = R.id.musicLibraryViewPager;
      ViewPager2 musicLibraryViewPager = rootView.findViewById(id);
      if (musicLibraryViewPager == null) {
        break missingId;
      }

      id = R.id.rootLayout;
      CoordinatorLayout rootLayout = rootView.findViewById(id);
      if (rootLayout == null) {
        break missingId;
      }

      id = R.id.searchButton;
      AppCompatTextView searchButton = rootView.findViewById(id);
      if (searchButton == null) {
        break missingId;
      }

      return new FragmentMusicLibraryMainBinding((ConstraintLayout) rootView, appBarLayout,
          collapsingLayout, musicLibraryProgress, musicLibraryTabs, musicLibraryViewPager,
          rootLayout, searchButton);
    }
    // Example: if appBarLayout and collapsingLayout resolve but musicLibraryProgress does not, id
    // is R.id.musicLibraryProgress and the message names that entry. The later views are never
    // looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
